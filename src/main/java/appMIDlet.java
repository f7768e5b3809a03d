/*
 * MIDlet entry point that creates the GameCanvas on first start and switches the display between
 * the canvas and a form. It keeps the canvas screen stack in step with pauses and form commands.
 * pauseApp pushes screen 2 and the next startApp pops it, except while the form's screen 15 is on
 * top.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class appMIDlet extends MIDlet implements CommandListener {
   public static GameCanvas canvas = null;
   public static appMIDlet instance = null;
   public static Form form = null;
   public static Display display = null;
   public static boolean firstStart = true;

   public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
   }

   /**
    * Pushes 2 so that on resume startApp pops it off again. Over the form (15) nothing is
    * pushed, so that startApp shows the form again.
    */
   public void pauseApp() {
      if (canvas != null && GameCanvas.peekScreen(false) != 15) {
         canvas.pushScreen((byte)2);
      }

   }

   public void startApp() throws MIDletStateChangeException {
      if (canvas == null) {
         canvas = new GameCanvas();
      }

      if (GameCanvas.peekScreen(false) != 15) {
         display.setCurrent(canvas);
         // Nothing was pushed by pauseApp before the first start, so nothing is popped.
         if (firstStart) {
            firstStart = false;
         } else {
            GameCanvas.popScreen();
         }
      } else {
         display.setCurrent(form);
      }

   }

   public void commandAction(Command command, Displayable displayable) {
      // Both commands return to the canvas and pop the form's entry; 确定 also pushes screen 4 and
      // drops the form reference.
      if (command.getLabel() == "确定") {
         display.setCurrent(canvas);
         GameCanvas.popScreen();
         GameCanvas.pushScreen((byte)4);
         form = null;
         System.gc();
      } else if (command.getLabel() == "取消") {
         display.setCurrent(canvas);
         GameCanvas.popScreen();
      }

   }

   public appMIDlet() {
      // Set before startApp runs, so the GameCanvas built there can pass instance to Sprite.
      instance = this;
      display = Display.getDisplay(this);
   }
}
