import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 8: left and right wrap over the day menu's 5 items; the right soft key saves and leaves. */
public class DayMenuTest {
   @Test
   public void itemsWrapAndTheRightSoftKeySaves() {
      Game.toDayMenu();
      Game.press(-3);
      assertEquals(4, FishingGame.menuSelection);
      Game.press(-4);
      assertEquals(0, FishingGame.menuSelection);
      Game.press(-4);
      assertEquals(1, FishingGame.menuSelection);
      FishingGame.score = 4321;
      Game.press(-7, 6);
      FishingGame.score = 0;
      ResourceManager.loadGame();
      assertEquals(25, FishingGame.savedScreen);
      assertEquals(4321, FishingGame.score);
   }
}
