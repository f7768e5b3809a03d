/*
 * Keeps the shared image table with per-slot reference counts, a shared random source, small
 * drawing and overlap helpers, and saving and loading of game state through the MIDP record store.
 * Images are looked up by slot index into imageNames. loadImage creates an image only when its
 * slot is empty and counts every call, and releaseImage drops the reference once the count reaches
 * zero. Saved state is one record whose fields are written from FishingGame's static fields in a
 * fixed order and read back in that same order, so writeState and readState must change together.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class ResourceManager {
   public static RecordStore recordStore;
   public static final Random random;
   public static final String[] imageNames;
   public static final Image[] images;
   /**
    * Per-slot load count, kept as a byte.
    */
   public static final byte[] refCounts;

   public static boolean ensureLoaded(byte index) {
      // Loads and counts only when the slot is empty; a slot that is already loaded gets no extra
      // count from this call. Returns whether a load was made.
      if (images[index] == null) {
         loadImage(index);
         return true;
      } else {
         return false;
      }
   }

   public static Image getImage(byte index) {
      return images[index];
   }
   public static final void loadImage(int index) {
      try {
         if (images[index] == null) {
            images[index] = Image.createImage(imageNames[index]);
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }

      // The count goes up even when the image was already present or when creating it failed.
      ++refCounts[index];
   }

   public static final void releaseImage(int index) {
      --refCounts[index];
      // At zero the slot is emptied and garbage collection requested; if releases outnumber loads,
      // the count goes below zero and the slot stays empty.
      if (refCounts[index] <= 0) {
         images[index] = null;
         System.gc();
      }

   }

   private static int nextRandom() {
      return random.nextInt();
   }

   public static final int randomRange(int min, int max) {
      if (min == max) {
         return min;
      } else {
         // For min below max the result lies in [min, max), so randomRange(3, 7) gives 3 to 6.
         return Math.abs(nextRandom()) % (max - min) + min;
      }
   }

   public static final boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
      // Overlap is tested by comparing the distance between centres with the sum of half sizes.
      // Touching counts: (0,0,10,10) and (10,0,10,10) give |0+5-10-5| = 10 <= 10. Halves are
      // truncated, so an odd size loses a pixel.
      int halfW1 = w1 / 2;
      int halfH1 = h1 / 2;
      int halfW2 = w2 / 2;
      int halfH2 = h2 / 2;
      return Math.abs(x1 + halfW1 - x2 - halfW2) <= halfW1 + halfW2 && Math.abs(y1 + halfH1 - y2 - halfH2) <= halfH1 + halfH2;
   }

   /**
    * Maps each character to a glyph index in a strip of number glyphs: 1 to 9 map to themselves,
    * '/' maps to 10, and '0' or any other character maps to 0.
    */
   private static byte[] decodeDigits(String text) {
      byte[] digits = new byte[text.length()];

      for(int i = 0; i < digits.length; ++i) {
         byte digit;
         switch(text.charAt(i)) {
         case '/':
            digit = 10;
            break;
         case '1':
            digit = 1;
            break;
         case '2':
            digit = 2;
            break;
         case '3':
            digit = 3;
            break;
         case '4':
            digit = 4;
            break;
         case '5':
            digit = 5;
            break;
         case '6':
            digit = 6;
            break;
         case '7':
            digit = 7;
            break;
         case '8':
            digit = 8;
            break;
         case '9':
            digit = 9;
            break;
         default:
            digit = 0;
         }

         digits[i] = digit;
      }

      return digits;
   }

   public static final void drawNumber(Image image, Graphics graphics, String text, int x, int y, int digitWidth, int digitHeight) {
      byte[] digits = decodeDigits(text);

      for(int i = 0; i < digits.length; ++i) {
         graphics.setClip(x, y, digitWidth, digitHeight);
         // The clip shows one cell, and shifting the strip left by index times width places that
         // glyph inside it: for '2' with width 8, the strip is drawn at x - 16.
         graphics.drawImage(image, x - digits[i] * digitWidth, y, 0);
         x += digitWidth;
      }

   }

   public static final void drawNumberPadded(Image image, Graphics graphics, String text, int x, int y, int digitWidth, int digitHeight, int minDigits, boolean drawPadding) {
      byte[] digits = decodeDigits(text);
      int i = 0;

      int padding;
      // Text shorter than minDigits is left-padded, so "7" with minDigits 3 fills two cells first.
      // With drawPadding false those cells still advance x but stay blank. Text at or over
      // minDigits gets no padding.
      for(padding = minDigits - digits.length; i < padding; ++i) {
         if (drawPadding) {
            graphics.setClip(x, y, digitWidth, digitHeight);
            graphics.drawImage(image, x - 0 * digitWidth, y, 0);
         }

         x += digitWidth;
      }

      for(i = 0; i < digits.length; ++i) {
         graphics.setClip(x, y, digitWidth, digitHeight);
         graphics.drawImage(image, x - digits[i] * digitWidth, y, 0);
         x += digitWidth;
      }

   }

   public static void loadGame() {
      // Open, read and close must run in this order, because readState uses recordStore while it
      // is open.
      openRecordStore();
      readState();
      closeRecordStore();
   }

   public static void saveGame() {
      writeState();
   }

   private static void openRecordStore() {
      try {
         recordStore = RecordStore.openRecordStore("rwuHaiTan", true);
      } catch (Exception ex) {
         System.out.println("openRMS: " + ex);
      }

   }

   private static void closeRecordStore() {
      try {
         recordStore.closeRecordStore();
      } catch (Exception ex) {
         System.out.println("closeRMS: " + ex);
      }

   }

   private static void deleteRecordStore() {
      // listRecordStores returns null when the suite owns no stores, so deletion is only tried
      // when at least one store exists.
      if (RecordStore.listRecordStores() != null) {
         try {
            RecordStore.deleteRecordStore("rwuHaiTan");
         } catch (Exception ex) {
            System.out.println("deleteRMS: " + ex);
         }
      }

   }

   private static void writeState() {
      // The store is deleted and recreated so the new save is its only record; readState fetches
      // it as record ID 1, the first ID a new store assigns.
      deleteRecordStore();
      openRecordStore();

      try {
         ByteArrayOutputStream buffer = new ByteArrayOutputStream();
         DataOutputStream output = new DataOutputStream(buffer);

         int i;
         int j;
         // The field order here must match readState exactly; adding or reordering a field shifts
         // every later read.
         for (i = 0; i < FishingGame.menuFlags.length; i++) {
            output.writeByte(FishingGame.menuFlags[i]);
         }
         output.writeBoolean(FishingGame.hasSavedGame);
         // Written from the top of the canvas screen stack and read back into
         // FishingGame.savedScreen.
         output.writeByte(GameCanvas.peekScreen(false));
         output.writeInt(FishingGame.score);
         output.writeInt(FishingGame.hitCount);

         for(i = 0; i < FishingGame.heroState.length; ++i) {
            output.writeInt(FishingGame.heroState[i]);
         }

         for(i = 0; i < FishingGame.levelCounts.length; ++i) {
            output.writeInt(FishingGame.levelCounts[i]);
         }

         // Only the first fishSlotCount rows and fishFieldSize columns of fishData are saved.
         for(i = 0; i < FishingGame.fishSlotCount; ++i) {
            for(j = 0; j < FishingGame.fishFieldSize; ++j) {
               output.writeInt(FishingGame.fishData[i][j]);
            }
         }

         for(i = 0; i < FishingGame.itemScores.length; ++i) {
            output.writeInt(FishingGame.itemScores[i]);
         }

         output.writeInt(FishingGame.dayNumber);
         output.writeInt(FishingGame.weekdayIndex);
         byte[] data = buffer.toByteArray();
         recordStore.addRecord(data, 0, data.length);
         output.close();
         buffer.close();
         System.gc();
      } catch (Exception ex) {
         System.out.println("writeRMS is err");
      }

      // Also runs after a failed write; the old record was already deleted by then, so the store
      // may be left empty.
      closeRecordStore();
   }

   private static void readState() {
      try {
        int i;
        // An empty store means there is no save: both flags are cleared and the fields keep their
        // current values.
        if (recordStore.getNumRecords() <= 0) {
           FishingGame.hasSavedGame = false;
           FishingGame.hasSaveData = false;
           return;
        }

         byte[] data;
         // hasSaveData is set before parsing. An exception partway through, such as a record
         // shorter than the fields expect, clears it in the catch, but fields read before the
         // error stay overwritten.
         if ((data = recordStore.getRecord(1)) != null) {
            FishingGame.hasSaveData = true;
            ByteArrayInputStream input = new ByteArrayInputStream(data);
            DataInputStream dataInput = new DataInputStream(input);

            int j;
            for (i = 0; i < FishingGame.menuFlags.length; i++) {
               FishingGame.menuFlags[i] = dataInput.readByte();
            }

            FishingGame.hasSavedGame = dataInput.readBoolean();
            FishingGame.savedScreen = dataInput.readByte();
            FishingGame.score = dataInput.readInt();
            FishingGame.hitCount = dataInput.readInt();

            for(i = 0; i < FishingGame.heroState.length; ++i) {
               FishingGame.heroState[i] = dataInput.readInt();
            }

            for(i = 0; i < FishingGame.levelCounts.length; ++i) {
               FishingGame.levelCounts[i] = dataInput.readInt();
            }

            for(i = 0; i < FishingGame.fishSlotCount; ++i) {
               for(j = 0; j < FishingGame.fishFieldSize; ++j) {
                  FishingGame.fishData[i][j] = dataInput.readInt();
               }
            }

            for(i = 0; i < FishingGame.itemScores.length; ++i) {
               FishingGame.itemScores[i] = dataInput.readInt();
            }

            FishingGame.dayNumber = dataInput.readInt();
            FishingGame.weekdayIndex = dataInput.readInt();

         }

         System.gc();
      } catch (Exception ex) {
         System.out.println("readRMS: " + ex);
         FishingGame.hasSaveData = false;
      }

   }

   public static void drawImageAt(int index, Graphics graphics, int x, int y) {
      // An unloaded slot draws nothing, and the size getters return 0 for it.
      if (images[index] != null) {
         graphics.drawImage(images[index], x, y, 0);
      }
   }

   public static int getImageWidth(byte index) {
      return images[index] != null ? images[index].getWidth() : 0;
   }

   public static int getImageHeight(byte index) {
      return images[index] != null ? images[index].getHeight() : 0;
   }

   static {
      random = new Random();
      // 41 slots; imageNames, images and refCounts share the same index.
      imageNames = new String[41];
      images = new Image[41];
      refCounts = new byte[41];
      imageNames[0] = "/back.png";
      imageNames[1] = "/load.png";
      imageNames[2] = "/load2.png";
      imageNames[3] = "/menu.png";
      imageNames[4] = "/menubar.png";
      imageNames[5] = "/hero.png";
      imageNames[6] = "/timebar.png";
      imageNames[7] = "/gameback.png";
      imageNames[8] = "/number.png";
      imageNames[9] = "/fish0.png";
      imageNames[10] = "/fish1.png";
      imageNames[11] = "/fish2.png";
      imageNames[12] = "/fish3.png";
      imageNames[13] = "/fish4.png";
      imageNames[14] = "/fish5.png";
      imageNames[15] = "/fish6.png";
      imageNames[16] = "/fish7.png";
      imageNames[17] = "/fish8.png";
      imageNames[18] = "/command.png";
      imageNames[19] = "/shopback.png";
      imageNames[20] = "/shop.png";
      imageNames[21] = "/shopmsg.png";
      imageNames[22] = "/girl0.png";
      imageNames[23] = "/girl1.png";
      imageNames[24] = "/girl2.png";
      imageNames[25] = "/girl3.png";
      imageNames[26] = "/girl4.png";
      imageNames[27] = "/girl5.png";
      imageNames[28] = "/girl6.png";
      imageNames[29] = "/girl7.png";
      imageNames[30] = "/girl8.png";
      // Slot 31 names the same file as slot 22 but is loaded and counted separately.
      imageNames[31] = "/girl0.png";
      imageNames[32] = "/win.png";
      imageNames[33] = "/help.png";
      imageNames[34] = "/story.png";
      imageNames[35] = "/barup.png";
      imageNames[36] = "/box.png";
      imageNames[37] = "/right.png";
      imageNames[38] = "/hard.png";
      imageNames[39] = "/menu2.png";
      imageNames[40] = "/over.png";
   }
}
