/*
 * Resolves a picked picture's uri to a file path, decodes that file downsampled and
 * JPEG-recompressed, reads its EXIF rotation, and rotates a bitmap by a given angle. The steps are
 * independent static calls that the caller chains.
 */
package com.garnevan.aicamera.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/** Helpers for photos taken or picked for the avatar and faces. */
public class CameraTools {

    /** The file path behind a picked picture's uri (file:// or a media store content:// uri). */
    public static String getPhotoPathFromContentUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Any scheme other than file is looked up in the DATA column. The cursor is closed by
        // try-with-resources, and a query that throws a runtime exception gives null.
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException ignored) {
        }
        return null;
    }

    /** Loads a picture scaled to at most 480 x 800 and compressed to about 100 KB. */
    public static Bitmap getimage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int scale = 1;
        // Doubles the sample size until both sides fit. A 4000 x 3000 photo at scale 8 is still
        // 500 wide, so it gets scale 16, which gives 250 x 187. An unreadable file reports
        // negative sizes, so the loop stops at 1 and the decode returns null.
        while (options.outWidth / scale > 480 || options.outHeight / scale > 800) {
            scale *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = scale;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Steps the quality down by 10 from 100 while the JPEG is over 100 KB, and stops at 10
        // even if it is still larger.
        while (out.size() > 100 * 1024 && quality > 10) {
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        // Decodes the recompressed JPEG again, so the returned bitmap carries its compression. The
        // downsampled bitmap is the fallback if that decode fails.
        Bitmap compressed = BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()));
        return compressed != null ? compressed : bitmap;
    }

    /** The rotation in degrees recorded in the photo's EXIF data. */
    public static int readPictureDegree(String path) {
        try {
            // Maps only the three plain rotations; mirrored or missing orientations give 0, and so
            // does an unreadable file.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        // Returns the input as is for null or 0 degrees; otherwise returns a new filtered bitmap
        // whose sides swap for 90 or 270.
        if (bitmap == null || degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
