/*
 * Sets the boost levels and flags on the hero, puts the score at levelCounts[1] and the countdown
 * at 1, then waits for the level-over screen. After fire, it checks that the stage moved on, that
 * each level count dropped by one and that the one-day flags were cleared.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 7: the countdown runs out, fire checks the stage, counts the boosts down, opens the day menu. */
public class LevelOverTest {
   @Test
   public void timeUpThenFireOpensTheDayMenu() {
      Game.toFishing();
      int[] hero = FishingGame.heroState;
      hero[FishingGame.pullBoostLevelsIndex] = 3;
      hero[FishingGame.longTimeLevelsIndex] = 1;
      hero[FishingGame.pullBoostIndex] = 1;
      hero[FishingGame.bonusFishIndex] = 1;
      // A score equal to levelCounts[1] is enough to pass the stage check, so stageIndex becomes
      // 1.
      FishingGame.score = FishingGame.levelCounts[1];
      FishingGame.levelCounts[0] = 1;
      Game.waitFor(8);
      assertEquals(0, FishingGame.levelCounts[0]);
      Game.press(-5, 25);
      assertEquals(1, FishingGame.stageIndex);
      assertEquals(2, hero[FishingGame.pullBoostLevelsIndex]);
      assertEquals(0, hero[FishingGame.longTimeLevelsIndex]);
      assertEquals(0, hero[FishingGame.pullBoostIndex]);
      assertEquals(0, hero[FishingGame.bonusFishIndex]);
   }
}
