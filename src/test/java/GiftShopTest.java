import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 9: buying a gift pays from the score, adds the girl's points, and a new rank shows its label. */
public class GiftShopTest {
   @Test
   public void buyingGiftsRaisesTheGirlsRank() {
      Game.toDayMenu();
      Game.choose(1, 17);
      assertEquals(1, FishingGame.heroState[FishingGame.targetIndex]);

      // Row 5's description is longer than the panel: it turns its pages.
      for (int i = 0; i < 5; i++) {
         Game.press(-2);
      }
      Game.until("next page", () -> FishingGame.textScroll > 0);
      for (int i = 0; i < 5; i++) {
         Game.press(-1);
      }

      FishingGame.score = 1000;
      Game.press(-5);
      assertEquals(1000 - FishingGame.toolPrices[0], FishingGame.score);
      assertEquals(FishingGame.toolPrices[2], FishingGame.itemScores[1]);
      assertTrue(FishingGame.gainFrames > 0);
      Game.until("coin animation", () -> FishingGame.gainFrames == 0);
      assertEquals(17, GameCanvas.peekScreen(false));

      // Row 3 gives girl 1 enough for rank 3: its label shows on 22, fire goes back.
      for (int i = 0; i < 3; i++) {
         Game.press(-2);
      }
      Game.press(-5, 22);
      assertEquals(3, FishingGame.selectedLabel);
      assertTrue(FishingGame.toolLabels[3].contains("玲子"));
      while (GameCanvas.peekScreen(false) == 22) {
         Game.press(-5);
      }
      Game.waitFor(17);

      // The points stop at 200.
      FishingGame.itemScores[1] = 195;
      FishingGame.savedRank = 20;
      Game.press(-5);
      assertEquals(200, FishingGame.itemScores[1]);
      assertEquals(17, GameCanvas.peekScreen(false));

      // Girl 0's rank stays 0 after a gift: girl 1's rank 20 shows no rank-up.
      Game.press(-7, 25);
      Game.choose(0, 17);
      while (FishingGame.selectedRow > 0) {
         Game.press(-1);
      }
      Game.press(-5);
      Game.sleep(300);
      assertEquals(10, FishingGame.itemScores[0]);
      assertEquals(17, GameCanvas.peekScreen(false));
   }
}
