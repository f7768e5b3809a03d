/*
 * Checks the helper classes directly once the game loop has stopped, so no frame changes the
 * static state under a test. startAndExitFromTheSplash starts the MIDlet and leaves by the right
 * soft key on the splash before any test runs. Recorder stands in for the drawing target and logs
 * only the x of each drawImage call, so tests can compare where digit cells and animation parts
 * land. The save test works on the statics and the record store directly. The stack test swaps in
 * its own array and puts the old one back.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on, checked once the game loop has ended (right soft key on the splash). */
public class RulesTest {
   /** Records where each image is drawn. */
   static class Recorder extends Graphics {
      /**
       * One entry per drawImage call, in call order.
       */
      List<Integer> xs = new ArrayList<>();

      public void drawImage(Image image, int x, int y, int anchor) {
         xs.add(x);
      }

      /**
       * Clipping is ignored, so drawing code that sets clips can run against this target.
       */
      public void setClip(int x, int y, int width, int height) {
      }
   }

   @BeforeClass
   public static void startAndExitFromTheSplash() {
      Game.start();
      Game.press(-7);
      // Waiting on Game.stopped ensures that no game thread still writes the statics these tests
      // read.
      Game.until("game loop ended", Game::stopped);
   }

   @Test
   public void fixedSinAndCosAtTheRodAngles() {
      // Steps 0 to 60 cover a full turn: each step is 2π/60 in fixed point and π/30 in radians.
      // Dividing by 16777216 (2^24) turns the fixed result into a double, which must lie within
      // 0.002 of Math's value.
      for (int swing = 0; swing <= 60; swing++) {
         long angle = swing * (FixedMath.fromInt(2L) * FixedMath.PI / FixedMath.fromInt(60L));
         double radians = swing * Math.PI / 30;
         assertEquals(Math.sin(radians), FixedMath.sin(angle) / 16777216.0, 0.002);
         assertEquals(Math.cos(radians), FixedMath.cos(angle) / 16777216.0, 0.002);
      }
      // toInt rounds halves away from zero: 2.5 gives 3 and -2.5 gives -3, while 2.25 and -2.25
      // give 2 and -2.
      assertEquals(3, FixedMath.toInt(FixedMath.fromInt(5) / 2));
      assertEquals(-3, FixedMath.toInt(-FixedMath.fromInt(5) / 2));
      assertEquals(2, FixedMath.toInt(FixedMath.fromInt(9) / 4));
      assertEquals(-2, FixedMath.toInt(-FixedMath.fromInt(9) / 4));
   }

   @Test
   public void animationSequencesLoopOrHoldTheirLastFrame() {
      Animation hero = new Animation("/hero.dat");
      assertEquals(5, hero.imageId);
      Recorder g = new Recorder();
      // With lastTime at 0, every draw is due and moves one frame. Two due draws go from frame 0
      // to 1 and then wrap to 0, so looping sequence 0 has two frames.
      hero.forceSequence(0, true);
      hero.lastTime = 0;
      hero.draw(g, 0, 0);
      assertEquals(1, hero.currentFrame);
      hero.lastTime = 0;
      hero.draw(g, 0, 0);
      assertEquals(0, hero.currentFrame);
      // Not yet due: the frame stays.
      hero.draw(g, 0, 0);
      assertEquals(0, hero.currentFrame);
      // The playing sequence keeps its frame; an unknown one is ignored.
      hero.lastTime = 0;
      hero.draw(g, 0, 0);
      hero.playSequence(0, true);
      assertEquals(1, hero.currentFrame);
      hero.playSequence(9, true);
      assertEquals(0, hero.currentSeq);
      // Sequence 1, played without looping, starts at frame 0. After three due draws it rests at
      // frame 1 instead of wrapping, so it holds its last frame.
      hero.playSequence(1, false);
      assertEquals(0, hero.currentFrame);
      for (int i = 0; i < 3; i++) {
         hero.lastTime = 0;
         hero.draw(g, 0, 0);
      }
      assertEquals(1, hero.currentFrame);
      // Parts land at their offsets, with the sheet shifted by the rectangle's source.
      assertEquals(hero.frames[1][0][2] - hero.frameRects[0][2], (int) g.xs.get(0));
   }

   @Test
   public void digitStripCellsAndPadding() {
      // Each character advances 8 pixels. The x passed to drawImage is the cell's place minus the
      // glyph's offset in the strip: 1 at 50-8, 0 at 58, the slash at 66-80 and 9 at 74-72.
      Image strip = Image.createImage(88, 12);
      Recorder g = new Recorder();
      ResourceManager.drawNumber(strip, g, "10/9", 50, 0, 8, 12);
      assertEquals(Arrays.asList(50 - 8, 58, 66 - 80, 74 - 72), g.xs);
      g = new Recorder();
      // Padded to 3 places with zeros shown, two zero cells go at 0 and 8 and the 7 at 16-56.
      // Without the zeros only the 7 is drawn, still at the third place. A number longer than the
      // width draws all 4 digits.
      ResourceManager.drawNumberPadded(strip, g, "7", 0, 0, 8, 12, 3, true);
      assertEquals(Arrays.asList(0, 8, 16 - 56), g.xs);
      g = new Recorder();
      ResourceManager.drawNumberPadded(strip, g, "7", 0, 0, 8, 12, 3, false);
      assertEquals(Arrays.asList(16 - 56), g.xs);
      g = new Recorder();
      ResourceManager.drawNumberPadded(strip, g, "1234", 0, 0, 8, 12, 3, true);
      assertEquals(4, g.xs.size());
   }

   @Test
   public void boxesOverlapWhenTheyTouchAndRandomStaysInRange() {
      // Boxes that only touch count as overlapping: (0,0,4,4) and (4,4,4,4) meet at a corner. A
      // gap of one pixel (x 5) or two (y 6) does not.
      assertTrue(ResourceManager.rectsOverlap(0, 0, 4, 4, 4, 4, 4, 4));
      assertFalse(ResourceManager.rectsOverlap(0, 0, 4, 4, 5, 0, 4, 4));
      assertFalse(ResourceManager.rectsOverlap(0, 0, 4, 4, 0, 6, 4, 4));
      // Equal bounds return that bound; otherwise the upper bound is excluded, and 300 draws from
      // 2 to 5 must hit each of 2, 3 and 4.
      assertEquals(7, ResourceManager.randomRange(7, 7));
      boolean[] seen = new boolean[3];
      for (int i = 0; i < 300; i++) {
         int value = ResourceManager.randomRange(2, 5);
         assertTrue(value >= 2 && value < 5);
         seen[value - 2] = true;
      }
      assertArrayEquals(new boolean[] {true, true, true}, seen);
   }

   @Test
   public void saveRecordIsReadBackWholeAndAnEmptyStoreMeansNoSave() throws Exception {
      // An earlier save is replaced: the record read back is the last one written.
      ResourceManager.saveGame();
      // Each field gets a value unlike its reset value below, so any field the record leaves out
      // fails its assertion.
      FishingGame.menuFlags[4] = 1;
      FishingGame.hasSavedGame = true;
      FishingGame.score = 12345;
      FishingGame.hitCount = 6;
      FishingGame.heroState[FishingGame.pullBoostLevelsIndex] = 5;
      FishingGame.levelCounts[0] = 42;
      FishingGame.fishData[8][FishingGame.fishDeadIndex] = 1;
      FishingGame.itemScores[2] = 150;
      FishingGame.dayNumber = 20;
      FishingGame.weekdayIndex = 1;
      ResourceManager.saveGame();
      FishingGame.menuFlags[4] = 0;
      FishingGame.hasSavedGame = false;
      FishingGame.score = 0;
      FishingGame.hitCount = 0;
      FishingGame.heroState[FishingGame.pullBoostLevelsIndex] = 0;
      FishingGame.levelCounts[0] = 0;
      FishingGame.fishData[8][FishingGame.fishDeadIndex] = 0;
      FishingGame.itemScores[2] = 0;
      FishingGame.dayNumber = 1;
      FishingGame.weekdayIndex = 3;
      ResourceManager.loadGame();
      assertTrue(FishingGame.hasSaveData);
      assertEquals(1, FishingGame.menuFlags[4]);
      assertTrue(FishingGame.hasSavedGame);
      // savedScreen holds the screen that was current when the save was made.
      assertEquals(GameCanvas.peekScreen(false), FishingGame.savedScreen);
      assertEquals(12345, FishingGame.score);
      assertEquals(6, FishingGame.hitCount);
      assertEquals(5, FishingGame.heroState[FishingGame.pullBoostLevelsIndex]);
      assertEquals(42, FishingGame.levelCounts[0]);
      assertEquals(1, FishingGame.fishData[8][FishingGame.fishDeadIndex]);
      assertEquals(150, FishingGame.itemScores[2]);
      assertEquals(20, FishingGame.dayNumber);
      assertEquals(1, FishingGame.weekdayIndex);

      // With the store deleted, loading finds no record and clears both save flags.
      RecordStore.deleteRecordStore("rwuHaiTan");
      ResourceManager.loadGame();
      assertFalse(FishingGame.hasSaveData);
      assertFalse(FishingGame.hasSavedGame);
   }

   @Test
   public void keypadThreeIsTheRightSoftKeyUntilReleased() {
      // Keypad 3 (code 51) sets the right soft key's bit, 64, until its release clears it.
      appMIDlet.canvas.keyPressed(51);
      assertTrue(GameCanvas.isKeyHeld(64));
      appMIDlet.canvas.keyReleased(51);
      assertFalse(GameCanvas.isKeyHeld(64));
   }

   @Test
   public void pauseKeepsTwoEntriesUnderIt() {
      byte[] history = GameCanvas.screenStack;
      // Four screens go into three slots. After one pop, the array reads 4, 17, 17: 25 is gone,
      // and a second pop brings 17 to the top, so the two entries under the pause screen 2
      // survive.
      GameCanvas.screenStack = new byte[3];
      GameCanvas.pushScreens((byte) 25, (byte) 17);
      GameCanvas.pushScreen((byte) 4);
      GameCanvas.pushScreen((byte) 2);
      assertEquals(2, GameCanvas.peekScreen(false));
      GameCanvas.popScreen();
      assertArrayEquals(new byte[] {4, 17, 17}, GameCanvas.screenStack);
      GameCanvas.popScreen();
      assertEquals(17, GameCanvas.peekScreen(false));
      assertEquals(17, GameCanvas.peekScreen(true));
      // The real stack is put back for the tests that follow.
      GameCanvas.screenStack = history;
   }
}
