import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 12: ending the day advances the date; days 15, 26 and 28 unlock a girl at 200 points. */
public class EndDayTest {
   /** Day menu: ends the day, leaves the date screen, and comes back after the level. */
   static void nextDay() {
      Game.choose(4, 24);
      Game.press(-5, 1);
      Game.endLevel();
   }

   @Test
   public void dayAndWeekdayAdvanceAndFixedDaysUnlock() {
      Game.toDayMenu();
      Game.choose(4, 24);
      assertEquals(2, FishingGame.dayNumber);
      assertEquals("2月2日", FishingGame.dateText);
      assertEquals("星期五", FishingGame.weekdayNames[FishingGame.weekdayIndex]);
      Game.press(-5, 1);
      Game.endLevel();

      FishingGame.weekdayIndex = 6;
      FishingGame.dayNumber = 14;
      FishingGame.itemScores[0] = 200;
      FishingGame.itemScores[1] = 200;
      nextDay();
      assertEquals(0, FishingGame.weekdayIndex);
      assertEquals(1, FishingGame.unlockFlags[1]);
      assertEquals(0, FishingGame.unlockFlags[0]);

      FishingGame.dayNumber = 25;
      FishingGame.itemScores[2] = 199;
      nextDay();
      assertEquals(1, FishingGame.unlockFlags[0]);
      assertEquals(0, FishingGame.unlockFlags[2]);

      FishingGame.dayNumber = 27;
      FishingGame.itemScores[2] = 200;
      nextDay();
      assertEquals(1, FishingGame.unlockFlags[2]);
   }
}
