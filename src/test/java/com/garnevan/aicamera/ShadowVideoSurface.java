package com.garnevan.aicamera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;

/**
 * The phone's SurfaceView: as on a device its holder has a Surface (Robolectric's has none), and
 * what a decoder shows on it (PhoneVideo) appears in the view's place, under the views drawn above
 * it, as the screen's compositor shows it. As in Robolectric, the window does not report the
 * surface by itself: a test calls Holder.create when the view is on screen.
 */
@Implements(SurfaceView.class)
public class ShadowVideoSurface extends ShadowSurfaceView {
    private final Holder holder = new Holder();
    @RealObject
    private SurfaceView view;

    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Implementation
    protected void dispatchDraw(Canvas canvas) {
        Bitmap picture = PhoneVideo.picture(holder.surface);
        if (picture != null) {
            canvas.drawBitmap(picture, null, new Rect(0, 0, view.getWidth(), view.getHeight()), null);
        }
    }

    @Override
    public FakeSurfaceHolder getFakeSurfaceHolder() {
        return holder;
    }

    public static class Holder extends FakeSurfaceHolder {
        private Surface surface;

        @Override
        public synchronized Surface getSurface() {
            if (surface == null) {
                surface = new Surface(new SurfaceTexture(false));
            }
            return surface;
        }

        /** The surface is there: the callbacks hear it, as the window tells them when the view is shown. */
        public void create() {
            for (Callback c : new ArrayList<>(getCallbacks())) {
                c.surfaceCreated(this);
            }
        }
    }
}
