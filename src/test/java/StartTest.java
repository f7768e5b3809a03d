import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Jobs 1 and 2: the host starts the MIDlet, the splash shows, a key opens the main menu. */
public class StartTest {
   @Test
   public void startShowsSplashAndAKeyOpensTheMenu() {
      Game.start();
      assertNotNull(ResourceManager.getImage((byte) 0));
      assertTrue(Runtime.getRuntime().totalMemory() < 6291456L);
      Game.press(-5, 6);
      assertNotNull(ResourceManager.getImage((byte) 3));
      assertEquals(0, FishingGame.menuIndex);
   }
}
