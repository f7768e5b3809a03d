/*
 * Opens settings from the main menu three times, with two steps right and then fire. The first
 * pass flips sound and leaves with the right soft key, which drops the change. The next two flip
 * the music and apply it with the left soft key, first starting a player and then releasing it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

/** Job 16: left and right flip the music setting; the left soft key applies it, the right cancels. */
public class SettingsTest {
   static void openSettings() {
      Game.press(-4);
      Game.press(-4);
      Game.press(-5, 11);
   }

   @Test
   public void musicPlaysAndStops() {
      Game.toMenu();
      openSettings();
      Game.press(-4);
      assertTrue(FishingGame.soundOn);
      Game.press(-7, 6);
      assertFalse(FishingGame.soundOn);
      assertFalse(FishingGame.musicOn);

      openSettings();
      Game.press(-3);
      Game.press(-6, 6);
      assertTrue(FishingGame.musicOn);
      assertEquals(Player.STARTED, FishingGame.musicPlayer.getState());

      openSettings();
      Game.press(-3);
      Game.press(-6, 6);
      assertFalse(FishingGame.musicOn);
      assertNull(FishingGame.musicPlayer);
   }
}
