package com.garnevan.aicamera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;
import android.view.View;

import com.tutk.IOTC.sim.SimMedia;

import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

/**
 * The phone's video hardware for the simulated cameras (Robolectric's MediaCodec only copies
 * bytes): an H.264 decoder that reads the frames of com.tutk.IOTC.sim (SimMedia) into YUV420
 * semi-planar pictures and reports stride and slice-height as device decoders do, and an AAC
 * encoder whose input takes KEY_MAX_INPUT_SIZE (1024 bytes; its output is its input, not real AAC).
 * The last picture decoded while a decoder renders to a surface is what that surface shows
 * (ShadowVideoSurface draws it). Robolectric forgets added codecs after each test: install them in
 * each.
 */
public final class PhoneVideo {
    private static volatile Surface shownOn;
    private static volatile byte[] shown;
    private static volatile int shownWidth, shownHeight;
    public static volatile int decodedFrames;

    private PhoneVideo() {
    }

    public static void install() {
        shownOn = null;
        shown = null;
        decodedFrames = 0;
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(64 * 1024, 1920 * 1080 * 3 / 2, new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        decode(in, out);
                    }

                    @Override
                    public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                        format.setInteger("stride", format.getInteger(MediaFormat.KEY_WIDTH));
                        format.setInteger("slice-height", format.getInteger(MediaFormat.KEY_HEIGHT));
                        if (surface != null) {
                            shownOn = surface;
                        }
                    }
                }));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC,
                new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> out.put(in)));
    }

    private static void decode(ByteBuffer in, ByteBuffer out) {
        byte[] frame = new byte[in.remaining()];
        in.get(frame);
        int[] size = new int[2];
        byte[] i420 = SimMedia.decodeFrame(frame, frame.length, size);
        if (i420 == null) {
            return;
        }
        int w = size[0], h = size[1], cs = SimMedia.chromaSize(w, h);
        byte[] nv12 = new byte[w * h + 2 * cs];
        System.arraycopy(i420, 0, nv12, 0, w * h);
        for (int i = 0; i < cs; i++) {
            nv12[w * h + 2 * i] = i420[w * h + i];
            nv12[w * h + 2 * i + 1] = i420[w * h + cs + i];
        }
        if (nv12.length <= out.remaining()) {
            out.put(nv12);
        }
        shownWidth = w;
        shownHeight = h;
        shown = i420;
        decodedFrames++;
    }

    /** The picture on this surface, or null when no decoder renders to it or none was decoded yet. */
    public static Bitmap picture(Surface surface) {
        byte[] p = shown;
        if (surface == null || surface != shownOn || p == null) {
            return null;
        }
        int w = shownWidth, h = shownHeight;
        return Bitmap.createBitmap(SimMedia.i420ToArgb(p, w, h, false), w, h, Bitmap.Config.ARGB_8888);
    }

    /** As TestEnv.savePng, at another size (a phone turned to landscape: 800 x 480). */
    public static File savePng(Activity activity, String name, int width, int height) throws Exception {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
