/*
 * Saves a fishing session with the right soft key and restores it through the main menu's continue
 * row. The test sets known progress values, saves, then overwrites them along with the countdown,
 * the swing and each fish's y. So every value checked after continue must come from the saved
 * record. The countdown may tick down by up to two and the swing may move a little around the
 * save, hence the ranges.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 14: the right soft key saves the idle fishing screen; "continue" restores it. */
public class SaveTest {
   @Test
   public void continueRestoresTheSavedFishing() {
      Game.toFishing();
      Game.until("idle", () -> FishingGame.heroState[FishingGame.heroStateIndex] == 0);
      FishingGame.score = 1230;
      FishingGame.dayNumber = 7;
      FishingGame.weekdayIndex = 2;
      FishingGame.itemScores[2] = 77;
      Game.press(-7, 6);
      // Before any save has been read, the main menu opens on row 0.
      assertEquals(0, FishingGame.menuIndex);
      int countdown = FishingGame.levelCounts[0];
      int swing = FishingGame.heroState[FishingGame.swingIndex];
      int[] fishY = new int[9];
      for (int i = 0; i < 9; i++) {
         fishY[i] = FishingGame.fishData[i][FishingGame.fishYIndex];
         FishingGame.fishData[i][FishingGame.fishYIndex] = 0;
      }
      FishingGame.score = 0;
      FishingGame.dayNumber = 1;
      FishingGame.weekdayIndex = 3;
      FishingGame.itemScores[2] = 0;
      FishingGame.levelCounts[0] = 99;
      FishingGame.heroState[FishingGame.swingIndex] = 0;

      // Right moves from row 0 to row 1, continue, and fire resumes fishing on screen 1.
      Game.press(-4);
      Game.press(-5, 1);
      assertEquals(1230, FishingGame.score);
      assertEquals(7, FishingGame.dayNumber);
      assertEquals(2, FishingGame.weekdayIndex);
      assertEquals(77, FishingGame.itemScores[2]);
      assertTrue(FishingGame.levelCounts[0] <= countdown && FishingGame.levelCounts[0] >= countdown - 2);
      assertTrue(Math.abs(FishingGame.heroState[FishingGame.swingIndex] - swing) < 10);
      int[] nowY = new int[9];
      for (int i = 0; i < 9; i++) {
         nowY[i] = FishingGame.fishData[i][FishingGame.fishYIndex];
      }
      assertArrayEquals(fishY, nowY);

      // Now that a save has been read, the menu preselects "continue".
      Game.press(-7, 6);
      assertEquals(1, FishingGame.menuIndex);
   }
}
