import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Jobs 4 and 5: a new game resets progress, the story scrolls, the date screen opens fishing. */
public class NewGameTest {
   @Test
   public void newGameTellsTheStoryThenShowsTheDate() {
      Game.toMenu();
      FishingGame.score = 999;
      FishingGame.dayNumber = 9;
      FishingGame.itemScores[1] = 50;
      Game.press(-5, 23);
      assertEquals(0, FishingGame.score);
      assertEquals(1, FishingGame.dayNumber);
      assertEquals(0, FishingGame.itemScores[1]);
      int top = FishingGame.helpTextRect[FishingGame.indexY];
      Game.sleep(300);
      assertTrue(FishingGame.helpTextRect[FishingGame.indexY] < top);
      // The story's end opens the date screen by itself.
      FishingGame.helpTextRect[FishingGame.indexY] = GameCanvas.CENTER_Y + FishingGame.helpRect[FishingGame.indexHeight] + 3
            - FishingGame.helpImage.getHeight();
      Game.waitFor(24);
      assertEquals("2月1日", FishingGame.dateText);
      assertEquals("星期四", FishingGame.weekdayNames[FishingGame.weekdayIndex]);
      Game.press(-5, 1);
   }
}
