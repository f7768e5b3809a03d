import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 3: left and right move the highlighted row of the main menu and wrap over its 5 rows. */
public class MenuTest {
   @Test
   public void leftAndRightMoveAndWrap() {
      Game.toMenu();
      Game.press(-3);
      assertEquals(4, FishingGame.menuIndex);
      Game.press(-4);
      assertEquals(0, FishingGame.menuIndex);
      Game.press(54);
      assertEquals(1, FishingGame.menuIndex);
   }
}
