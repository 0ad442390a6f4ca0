/*
 * Extends the platform audio track with a first-in first-out list of audio frames and a running
 * total of their lengths. Callers queue frames with addFrame, take them back with pollFrame, and
 * drop them all with clearFrames. The constructor derives a channel count, a bit depth and a rate
 * divisor from its arguments, and getAudioBuffTime divides the running total by that divisor.
 */
package com.tutk.IOTC;

import android.media.AudioTrack;

import com.tutk.utils.LogUtils;

import java.util.LinkedList;

public class BufferedAudioTrack extends AudioTrack {

   private final String tag = BufferedAudioTrack.class.getSimpleName();
   private int audioFormat = 0;
   private int channelCount = 0;
   private int sampleRate = 0;
   private int bytesPerSecond = 0;
   /**
    * Frames leave in insertion order, and bufferedLength is changed on every add, poll and clear
    * so that it stays in step with the list.
    */
   private volatile LinkedList<BufferedAudioTrack.AudioFrame> frames = new LinkedList();
   private int bufferedLength = 0;

   public BufferedAudioTrack(int streamType, int sampleRateInHz, int channelConfig, int audioFormat, int bufferSizeInBytes, int mode) {
      super(streamType, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes, mode);
      this.setFormat(channelConfig, audioFormat, sampleRateInHz);
   }

   /**
    * Maps the platform constants: 12 is CHANNEL_OUT_STEREO, giving two channels, and anything else
    * gives one. 3 is ENCODING_PCM_8BIT, giving 8 bits, and anything else gives 16.
    */
   private void setFormat(int channelConfig, int audioFormat, int sampleRateInHz) {
      this.sampleRate = sampleRateInHz;
      if (channelConfig == 12) {
         this.channelCount = 2;
      } else {
         this.channelCount = 1;
      }

      if (audioFormat == 3) {
         this.audioFormat = 8;
      } else {
         this.audioFormat = 16;
      }

      // Example: 8000 Hz, 16 bits and mono give 8000 * 16 * 1 / 1024 = 125, using integer
      // division.
      this.bytesPerSecond = this.sampleRate * this.audioFormat * this.channelCount / 1024;
   }

   /**
    * Returns the running length divided by the rate value, truncated, or 0 when that value is 0,
    * which avoids dividing by zero. With a rate value of 125 and 1000 queued, it returns 8.
    */
   public int getAudioBuffTime() {
      int leng = 0;
      if (this.getBytesPerSecond() != 0) {
         leng = this.bufferedLength / this.getBytesPerSecond();
      }

      int size = this.frames.size();
      LogUtils.I(this.tag, "getAudioBuffTime------leng:" + leng + "    sampleRateInHz:" + this.sampleRate + "   mAuFrameLength:" + this.bufferedLength + "  listData.size:" + size);
      return leng;
   }

   public int getBytesPerSecond() {
      return this.bytesPerSecond;
   }

   public BufferedAudioTrack.AudioFrame pollFrame() {
      if (this.frames.size() == 0) {
         return null;
      } else {
         BufferedAudioTrack.AudioFrame r = (BufferedAudioTrack.AudioFrame)this.frames.pollFirst();
         if (r != null) {
            // Clamped at zero so the total cannot go negative if frame lengths and the total drift
            // apart.
            this.bufferedLength -= r.length;
            if (this.bufferedLength < 0) {
               this.bufferedLength = 0;
            }
         }

         return r;
      }
   }

   /**
    * Returns the bit depth (8 or 16) chosen in setFormat, not the platform encoding constant the
    * track was built with.
    */
   @Override
   public int getAudioFormat() {
      return this.audioFormat;
   }

   public void clearFrames() {
      this.frames.clear();
      this.bufferedLength = 0;
   }

   public void addFrame(BufferedAudioTrack.AudioFrame frame) {
      this.frames.add(frame);
      this.bufferedLength += frame.length;
      int size = this.frames.size();
      LogUtils.I(this.tag, "=====addAuFrame   size:" + size);
   }

   public static class AudioFrame {

      private byte[] data;
      private int length;

      public AudioFrame(byte[] data, int length) {
         this.data = data;
         this.length = length;
      }

      public int getLength() {
         return this.length;
      }

      public byte[] getData() {
         return this.data;
      }
   }
}
