/*
 * Drives one fishing session for the whole class. startFishing reaches the fishing screen once.
 * Before each test, idleRod waits for the rod to rest with nothing hooked, marks every fish slot
 * dead and sets the countdown back to 60. Each test then revives only the slot it needs, through
 * Game.castAndHook or by hand, so no other fish can take the hook. The fields hero and fish hold
 * the game's own static arrays, so reads see each frame's values and writes change the running
 * game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 6: the rod swings and casts, a fish on the hook is reeled in and scores, the countdown runs. */
public class FishingTest {
   static int[] hero;
   static int[][] fish;

   @BeforeClass
   public static void startFishing() {
      Game.toFishing();
      hero = FishingGame.heroState;
      fish = FishingGame.fishData;
   }

   /** Waits for the idle rod with nothing hooked, then clears the sea and resets the countdown. */
   @Before
   public void idleRod() {
      // Waiting first matters: a test that ends mid-reel would otherwise hand the next test a
      // hooked fish and a moving line.
      Game.until("idle rod", () -> hero[FishingGame.heroStateIndex] == 0 && FishingGame.targetFish == -1);
      FishingGame.levelCounts[0] = 60;
      // Setting the dead flag on each slot empties the sea, so only a slot a test revives can be
      // hooked.
      for (int i = 0; i < FishingGame.fishSlotCount; i++) {
         fish[i][FishingGame.fishDeadIndex] = 1;
      }
   }

   @Test
   public void rodSwingsCastsToScreenHeightAndReels() {
      assertTrue(FishingGame.levelCounts[0] > 0);
      int swing = hero[FishingGame.swingIndex];
      Game.until("swing", () -> hero[FishingGame.swingIndex] != swing);
      // Fire is pressed only after the countdown has ticked below 60, which shows that the level
      // clock runs while the rod swings.
      Game.until("countdown", () -> FishingGame.levelCounts[0] < 60);
      Game.press(-5);
      assertTrue(hero[FishingGame.heroStateIndex] == 1);
      Game.until("reeling", () -> hero[FishingGame.heroStateIndex] == 2);
      // The cast runs out to at least the screen height before the line turns back and reels.
      assertTrue(hero[FishingGame.lineLengthIndex] >= GameCanvas.HEIGHT);
      Game.until("back", () -> hero[FishingGame.heroStateIndex] == 0);
      assertEquals(hero[FishingGame.restLengthIndex], hero[FishingGame.lineLengthIndex]);
   }

   @Test
   public void hookedFishIsReeledInAndItsPointsCountUp() {
      int score = FishingGame.score;
      Game.castAndHook(4);
      assertEquals(2, hero[FishingGame.heroStateIndex]);
      Game.until("caught", () -> FishingGame.targetFish == -1);
      // Points come in 10 a frame; the rod waits after the catch.
      assertTrue(FishingGame.score < score + FishingGame.fishStats[16]);
      assertEquals(4, hero[FishingGame.heroStateIndex]);
      // The score then climbs to exactly the fish's value, fishStats[16], and slot 4's dead flag
      // is 0 again.
      Game.until("scored", () -> FishingGame.score == score + FishingGame.fishStats[16]);
      assertEquals(0, fish[4][FishingGame.fishDeadIndex]);
   }

   @Test
   public void slotFiveBreaksFree() {
      int score = FishingGame.score;
      Game.castAndHook(5);
      Game.until("broke free", () -> hero[FishingGame.heroStateIndex] == 5);
      assertEquals(-1, FishingGame.targetFish);
      assertEquals(0, fish[5][FishingGame.fishStateIndex]);
      assertEquals(hero[FishingGame.restLengthIndex], hero[FishingGame.lineLengthIndex]);
      Game.until("idle", () -> hero[FishingGame.heroStateIndex] == 0);
      // A break-free earns nothing: score plus pendingScore equals the score before the cast.
      assertEquals(score, FishingGame.score + FishingGame.pendingScore);
   }

   @Test
   public void slotSevenIsCaughtOnce() {
      Game.castAndHook(7);
      Game.until("caught", () -> FishingGame.targetFish == -1);
      // Unlike slot 4, slot 7 stays dead once caught.
      assertEquals(1, fish[7][FishingGame.fishDeadIndex]);
   }

   @Test
   public void slotSixReleasesSlotEightAtMidCycleAndTakesItBack() {
      fish[6][FishingGame.fishDeadIndex] = 0;
      // A 60% chance at frame 100 of each cycle.
      for (int tries = 0; fish[8][FishingGame.fishDeadIndex] != 0; tries++) {
         assertTrue(tries < 40);
         // A counter of 98 puts frame 100 about two frames ahead, so each 300 ms sleep gives one
         // more roll of the chance; 40 tries bound the loop.
         fish[6][FishingGame.fishCounterIndex] = 98;
         Game.sleep(300);
      }
      // The released slot 8 appears at slot 6's depth.
      assertEquals(fish[6][FishingGame.fishYIndex], fish[8][FishingGame.fishYIndex]);
      // Moving slot 6's counter on to 198 brings the point in its cycle where slot 8 is taken
      // back.
      fish[6][FishingGame.fishCounterIndex] = 198;
      Game.until("taken back", () -> fish[8][FishingGame.fishDeadIndex] == 1);
   }
}
