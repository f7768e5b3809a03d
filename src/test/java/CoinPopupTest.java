import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 10: a gift the score cannot pay opens the coin popup; billing answers unpaid, or paid. */
public class CoinPopupTest {
   @Test
   public void unpaidOfferLeavesTheScoreAndSaves() {
      Game.toDayMenu();
      Game.choose(0, 17);
      FishingGame.score = 10;
      Game.press(-5, 13);
      assertEquals(1, FishingGame.selectedOption);
      Game.press(-1);
      assertEquals(0, FishingGame.selectedOption);
      Game.press(-1);
      assertEquals(1, FishingGame.selectedOption);
      Game.press(-5, 17);
      assertEquals(10, FishingGame.score);
      assertEquals(0, FishingGame.itemScores[0]);
      // The first of the two sends failed: nothing is left half done.
      assertEquals(0, FishingGame.menuFlags[1]);
      ResourceManager.loadGame();
      assertEquals(17, FishingGame.savedScreen);

      Game.press(-5, 13);
      Game.press(-7, 17);
      assertEquals(10, FishingGame.score);

      GameCanvas.gameSprite = new PaidSprite();
      Game.press(-5, 13);
      Game.press(-5, 17);
      assertEquals(5010, FishingGame.score);
   }
}
