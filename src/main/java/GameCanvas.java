/*
 * Owns a fixed 176 by 208 off-screen image that paint copies to the display. It turns key events
 * into a bitmask of held keys, which other code polls through isKeyHeld and consumeKey. A
 * three-entry byte stack records the current screen and the earlier ones. The constructor seeds
 * that stack and loads saved state before starting the FishingGame thread, so the thread sees
 * restored data from its first step.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas {
   /**
    * Logical drawing size: buffer drawing uses these values, while screenWidth and screenHeight
    * hold the device's reported size.
    */
   public static int WIDTH;
   public static int HEIGHT;
   public static int CENTER_X;
   public static int CENTER_Y;
   public static int screenWidth;
   public static int screenHeight;
   public static Image buffer;
   public static Graphics bufferGraphics;
   public static Font font;
   public static byte[] screenStack;
   /**
    * One bit per held key: 1 up, 2 down, 4 left, 8 right, 16 fire or 5, 32 key code -6, and 64 key
    * code -7 or 3.
    */
   public static int keyState;
   public static Sprite gameSprite;

   public GameCanvas() {
     gameSprite = new Sprite(appMIDlet.instance, "/game.png");
     // Seeds the screen stack with 5 then 4, leaving 4 on top.
     pushScreens((byte)5, (byte)4);

      ResourceManager.loadGame();
      setFullScreenMode(true);
      bufferGraphics.setFont(font);
      // The sizes are read after full-screen mode is set, so they reflect the full-screen area.
      screenWidth = getWidth();
      screenHeight = getHeight();
      (new Thread(new FishingGame(this))).start();
   }

   public static void fillScreen(Graphics graphics, int color) {
      if (graphics == null) {
         graphics = bufferGraphics;
      }

      // The clip is reset to the whole buffer first, because drawing elsewhere leaves narrow clips
      // set.
      graphics.setClip(0, 0, WIDTH, HEIGHT);
      graphics.setColor(color);
      graphics.fillRect(0, 0, WIDTH, HEIGHT);
   }

   public final void paint(Graphics g) {
      // Only copies the buffer; the picture comes from drawing done into bufferGraphics.
      g.drawImage(buffer, 0, 0, 0);
   }

   public final void keyPressed(int keyCode) {
      switch(keyCode) {
      case -7:
      case KEY_NUM3:
         keyState |= 64;
         return;
      case -6:
         keyState |= 32;
         return;
      case -5:
      case KEY_NUM5:
         keyState |= 16;
         return;
      case -4:
      case KEY_NUM6:
         keyState |= 8;
         return;
      case -3:
      case KEY_NUM4:
         keyState |= 4;
         return;
      case -2:
      case KEY_NUM8:
         keyState |= 2;
         return;
      case -1:
      case KEY_NUM2:
         keyState |= 1;
         return;
      // These keys return at once and never reach the game-action mapping below.
      case KEY_POUND:
      case KEY_STAR:
      case KEY_NUM0:
      case KEY_NUM1:
         return;
      default:
         // Other key codes fall back to the platform's game action, so arrow or fire keys that
         // send different codes still set the same bits.
         switch(this.getGameAction(keyCode)) {
         case UP:
            keyState |= 1;
            return;
         case LEFT:
            keyState |= 4;
            return;
         case 3:
         case 4:
         case 7:
         default:
            return;
         case RIGHT:
            keyState |= 8;
            return;
         case DOWN:
            keyState |= 2;
            return;
         case FIRE:
            keyState |= 16;
            return;
         }
      }
   }

   public final void keyReleased(int keyCode) {
      switch(keyCode) {
      case -7:
      case KEY_NUM3:
         // Each negative constant is the complement of one bit, so -65 clears bit 64 and leaves
         // the other bits alone.
         keyState &= -65;
         return;
      case -6:
         keyState &= -33;
         return;
      case -5:
      case KEY_NUM5:
         keyState &= -17;
         return;
      case -4:
      case KEY_NUM6:
         keyState &= -9;
         return;
      case -3:
      case KEY_NUM4:
         keyState &= -5;
         return;
      case -2:
      case KEY_NUM8:
         keyState &= -3;
         return;
      case -1:
      case KEY_NUM2:
         keyState &= -2;
         return;
      default:
         switch(this.getGameAction(keyCode)) {
         case UP:
            keyState &= -2;
            return;
         case LEFT:
            keyState &= -5;
            return;
         case 3:
         case 4:
         case 7:
         default:
            return;
         case RIGHT:
            keyState &= -9;
            return;
         case DOWN:
            keyState &= -3;
            return;
         case FIRE:
            keyState &= -17;
            return;
         }
      }
   }

   public static boolean isKeyHeld(int mask) {
      // Every bit in mask must be held, so isKeyHeld(5) needs both up and left.
      return (keyState & mask) == mask;
   }

   public static boolean consumeKey(int mask, boolean clear) {
      if (isKeyHeld(mask)) {
         if (clear) {
            // Clears every key, not only those in mask, so later checks do not see the same press
            // again.
            clearKeys();
         }

         return true;
      } else {
         return false;
      }
   }

   public static void clearKeys() {
      keyState = 0;
   }

   /**
    * Three-deep screen stack with the current entry at [0]. Pushing 2 keeps an extra level so
    * popScreen can restore both earlier entries, while other pushes drop the oldest.
    */
   public static void pushScreen(byte value) {
      if (value == 2) {
         screenStack[2] = screenStack[1];
      }
      screenStack[1] = screenStack[0];
      screenStack[0] = value;

   }

   public static void pushScreens(byte first, byte second) {
      pushScreen(first);
      pushScreen(second);
   }

   public static byte peekScreen(boolean previous) {
      return previous ? screenStack[1] : screenStack[0];
   }

   public static void popScreen() {
      // Example: from [7,3,1], pushing 2 gives [2,7,3] and popping restores [7,3,3]; pushing 9
      // instead gives [9,7,1] and popping gives [7,7,1].
      if (screenStack[0] == 2) {
         screenStack[0] = screenStack[1];
         screenStack[1] = screenStack[2];
      } else {
         screenStack[0] = screenStack[1];
      }

   }

   static {
      WIDTH = 176;
      HEIGHT = 208;
      CENTER_X = WIDTH / 2;
      CENTER_Y = HEIGHT / 2;
      screenWidth = 0;
      screenHeight = 0;
      buffer = Image.createImage(WIDTH, HEIGHT);
      bufferGraphics = buffer.getGraphics();
      font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      screenStack = new byte[3];
      keyState = 0;
   }
}
