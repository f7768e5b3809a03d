/*
 * Loads a binary animation description from a resource and plays it by drawing clipped regions of
 * a shared image. readFrom fills the rectangle table, the sequences and the frames in one pass,
 * and has ResourceManager load the sheet image if that slot is empty. playSequence or
 * forceSequence picks a sequence and restarts its timer. draw then advances the step by wall-clock
 * time and draws every part of the current frame. The frame period is read once from
 * FishingGame.frameDelay when the class initialises.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class Animation {
   public byte imageId = -1;
   /**
    * Per rectangle, going by how draw uses it: [0] is the height, [1] the width, and [2] and [3]
    * the x and y of the region within the image.
    */
   public short[][] frameRects;
   /**
    * Per sequence, a list of steps, each holding {duration in frame periods, index into frames}.
    */
   public byte[][][] sequences;
   /**
    * Per frame, a list of parts of seven shorts; draw reads [2] as the x offset, [5] as the y
    * offset and [6] as the index into frameRects.
    */
   public short[][][] frames;
   public byte currentSeq = 0;
   public byte currentFrame = 0;
   public long lastTime = 0L;
   public static final long frameTime;
   public boolean loop = false;
   /**
    * Image slot per rectangle; readFrom sets every entry to imageId.
    */
   public byte[] partImage;
   public byte mode = 0;
   public byte version = 0;
   public short[][] partOffsets;

   public Animation(String path) {
      this.loadFromPath(path);
   }

   private void setSequence(int sequence, boolean looping) {
      this.currentSeq = (byte)sequence;
      this.loop = looping;
      this.lastTime = System.currentTimeMillis();
      this.currentFrame = 0;
   }

   public final void playSequence(int sequence, boolean looping) {
      // A request for the sequence already playing is ignored, so calling this on every tick does
      // not restart it; out-of-range indices are ignored as well.
      if (sequence < 0 || sequence >= this.sequences.length || sequence == this.currentSeq) {
         return;
      }

      this.setSequence(sequence, looping);
   }

   /**
    * Restarts from the first step even when the sequence is already current, and does no range
    * check.
    */
   public final void forceSequence(int sequence, boolean looping) {
      this.setSequence(sequence, looping);
   }

   private void nextFrame() {
      this.currentFrame++;
      // Past the last step, a looping sequence wraps to 0, while a one-shot sequence stays on its
      // last step.
      if (this.currentFrame >= this.sequences[this.currentSeq].length) {
         if (this.loop) {
            this.currentFrame = 0;
         } else {
            this.currentFrame = (byte)(this.sequences[this.currentSeq].length - 1);
         }
      }

   }

   public final void draw(Graphics g, int x, int y) {
      long now;
      // The step's duration counts frame periods: with a duration of 3 and a frameTime of 100, the
      // step advances once 300 ms have passed. Only one step is advanced per call, however long
      // the gap.
      if ((now = System.currentTimeMillis()) - this.lastTime >= this.sequences[this.currentSeq][this.currentFrame][0] * frameTime) {
         this.nextFrame();
         this.lastTime = now;
      }

      byte frameIndex = this.sequences[this.currentSeq][this.currentFrame][1];

      for(int i = 0; i < this.frames[frameIndex].length; ++i) {
         short rect = this.frames[frameIndex][i][6];
         short offsetX = this.frames[frameIndex][i][2];
         short offsetY = this.frames[frameIndex][i][5];
         // The clip is the part's on-screen box; drawing the whole image shifted back by the
         // rectangle's source corner makes only that region show inside it.
         g.setClip(x + offsetX, y + offsetY, this.frameRects[rect][1], this.frameRects[rect][0]);
         g.drawImage(ResourceManager.images[this.partImage[rect]], x + offsetX - this.frameRects[rect][2], y + offsetY - this.frameRects[rect][3], 0);
      }

   }

   private void loadFromPath(String path) {
      this.readFrom("a".getClass().getResourceAsStream(path));
   }

   private void readFrom(InputStream stream) {
      if (stream == null) {
         return;
      } else {
         try {
            DataInputStream in = new DataInputStream(stream);
            this.imageId = in.readByte();
            ResourceManager.ensureLoaded(this.imageId);
            this.version = in.readByte();
            int count;
            // The rectangle count is read as unsigned, so a byte of -56 means 200; the later
            // counts are read as signed, which limits them to 127.
            if ((count = in.readByte()) < 0) {
               count += 256;
            }

            this.frameRects = new short[count][4];
            this.partImage = new byte[this.frameRects.length];
            for(count = 0; count < this.frameRects.length; ++count) {
               for(int j = 0; j < 4; ++j) {
                  this.frameRects[count][j] = in.readShort();
               }

               this.partImage[count] = this.imageId;
            }

            this.sequences = new byte[in.readByte()][][];
            for(count = 0; count < this.sequences.length; ++count) {
               this.sequences[count] = new byte[in.readByte()][2];
               for(int j = 0; j < this.sequences[count].length; ++j) {
                  this.sequences[count][j][0] = in.readByte();
                  this.sequences[count][j][1] = in.readByte();
               }
            }

            this.frames = new short[in.readByte()][][];
            for(count = 0; count < this.frames.length; ++count) {
               this.frames[count] = new short[in.readByte()][];
               for(int j = 0; j < this.frames[count].length; ++j) {
                  this.frames[count][j] = new short[7];
                  for(int k = 0; k < 7; ++k) {
                     this.frames[count][j][k] =  in.readShort();
                  }
               }
            }

            // Version 0 data ends after the frames. Later versions append partOffsets, and the
            // mode byte picks the layout: mode 1 gives two shorts per entry, mode 0 a length byte
            // followed by that many shorts. Each stored value is one higher than the value kept.
            if (this.version > 0) {
               this.partOffsets = new short[in.readByte()][];
               this.mode = in.readByte();

               for(count = 0; count < this.partOffsets.length; ++count) {
                  if (this.mode == 1) {
                     this.partOffsets[count] = new short[2];
                     this.partOffsets[count][0] = in.readShort();
                     this.partOffsets[count][1] = in.readShort();
                     this.partOffsets[count][0]--;
                     this.partOffsets[count][1]--;
                  }

                  if (this.mode == 0) {
                     this.partOffsets[count] = new short[in.readByte()];

                     for(int j = 0; j < this.partOffsets[count].length; ++j) {
                        this.partOffsets[count][j] = (short)(in.readShort() - 1);
                     }
                  }
               }
            }

            stream.close();
         } catch (Exception ex) {
            System.out.println("read err");
            ex.printStackTrace();
         }

      }
   }

   static {
      frameTime = FishingGame.frameDelay;
   }
}
