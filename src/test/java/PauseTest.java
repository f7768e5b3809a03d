import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 17: the host pauses the game on screen 2 and resumes it on the screen it left. */
public class PauseTest {
   @Test
   public void pauseAndResume() throws Exception {
      Game.toMenu();
      appMIDlet.instance.pauseApp();
      assertEquals(2, GameCanvas.peekKey(false));
      Game.press(-5);
      assertEquals(2, GameCanvas.peekKey(false));
      appMIDlet.instance.startApp();
      Game.waitFor(6);
      Game.press(-5, 23);
   }
}
