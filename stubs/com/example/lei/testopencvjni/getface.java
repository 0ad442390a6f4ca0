// Stand-in for the native (JNI/OpenCV+ncnn) face-feature extractor: deterministic features from the bitmap's pixels.
package com.example.lei.testopencvjni;

import android.graphics.Bitmap;
import android.graphics.Color;

public class getface {

    /** Length of the feature vector. */
    private static final int W = 8, H = 16;

    private static String sModelDir;

    /** The native library loads its models from this folder; the stand-in only records it. */
    public static void Init(String modelDir) {
        sModelDir = modelDir;
    }

    /**
     * Returns W*H features: the grey levels of a W×H thumbnail, scaled to unit length. A missing
     * or all-black picture gives all zeros, which callers read as "no face found".
     */
    public static float[] DetectAndGetFeatures(Bitmap bitmap) {
        float[] features = new float[W * H];
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) return features;
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, W, H, true);
        double sum = 0;
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                int c = thumb.getPixel(x, y);
                float grey = (0.299f * Color.red(c) + 0.587f * Color.green(c) + 0.114f * Color.blue(c)) / 255f;
                features[y * W + x] = grey;
                sum += grey * grey;
            }
        }
        if (thumb != bitmap) thumb.recycle();
        if (sum > 0) {
            float norm = (float) Math.sqrt(sum);
            for (int i = 0; i < features.length; i++) features[i] /= norm;
        }
        return features;
    }
}
