import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 7: the countdown runs out, fire checks the stage, counts the boosts down, opens the day menu. */
public class LevelOverTest {
   @Test
   public void timeUpThenFireOpensTheDayMenu() {
      Game.toFishing();
      int[] hero = FishingGame.heroState;
      hero[FishingGame.flagIndexA] = 3;
      hero[FishingGame.stateIndexLast] = 1;
      hero[FishingGame.flagIndexB] = 1;
      hero[FishingGame.flagIndexD] = 1;
      FishingGame.score = FishingGame.levelCounts[1];
      FishingGame.levelCounts[0] = 1;
      Game.waitFor(8);
      assertEquals(0, FishingGame.levelCounts[0]);
      Game.press(-5, 25);
      assertEquals(1, FishingGame.stageIndex);
      assertEquals(2, hero[FishingGame.flagIndexA]);
      assertEquals(0, hero[FishingGame.stateIndexLast]);
      assertEquals(0, hero[FishingGame.flagIndexB]);
      assertEquals(0, hero[FishingGame.flagIndexD]);
   }
}
