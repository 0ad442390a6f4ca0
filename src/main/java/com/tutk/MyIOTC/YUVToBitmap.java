/*
 * Converts a YUV frame, with a full-size luma plane followed by chroma bytes read in u,v pairs,
 * into an RGB Bitmap using integer fixed-point math.
 */
package com.tutk.MyIOTC;

import android.graphics.Bitmap;
import android.util.Log;

public class YUVToBitmap {

	private static String TAG="YUVToBitmap";

	public Bitmap convertYUVtoRGB(byte[] yuvData, int width, int height,
								  int pixWidth, int pixHeight) {
		Log.i(TAG, "start convert YUV data to RGB data   width:"+String.valueOf(width)+"   height:"+String.valueOf(height)+"   pixWidth:"+String.valueOf(pixWidth)+"   pixHeight:"+String.valueOf(pixHeight));
		// When the pixel size differs from the given size, the pixel size wins, so the loops and
		// the Bitmap use the same dimensions.
		if (pixWidth != width || pixHeight != height) {
			width = pixWidth;
			height = pixHeight;
		}

		int yLen = width*height, yPos, uvPos;
		int y, u, v, y1192, r, g, b;
		int pixels[] = new int[yLen];
		int pos = 0;
		yPos = 0;
		for (int row = 0; row < height; row++) {
			// Rows share chroma in pairs: for width 4 and height 2, yLen is 8 and rows 0 and 1
			// both start at offset 8, with the reads starting at offset 8.
			uvPos = (row >> 1) * width + yLen;// uv数据开始的位置
			u = 0;
			v = 0;
			for (int col = 0; col < width; col++) {
				// YUV byte to RGB int
				y = (0xff & ((int) yuvData[yPos])) - 16;
				if (y < 0) {
					y = 0;
				}
				// Each even column reads a new u,v pair that the following odd column reuses; the
				// bound keeps both reads inside the array, otherwise the last pair
				// is kept.
				if ((col & 1) == 0 && (uvPos < yuvData.length - 1)) {
					u = (0xff & yuvData[uvPos++]) - 128;
					v = (0xff & yuvData[uvPos++]) - 128;
				}

				y1192 = 1192 * y;
				r = (y1192 + 1596 * u);
				g = (y1192 - 813 * u - 392 * v);
				b = (y1192 + 2070 * v);

				// Results are clamped to 18 bits, 0 to 262143; the shifts below then keep bits 10
				// to 17 of each channel as its 8-bit value.
				r = r < 0 ? 0 : ((r > 262143) ? 262143 : r);
				g = g < 0 ? 0 : ((g > 262143) ? 262143 : g);
				b = b < 0 ? 0 : ((b > 262143) ? 262143 : b);

				pixels[pos++] = (0xff << 24) |((r << 6) & 0xff0000)
						| ((g >> 2) & 0xff00)
						| ((b >> 10) & 0xff);
				yPos += 1;
			}
		}
		Bitmap bitmap = null;
		// An empty frame yields null instead of a Bitmap.
		if (yLen > 0) {
			bitmap = Bitmap.createBitmap(pixWidth, pixHeight,
					Bitmap.Config.RGB_565);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		}

		return bitmap;
	}

}
