/*
 * Buys the third tool row twice: first through the stub billing, which answers unpaid, then
 * through PaidSprite. It then follows the paid pull boost into the next day's fishing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** Job 11: buying a tool goes through billing; unpaid has no effect, paid applies its boost. */
public class ToolShopTest {
   @Test
   public void pullBoostNeedsAPaidPurchaseAndSpeedsTheReel() {
      Game.toDayMenu();
      Game.choose(3, 21);
      Game.press(-2);
      Game.press(-2);
      assertEquals(2, FishingGame.selectedRow);
      // An unpaid purchase leaves the boost levels at 0, yet the game is saved with the tool shop,
      // screen 21, as its screen.
      Game.press(-5);
      assertEquals(0, FishingGame.heroState[FishingGame.pullBoostLevelsIndex]);
      ResourceManager.loadGame();
      assertEquals(21, FishingGame.savedScreen);

      GameCanvas.gameSprite = new PaidSprite();
      Game.press(-5);
      assertEquals(7, FishingGame.heroState[FishingGame.pullBoostLevelsIndex]);

      // Next day's fishing: a hooked fish comes in 10% faster.
      Game.press(-7, 25);
      Game.choose(4, 24);
      Game.press(-5, 1);
      for (int i = 0; i < FishingGame.fishSlotCount; i++) {
         FishingGame.fishData[i][FishingGame.fishDeadIndex] = 1;
      }
      Game.castAndHook(0);
      // Each change in line length while the line is longer than the rest length counts as one
      // reel step. The boosted step must appear: a tenth of fishStats[3] plus a tenth of that. The
      // plain step must not. If fishStats[3] were 200, the steps would be 22 against 20.
      Set<Integer> steps = new HashSet<>();
      int last = FishingGame.heroState[FishingGame.lineLengthIndex];
      while (FishingGame.targetFish == 0) {
         int now = FishingGame.heroState[FishingGame.lineLengthIndex];
         if (now != last && now > FishingGame.heroState[FishingGame.restLengthIndex]) {
            steps.add(last - now);
         }
         last = now;
         Game.sleep(5);
      }
      int pull = FishingGame.fishStats[3] / 10;
      assertTrue(steps.toString(), steps.contains(pull + pull / 10));
      assertTrue(steps.toString(), !steps.contains(pull));
   }
}
