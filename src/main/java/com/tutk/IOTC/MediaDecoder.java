/*
 * Wraps one platform video decoder. init picks a decoder for a MIME type, configures it for
 * 1080x720 at 30 frames per second and starts it. The decoder either renders to a surface or, when
 * raw YUV or RGB output is wanted, writes to buffers. Callers reach the codec through getCodec and
 * end with release. On creation or configure failures, init stops the given monitor's display
 * instead of throwing.
 */
package com.tutk.IOTC;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.view.Surface;

import com.tutk.utils.LogUtils;

import java.io.IOException;

public class MediaDecoder {

   private final String tag = "MediaDecode";
   private final int width = 1080;
   private final int height = 720;
   private final int frameRate = 30;
   /**
    * Set by init and cleared by release, so getCodec may return null.
    */
   private MediaCodec codec;

   public MediaCodec getCodec() {
      return this.codec;
   }

   /**
    * Synchronized and null-guarded so repeated release calls are harmless; codec is released even
    * if stop fails, and is set to null only after release succeeds.
    */
   public synchronized void release() {
      try {
         if (this.codec != null) {
            try {
               this.codec.stop();
            } catch (IllegalStateException e) {
               e.printStackTrace();
            }
            this.codec.release();
            this.codec = null;
         }
      } catch (IllegalStateException e) {
         e.printStackTrace();
      }

   }

   /**
    * If codec creation throws IOException, codec stays as it was, possibly null, display is stopped
    * and init returns without configuring.
    */
   public void init(String mime, Surface surface, boolean isGetYUV, boolean isGetRGB, VideoMonitor videoMonitor) {
      LogUtils.I("MediaDecode", "init");

      try {
         // Prefers the first non-encoder codec that lists this MIME type, and falls back to the
         // platform's default decoder for the type.
         MediaCodecInfo info = this.findDecoderInfo(mime);
         if (info != null) {
            this.codec = MediaCodec.createByCodecName(info.getName());
         } else {
            this.codec = MediaCodec.createDecoderByType(mime);
         }
      } catch (IOException e) {
         e.printStackTrace();
         LogUtils.E("MediaDecode", "Init Exception " + e.getMessage());
         if (videoMonitor != null) {
            videoMonitor.stopDisplay();
         }
         return;
      }

      MediaFormat mediaFormat = MediaFormat.createVideoFormat(mime, 1080, 720);
      mediaFormat.setInteger("frame-rate", 30);
      // Color format 21 is COLOR_FormatYUV420SemiPlanar. Dropping the surface makes decoded frames
      // come out in buffers, so YUV or RGB data can be read. RGB takes precedence when both flags
      // are set.
      if (isGetRGB) {
         mediaFormat.setInteger("color-format", 21);
         surface = null;
         LogUtils.I("MediaDecode", "获取rgb数据");
      } else if (isGetYUV) {
         mediaFormat.setInteger("color-format", 21);
         surface = null;
         LogUtils.I("MediaDecode", "获取yuv数据");
      } else {
         LogUtils.I("MediaDecode", "直接显示");
      }

      // On failure, the codec created above is left unconfigured and unstarted, and only the
      // display is stopped.
      try {
         this.codec.configure(mediaFormat, surface, null, 0);
         this.codec.start();
      } catch (IllegalStateException | IllegalArgumentException e) {
         LogUtils.E("MediaDecode", "MediaCodec configure error, videoMonitor = " + videoMonitor);
         if (videoMonitor != null) {
            videoMonitor.stopDisplay();
         }
      }

   }

   /**
    * Scans the platform codec list in its own order. Returns the first decoder whose supported
    * types match mime ignoring case, or null if none does.
    */
   private MediaCodecInfo findDecoderInfo(String mime) {
      int codecCount = MediaCodecList.getCodecCount();

      for (int i = 0; i < codecCount; ++i) {
         MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
         if (!codecInfo.isEncoder()) {
            String[] supportedTypes = codecInfo.getSupportedTypes();

            for (int j = 0; j < supportedTypes.length; ++j) {
               if (supportedTypes[j].equalsIgnoreCase(mime)) {
                  LogUtils.I("MediaDecode", "解码器名称：" + codecInfo.getName());
                  return codecInfo;
               }
            }
         }
      }

      return null;
   }
}
