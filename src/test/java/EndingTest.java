import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 13: after day 28, the fail screen, or each unlocked girl's ending and then the win screen. */
public class EndingTest {
   /** On 22: fire turns the ending's pages until the next screen is queued. */
   static void readEnding(int girl) {
      assertEquals(girl, FishingGame.heroState[FishingGame.targetIndex]);
      assertEquals(21, FishingGame.selectedLabel);
      assertTrue(FishingGame.toolLabels[21].contains(FishingGame.menuItems[girl].substring(1, 3)));
      while (GameCanvas.peekScreen(false) == 22 && FishingGame.heroState[FishingGame.targetIndex] == girl) {
         Game.press(-5);
      }
   }

   @Test
   public void nothingUnlockedFailsElseEachEndingThenTheWin() {
      Game.toDayMenu();
      FishingGame.dayNumber = 28;
      Game.choose(4, 26);
      Game.press(-5, 6);

      Game.newGame();
      Game.endLevel();
      FishingGame.dayNumber = 28;
      FishingGame.unlockFlags[0] = 1;
      FishingGame.unlockFlags[2] = 1;
      Game.choose(4, 22);
      readEnding(0);
      Game.waitFor(22);
      readEnding(2);
      Game.waitFor(18);
      Game.press(-5, 6);
   }
}
