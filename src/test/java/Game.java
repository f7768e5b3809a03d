import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator's Headless in this JVM (one game a test class, as its state
 * is static) and drives it through the canvas's own key handlers.
 */
public final class Game {
   public static void start() {
      Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "appMIDlet"});
      waitFor(5);
   }

   /** Waits until the screen is current and loaded. */
   public static void waitFor(int screen) {
      until("screen " + screen, () -> GameCanvas.screenStack != null && GameCanvas.peekScreen(false) == screen && FishingGame.loadDone);
      sleep(150);
   }

   /** Start, then fire on the splash opens the main menu. */
   public static void toMenu() {
      start();
      press(-5, 6);
   }

   /** Main menu, new game, story and date screen, to fishing with the rod idle. */
   public static void toFishing() {
      toMenu();
      newGame();
   }

   /** Main menu row 0: the story, then the date screen, then fishing. */
   public static void newGame() {
      press(-5, 23);
      press(-5, 24);
      press(-5, 1);
   }

   public static void toDayMenu() {
      toFishing();
      endLevel();
   }

   /** Fishing: the countdown runs out and fire leaves the level-over screen for the day menu. */
   public static void endLevel() {
      FishingGame.levelCounts[0] = 1;
      waitFor(8);
      press(-5, 25);
   }

   /** On the day menu: moves right to the item and chooses it with fire. */
   public static void choose(int item, int screen) {
      while (FishingGame.menuSelection != item) {
         press(-4);
      }
      press(-5, screen);
   }

   /** Fishing: casts, then keeps the fish on the long line's end until it is hooked. */
   public static void castAndHook(int slot) {
      int[] hero = FishingGame.heroState;
      int[] fish = FishingGame.fishData[slot];
      fish[FishingGame.fishSpeedIndex] = 0;
      fish[FishingGame.fishStateIndex] = 0;
      fish[FishingGame.fishDeadIndex] = 0;
      press(-5);
      until("long line", () -> hero[FishingGame.lineLengthIndex] >= 120);
      until("hooked", () -> {
         int xOffset = fish[FishingGame.fishTypeIndex] == 0 ? 0 : 8;
         fish[FishingGame.fishXIndex] = hero[FishingGame.lineX2Index] - 2 + xOffset;
         fish[FishingGame.fishYIndex] = hero[FishingGame.lineY2Index] - 2;
         return FishingGame.targetFish == slot;
      });
   }

   /** True once no thread runs the game loop. */
   public static boolean stopped() {
      for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
         for (StackTraceElement frame : stack) {
            if (frame.getClassName().equals("FishingGame") && frame.getMethodName().equals("run")) {
               return false;
            }
         }
      }
      return true;
   }

   public static void until(String what, BooleanSupplier condition) {
      long end = System.currentTimeMillis() + 20000;
      while (!condition.getAsBoolean()) {
         assertTrue(what, System.currentTimeMillis() < end);
         sleep(10);
      }
   }

   /** Holds a key over a frame, then lets it go. */
   public static void press(int keyCode) {
      appMIDlet.canvas.keyPressed(keyCode);
      sleep(250);
      appMIDlet.canvas.keyReleased(keyCode);
      sleep(150);
   }

   public static void press(int keyCode, int screen) {
      press(keyCode);
      waitFor(screen);
   }

   public static void sleep(long millis) {
      try {
         Thread.sleep(millis);
      } catch (InterruptedException e) {
         throw new RuntimeException(e);
      }
   }
}
