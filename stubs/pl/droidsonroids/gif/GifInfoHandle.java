/*
 * Stand-in for the native GIF decoder of android-gif-drawable (libpl_droidsonroids_gif.so is built
 * for Android only): on the JVM it opens no source and refuses each with the decoder's
 * GifIOException, as the library does with data it cannot decode, so GifImageView shows its
 * resource as a still image through ImageView and new GifDrawable(..) throws its IOException.
 */
package pl.droidsonroids.gif;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

final class GifInfoHandle {

    GifInfoHandle(FileDescriptor fd) throws GifIOException {
        throw refused();
    }

    GifInfoHandle(byte[] bytes) throws GifIOException {
        throw refused();
    }

    GifInfoHandle(ByteBuffer buffer) throws GifIOException {
        throw refused();
    }

    GifInfoHandle(String path) throws GifIOException {
        throw refused();
    }

    GifInfoHandle(InputStream stream) throws GifIOException {
        throw refused();
    }

    GifInfoHandle(AssetFileDescriptor afd) throws IOException {
        try {
            afd.close();
        } catch (RuntimeException e) {
            // on the JVM the descriptor itself cannot be closed; the descriptor object is released
        }
        throw refused();
    }

    static GifInfoHandle openUri(ContentResolver resolver, Uri uri) throws IOException {
        throw refused();
    }

    private static GifIOException refused() {
        return new GifIOException(GifError.OPEN_FAILED.getErrorCode(), "no native GIF decoder on this platform");
    }
}
