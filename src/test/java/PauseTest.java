import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Form;

import org.junit.Test;

/** Job 17: the host pauses the game on screen 2 and resumes it on the screen it left. */
public class PauseTest {
   @Test
   public void pauseAndResume() throws Exception {
      Game.toMenu();
      appMIDlet.instance.pauseApp();
      assertEquals(2, GameCanvas.peekScreen(false));
      Game.press(-5);
      assertEquals(2, GameCanvas.peekScreen(false));
      appMIDlet.instance.startApp();
      Game.waitFor(6);
      Game.press(-5, 23);

      // Over the form (15), a pause and resume show the form again.
      appMIDlet.form = new Form("");
      GameCanvas.pushScreen((byte) 15);
      appMIDlet.instance.pauseApp();
      appMIDlet.instance.startApp();
      assertEquals(15, GameCanvas.peekScreen(false));
      Game.until("form shown", () -> appMIDlet.display.getCurrent() == appMIDlet.form);
   }
}
