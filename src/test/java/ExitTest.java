import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 18: the menu's last row ends the game loop and the MIDlet. */
public class ExitTest {
   @Test
   public void exitEndsTheGameLoop() {
      Game.toMenu();
      Game.press(-3);
      Game.press(-5);
      assertEquals(3, GameCanvas.peekScreen(false));
      Game.until("game loop ended", Game::stopped);
   }
}
