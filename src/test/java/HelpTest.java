import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 15: the help text scrolls with up and down, the bar follows, the right soft key returns. */
public class HelpTest {
   @Test
   public void helpScrollsAndReturns() {
      Game.toMenu();
      Game.press(-3);
      Game.press(-3);
      Game.press(-5, 10);
      int bar = FishingGame.scrollBarRect[FishingGame.indexY];
      assertTrue(FishingGame.scrollStep > 0);
      Game.press(-1);
      assertEquals(0, FishingGame.helpScroll);
      Game.press(-2);
      Game.press(56);
      assertEquals(2 * GameCanvas.font.getHeight(), FishingGame.helpScroll);
      assertEquals(bar + 2 * FishingGame.scrollStep, FishingGame.scrollBarRect[FishingGame.indexY]);
      Game.press(-1);
      assertEquals(GameCanvas.font.getHeight(), FishingGame.helpScroll);
      assertEquals(bar + FishingGame.scrollStep, FishingGame.scrollBarRect[FishingGame.indexY]);
      // Down stops once the text's end is in view.
      int last;
      do {
         last = FishingGame.helpScroll;
         Game.press(-2);
      } while (FishingGame.helpScroll != last);
      assertTrue(FishingGame.helpScroll + FishingGame.helpTextRect[FishingGame.indexHeight] >= FishingGame.helpImage.getHeight());
      assertTrue(FishingGame.helpScroll < FishingGame.helpImage.getHeight());
      Game.press(-7, 6);
   }
}
