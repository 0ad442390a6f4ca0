/*
 * Shows live camera video on a SurfaceView and turns touch flings and button calls into pan-tilt
 * commands sent back to the camera. After attachCamera registers the view as a camera listener,
 * frames arrive through one of three callbacks: bitmaps drawn on a locked canvas, bitmaps rendered
 * by EGLUtils, or decoded byte buffers rendered by OpenGLforMediaCodec. Whenever the frame size
 * differs from the last one, the canvas rectangle is reset to the monitor, fitted to the video
 * aspect ratio by adjustRectCanvasSize, and EventBus subscribers are told about the new layout and
 * resolution. Surface callbacks keep the monitor rectangle current and free the GL renderers when
 * the surface is destroyed.
 */
package com.tutk.MyIOTC;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.garnevan.aicamera.eventBusEvent.LiveViewActivityAdjustDisplayLayoutSizeMessageEvent;
import com.garnevan.aicamera.eventBusEvent.LiveViewActivityDisplayMessageEvent;
import com.garnevan.aicamera.eventBusEvent.LiveViewActivityToggleResolutionMessageEvent;
import com.garnevan.aicamera.utils.LogUtils;
import com.tutk.MyIOTC.openGL.EGLUtils;
import com.tutk.MyIOTC.openGL.OpenGLforMediaCodec;

import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;

/**
 * A monitor is region of the screen where the video data is displayed.
 * Monitor is also the basic element.
 *
 */
@SuppressLint("NewApi")
public class MyMonitor extends SurfaceView implements SurfaceHolder.Callback, MyIRegisterIOTCListener,
        View.OnTouchListener, GestureDetector.OnGestureListener {

    private static final float DEFAULT_MAX_ZOOM_SCALE = 2;
    /**
     * Minimum travel in pixels along one axis, between the first and last touch, before onFling
     * sends a pan-tilt command; with FLING_MIN_VELOCITY at zero, any nonzero speed passes.
     */
    private static final int FLING_MIN_DISTANCE = 100;
    private static final int FLING_MIN_VELOCITY = 0;
    /**
     * Milliseconds after a fling before the stop command is sent, so each fling moves the camera
     * for about one and a half seconds.
     */
    private static final int PTZ_DELAY = 1500;
    /**
     * Speed byte placed in every pan-tilt command built in this class.
     */
    private static final int PTZ_SPEED = 8;
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    private int mPinchedMode = 0;
    private PointF mStartPoint = new PointF();
    private PointF mMidPoint = new PointF();
    private PointF mMidPointForCanvas = new PointF();
    private float mOrigDist = 0;
    private float mCurrentScale = 1;
    private float mCurrentMaxScale = DEFAULT_MAX_ZOOM_SCALE;
    public SurfaceHolder mSurHolder = null;

    /**
     * Area the video is drawn into, in view pixels; rebuilt from mRectMonitor on every frame-size
     * change, and its width and height are the target size for all three render paths.
     */
    private Rect mRectCanvas = new Rect();
    /**
     * Whole surface as last reported by surfaceChanged, always with its origin at 0,0.
     */
    private Rect mRectMonitor = new Rect();
    /**
     * Centring margins computed by adjustRectCanvasSize; only the portrait branch moves
     * mRectCanvas itself, so in landscape the margins reach callers only through getCanvasDx and
     * getCanvasDy.
     */
    private int mRectCanvasDx;
    private int mRectCanvasDy;
    /**
     * Width in pixels that landscape layout gives up when the plain centring margin is smaller
     * than this value.
     */
    private int mSafeInsertTop;
    /**
     * Latest bitmap from receiveFrameData; ThreadRender redraws it between incoming frames.
     */
    private Bitmap mLastFrame;
    private Lock mLastFrameLock = new ReentrantLock();
    private ThreadRender mThreadRender;
    private GestureDetector mGestureDetector;
    private MyCamera mCamera;
    private MyCamera ptzCamera;
    private int mAVChannel = -1;
    /**
     * Size of the video currently laid out; zero means no frame yet, so the next frame on any path
     * counts as a size change and triggers a full layout.
     */
    private int mCurVideoWidth = 0;
    private int mCurVideoHeight = 0;
    private boolean mIsFirstChanged = true;
    private long mLastZoomTime;
    /**
     * Canvas rectangle as laid out at the last size change; onFling compares mRectCanvas with it
     * to decide whether the picture is still in its original position.
     */
    private int vLeft;
    private int vTop;
    private int vRight;
    private int vBottom;
    /**
     * Renderers for the two GL paths; each is created on a frame-size change and set back to null
     * by release.
     */
    private EGLUtils eglUtils = null;
    private OpenGLforMediaCodec openGLforMediaCodec = null;

    /**
     * Draws the last frame onto the surface about 30 times a second
     */
    private class ThreadRender extends Thread {
        private Object mWaitObjectForStopThread = new Object();
        private boolean mIsRunningThread = false;

        /**
         * Clearing the flag ends the run loop at its next check, which comes after at most one
         * wait of about 33 ms; deattachCamera joins the thread after calling this.
         */
        public void stopThread() {
            mIsRunningThread = false;
            try {
                mWaitObjectForStopThread.notify();
            } catch (Exception e) {
            }
        }

        public void run() {
            mIsRunningThread = true;
            while (mIsRunningThread) {
                // Recycled bitmaps are skipped, since drawing one throws.
                if (mLastFrame != null && !mLastFrame.isRecycled()) {
                    Canvas c = null;
                    try {
                        // lockCanvas returns null while the surface is not ready; drawing is then
                        // skipped, and unlock runs only for a canvas that was actually locked.
                        c = mSurHolder.lockCanvas();
                        if (c != null) {
                            c.drawBitmap(mLastFrame, null, mRectCanvas, null);
                        }
                    } finally {
                        if (c != null) {
                            mSurHolder.unlockCanvasAndPost(c);
                        }
                    }
                }
                /* Wait about 33 ms for next drawing */
                try {
                    synchronized (mWaitObjectForStopThread) {
                        // 1000 / 30 is integer division, so each pass waits 33 ms, giving roughly
                        // 30 redraws a second.
                        mWaitObjectForStopThread.wait(1000 / 30);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            System.out.println("===ThreadRender exit===");
        }
    }

    public void setMaxZoom(float max) {
        mCurrentMaxScale = max;
    }


    /**
     * Holds the monitor lock so the rectangles are not rebuilt while a synchronized render
     * callback is reading them.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        LogUtils.e("Tutk", "....");
        synchronized (this) {
            mRectMonitor.set(0, 0, width, height);
            mRectCanvas.set(0, 0, width, height);
            if (mIsFirstChanged) {
                mIsFirstChanged = false;
                // Only the first change after construction, or after setIsFirstChanged(true), lays
                // out for 16:9; later changes leave the canvas covering the whole surface until
                // the next frame-size change fits it.
                adjustRectCanvasSize(defaultRatio);
            }
        }
    }


    public void surfaceCreated(SurfaceHolder holder) {
        LogUtils.e("Tutk", "....");
        // Zeroing the stored size makes the next frame on any path look like a size change, so a
        // GL path creates a fresh renderer for the new surface.
        mCurVideoWidth = 0;
        mCurVideoHeight = 0;
    }


    public void surfaceDestroyed(SurfaceHolder holder) {
        LogUtils.e("Tutk", "....");
        // Frees both GL renderers, since their EGL setup was made against the surface that is
        // going away.
        release();
    }

    /**
     * Registering as listener is what makes the camera deliver frames and events to this view; the
     * pan-tilt fields are set to the same camera and channel.
     */
    public void attachCamera(MyCamera camera, int avChannel) {
        mCamera = camera;
        mCamera.registerIOTCListener(this);
        mAVChannel = avChannel;
        ptzCamera = camera;
        ptzChannel = avChannel;
    }


    /**
     * Clears the channels first so that fling and button handlers stop sending, then stops the
     * listener, and finally waits for the render thread to end.
     */
    public void deattachCamera() {
        mAVChannel = -1;
        ptzCamera = null;
        ptzChannel = -1;
        if (mCamera != null) {
            mCamera.unregisterIOTCListener(this);
            mCamera = null;
        }

        if (mThreadRender != null) {
            mThreadRender.stopThread();
            try {
                // Blocks the caller until ThreadRender leaves its loop.
                mThreadRender.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mThreadRender = null;
        }
    }

    /**
     * 设置ischangeTrue
     */
    public void setIsFirstChanged(boolean ischangeTrue) {
        // Passing true makes the next surfaceChanged apply the 16:9 layout again.
        this.mIsFirstChanged = ischangeTrue;
    }

    /**
     * Synchronized on the monitor, like the two GL callbacks, so a renderer is never released in
     * the middle of a render call.
     */
    public synchronized void release() {
        if (eglUtils != null) {
            eglUtils.release();
            eglUtils = null;
        }
        if (openGLforMediaCodec != null) {
            openGLforMediaCodec.release();
            openGLforMediaCodec = null;
        }
    }

    @Override
    public void receiveFrameData(MyCamera camera, int avChannel, Bitmap bmp) {
        LogUtils.d("Tutk", "....");
        // The flag is shared by all three frame callbacks, so the display event is posted once, by
        // whichever frame arrives first.
        if (mIsFirstFrame) {
            mIsFirstFrame = false;
            EventBus.getDefault().post(new LiveViewActivityDisplayMessageEvent());
        }
        mLastFrame = bmp;
        // Frames with zero width or height skip layout but are still drawn into the current
        // canvas.
        if (mLastFrame.getWidth() > 0 && mLastFrame.getHeight() > 0) {
            if (mLastFrame.getWidth() != mCurVideoWidth || mLastFrame.getHeight() != mCurVideoHeight) {
                //init Canvas
                mCurVideoWidth = mLastFrame.getWidth();
                mCurVideoHeight = mLastFrame.getHeight();

                LogUtils.d("mCurVideoWidth=" + mCurVideoWidth);
                LogUtils.d("mCurVideoHeight=" + mCurVideoHeight);

                /* Reset the canvas to the whole monitor */
                mRectCanvas.set(0, 0, mRectMonitor.right, mRectMonitor.bottom);
                // A 1280x720 frame gives exactly defaultRatio and skips fitting, so the canvas
                // stays the full monitor; 640x480 gives 1.333 and is fitted.
                double viewRatio = mCurVideoWidth / (double) mCurVideoHeight;
                if (viewRatio != defaultRatio) {
                    adjustRectCanvasSize(viewRatio);
                }
                vLeft = mRectCanvas.left;
                vTop = mRectCanvas.top;
                vRight = mRectCanvas.right;
                vBottom = mRectCanvas.bottom;
                // A new layout starts unzoomed.
                mCurrentScale = 1;

                // With a canvas from 0,0 to 1920,1080 both midpoints become 960,540.
                parseMidPoint(mMidPoint, vLeft, vTop, vRight, vBottom);
                parseMidPoint(mMidPointForCanvas, vLeft, vTop, vRight, vBottom);
                // Subscribers receive the new video width, for example 1280.
                EventBus.getDefault().post(new LiveViewActivityToggleResolutionMessageEvent(mCurVideoWidth));
                Log.i("Tools", "Change canvas size (" + (mRectCanvas.right - mRectCanvas.left) + ", "
                        + (mRectCanvas.bottom - mRectCanvas.top) + ")");
            }
        }

        Canvas c = null;
        try {
            c = mSurHolder.lockCanvas();
            if (c != null) {
                c.drawBitmap(mLastFrame, null, mRectCanvas, null);
            }
        } finally {
            if (c != null) {
                mSurHolder.unlockCanvasAndPost(c);
            }
        }
    }

    /**
     * Volatile because frames can arrive on a different thread from the one that reads the flag.
     */
    private volatile boolean mIsFirstFrame = true;

    @Override
    public synchronized void receiveFrameAfterGLData(MyCamera camera, int avChannel, Bitmap bm) {
        LogUtils.d("Tutk", "....");
        if (mIsFirstFrame) {
            mIsFirstFrame = false;
            EventBus.getDefault().post(new LiveViewActivityDisplayMessageEvent());
        }


        System.currentTimeMillis();
        if (bm.getWidth() > 0 && bm.getHeight() > 0) {
            if (bm.getWidth() != mCurVideoWidth || bm.getHeight() != mCurVideoHeight) {
                // The previous EGL setup is released before a new one is bound to the same surface
                // holder.
                if (eglUtils != null) {
                    eglUtils.release();
                }

                eglUtils = new EGLUtils();
                eglUtils.initEGL(mSurHolder);
                eglUtils.initShader();

                //init Canvas
                mCurVideoWidth = bm.getWidth();
                mCurVideoHeight = bm.getHeight();

                LogUtils.d("mCurVideoWidth=" + mCurVideoWidth);
                LogUtils.d("mCurVideoHeight=" + mCurVideoHeight);

                /* Reset the canvas to the whole monitor */
                mRectCanvas.set(0, 0, mRectMonitor.right, mRectMonitor.bottom);
                double viewRatio = mCurVideoWidth / (double) mCurVideoHeight;
                if (viewRatio != defaultRatio) {
                    adjustRectCanvasSize(viewRatio);
                }
                vLeft = mRectCanvas.left;
                vTop = mRectCanvas.top;
                vRight = mRectCanvas.right;
                vBottom = mRectCanvas.bottom;
                mCurrentScale = 1;

                parseMidPoint(mMidPoint, vLeft, vTop, vRight, vBottom);
                parseMidPoint(mMidPointForCanvas, vLeft, vTop, vRight, vBottom);
                EventBus.getDefault().post(new LiveViewActivityToggleResolutionMessageEvent(mCurVideoWidth));
                Log.i("Tools", "Change canvas size (" + (mRectCanvas.right - mRectCanvas.left) + ", "
                        + (mRectCanvas.bottom - mRectCanvas.top) + ")");

            }
        }

        if (eglUtils != null) {

            // Only the canvas width and height reach the renderer; any offset held in mRectCanvas
            // or the Dx/Dy margins is not passed.
            eglUtils.render(bm, mRectCanvas.right - mRectCanvas.left, mRectCanvas.bottom - mRectCanvas.top);
        }

        System.currentTimeMillis();
    }

    /**
     * Decoded buffers are laid out by a standard stream size chosen from the decoded width, not by
     * the exact frame size, and rendered with OpenGLforMediaCodec.
     */
    @Override
    public synchronized void receiveFrameFromDecode(MyCamera camera, int avChannel, byte[] frame, int width, int height, int flag,
            int timestamp) {
        LogUtils.d("Tutk", "....");
        if (mIsFirstFrame) {
            mIsFirstFrame = false;
            EventBus.getDefault().post(new LiveViewActivityDisplayMessageEvent());
        }

        int vWidth = 640;
        int vHeight = 360;

        // Map the decoded width to one of the known stream resolutions
        if (width < 1280) {
            vWidth = 640;
            vHeight = 360;
        } else if (width > 640 && width < 1920) {
            vWidth = 1280;
            vHeight = 720;
        } else {
            vWidth = 1920;
            vHeight = 1080;
        }
        // The real decoded size must be positive before the mapped size may trigger a layout; a
        // renderer already in place still draws either way.
        if (width > 0 && height > 0) {
            if (vWidth != mCurVideoWidth || vHeight != mCurVideoHeight) {

                if (openGLforMediaCodec != null) {
                    openGLforMediaCodec.release();
                }
                openGLforMediaCodec = new OpenGLforMediaCodec();
                openGLforMediaCodec.initEGL(mSurHolder);
                openGLforMediaCodec.initShader();
                // The stored size is the mapped one, so getVideoWidth reports 640, 1280 or 1920 on
                // this path.
                mCurVideoWidth = vWidth;
                mCurVideoHeight = vHeight;


                /* Reset the canvas to the whole monitor */
                mRectCanvas.set(0, 0, mRectMonitor.right, mRectMonitor.bottom);

                double viewRatio = mCurVideoWidth / (double) mCurVideoHeight;
                if (viewRatio != defaultRatio) {
                    adjustRectCanvasSize(viewRatio);
                }

                vLeft = mRectCanvas.left;
                vTop = mRectCanvas.top;
                vRight = mRectCanvas.right;
                vBottom = mRectCanvas.bottom;

                mCurrentScale = 1;

                parseMidPoint(mMidPoint, vLeft, vTop, vRight, vBottom);
                parseMidPoint(mMidPointForCanvas, vLeft, vTop, vRight, vBottom);
                EventBus.getDefault().post(new LiveViewActivityToggleResolutionMessageEvent(mCurVideoWidth));

                Log.i("Tools", "Change canvas size (" + (mRectCanvas.right - mRectCanvas.left) + ", " +
                        (mRectCanvas.bottom - mRectCanvas.top) + ")");
            }
        }

        if (openGLforMediaCodec != null) {
            // The actual decoded width and height go to the renderer along with the canvas size,
            // flag and timestamp.
            openGLforMediaCodec.render(frame, mRectCanvas.right - mRectCanvas.left,
                    mRectCanvas.bottom - mRectCanvas.top, width, height, flag, timestamp);
        }
    }

    /**
     * 调整矩形 canvas 大小
     */
    private void adjustRectCanvasSize(double viewRatio) {
        // Fits the video ratio into mRectMonitor and tells subscribers, via the two flags, which
        // orientation layouts to override; in landscape mRectCanvas keeps left and top at 0 and
        // the centring is stored in the Dx/Dy margins.
        boolean overridePortrait = true;
        boolean overrideLandscape = false;
        if ((mRectMonitor.bottom - mRectMonitor.top) < (mRectMonitor.right - mRectMonitor.left)) {
            //landscape
            mRectCanvas.right = (int) (mRectMonitor.bottom * viewRatio);
            if (mRectCanvas.right <= mRectMonitor.right) {
                mRectCanvasDy = 0;
                mRectCanvasDx = (mRectMonitor.right - mRectCanvas.right) / 2;
                // With an inset of 400 and the 333 margin above, the usable width is 1600; 1333
                // still fits, so Dx becomes (1600 - 1333) / 2 = 133.
                if (mRectCanvasDx < mSafeInsertTop) {
                    int oriScrW = mRectMonitor.width() - mSafeInsertTop;
                    if (mRectCanvas.right <= oriScrW) {
                        mRectCanvasDx = (oriScrW - mRectCanvas.right) / 2;
                        overrideLandscape = true;
                    } else {
                        // The video is too wide for the usable width, so the height is shrunk to
                        // the ratio and centred vertically instead.
                        mRectCanvas.bottom = (int) (oriScrW / viewRatio);
                        if (mRectCanvas.bottom <= mRectMonitor.bottom) {
                            mRectCanvas.right = oriScrW;
                            mRectCanvasDy = (mRectMonitor.bottom - mRectCanvas.bottom) / 2;
                            mRectCanvasDx = 0;
                        } else {
                            mRectCanvasDx = 0;
                            mRectCanvas.bottom = mRectMonitor.bottom;
                            overrideLandscape = true;
                        }
                    }
                } else {
                    // The plain margin is at least the inset, so the portrait override is turned
                    // off.
                    overridePortrait = false;
                    overrideLandscape = true;
                }
            } else {
                // Width-limited case: a 1920x1000 monitor with ratio 2.0 gives width 2000, which
                // is too wide, so with no inset the canvas becomes 1920x960 and Dy is 20.
                int oriScrW = mRectMonitor.width() - mSafeInsertTop;
                mRectCanvas.bottom = (int) (oriScrW / viewRatio); /* Reduce the bottom size of canvas to fit with ratio */
                mRectCanvas.right = oriScrW; /* Make the width of canvas the usable width of view */
                mRectCanvasDy = (mRectMonitor.bottom - mRectCanvas.bottom) / 2;
                mRectCanvasDx = 0;
            }
            LogUtils.i("mRectCanvas.right=" + mRectCanvas.right);
            LogUtils.i("mRectCanvas.bottom=" + mRectCanvas.bottom);
        } else {
            //portrait
            LogUtils.i("Portrait layout");
            overrideLandscape = true;
            // For a 1080x1920 monitor at 16:9 the height becomes 607, and the offset of (1920 -
            // 607) / 2 = 656 moves the canvas to rows 656 through 1263.
            mRectCanvas.bottom = (int) (mRectMonitor.right / viewRatio); /* Reduce the bottom size of canvas to fit with ratio */
            mRectCanvas.offset(0, (mRectMonitor.bottom - mRectCanvas.bottom) / 2);
        }
        // Posted on every call, including the one from surfaceChanged before any frame has
        // arrived.
        EventBus.getDefault().post(new LiveViewActivityAdjustDisplayLayoutSizeMessageEvent(overridePortrait, overrideLandscape));
    }

    @SuppressLint("NewApi")
    public boolean onTouch(View v, MotionEvent event) {

        // The gesture detector sees every event first; the view's own handling still runs, and the
        // event counts as consumed if either handles it.
        boolean handled = mGestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event) || handled;
    }

    public boolean onDown(MotionEvent e) {
        // Returning true marks the down event as handled, so onTouch consumes it and the later
        // moves that make up a fling keep arriving.
        return true;
    }

    public void onShowPress(MotionEvent e) {
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }


    /**
     * Maps a fling to a pan-tilt start command on the attached channel and always returns false.
     */
    public boolean onFling(MotionEvent e1, MotionEvent e2, final float velocityX, final float velocityY) {
        // only handle flings while the canvas is at its original position
        if (mRectCanvas.left != vLeft || mRectCanvas.top != vTop || mRectCanvas.right != vRight
                || mRectCanvas.bottom != vBottom) {
            return false;
        }

        System.out.println("velocityX: " + Math.abs(velocityX) + ", velocityY: " + Math.abs(velocityY));
        // A finger moving from x 500 to x 350 travels 150 pixels, more than 100, and sends control
        // byte 6; checks run in order, so horizontal travel wins over vertical.
        if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
            // Fling left
            if (mCamera != null && mAVChannel >= 0) {
                mCamera.sendIOCtrl(mAVChannel, 4097,
                        SMsgAVIoctrlPtzCmd.parseContent((byte) 6, (byte) PTZ_SPEED, (byte) (0), (byte) 0, (byte) 0,
                                (byte) 0));
            }
        } else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
            if (mCamera != null && mAVChannel >= 0) {
                mCamera.sendIOCtrl(mAVChannel, 4097,
                        SMsgAVIoctrlPtzCmd.parseContent((byte) 3, (byte) PTZ_SPEED, (byte) (0), (byte) 0, (byte) 0,
                                (byte) 0));
            }
        } else if (e1.getY() - e2.getY() > FLING_MIN_DISTANCE && Math.abs(velocityY) > FLING_MIN_VELOCITY) {
            // Fling up
            if (mCamera != null && mAVChannel >= 0) {
                mCamera.sendIOCtrl(mAVChannel, 4097,
                        SMsgAVIoctrlPtzCmd.parseContent((byte) 2, (byte) PTZ_SPEED, (byte) (0), (byte) 0, (byte) 0,
                                (byte) 0));
            }
        } else if (e2.getY() - e1.getY() > FLING_MIN_DISTANCE && Math.abs(velocityY) > FLING_MIN_VELOCITY) {
            // Fling down
            if (mCamera != null && mAVChannel >= 0) {
                mCamera.sendIOCtrl(mAVChannel, 4097,
                        SMsgAVIoctrlPtzCmd.parseContent((byte) 1, (byte) PTZ_SPEED, (byte) (0), (byte) 0, (byte) 0,
                                (byte) 0));
            }
        }
        // Stop the PTZ movement after a delay
        new Handler().postDelayed(new Runnable() {

            public void run() {
                if (mCamera != null && mAVChannel >= 0) {
                    mCamera.sendIOCtrl(mAVChannel, 4097,
                            SMsgAVIoctrlPtzCmd.parseContent((byte) 0, (byte) PTZ_SPEED, (byte) (0), (byte) 0, (byte) 0,
                                    (byte) 0));
                }
            }
        }, PTZ_DELAY);
        return false;
    }

    /**
     * Get the distance between the first two touch points
     */
    @SuppressLint("FloatMath")
    private float spacing(MotionEvent event) {
        // The event must carry at least two pointers.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Set the point to the centre of the given rectangle
     */
    private void parseMidPoint(PointF point, float leftX, float topY, float rightX, float bottomY) {
        // Midpoint of the box, e.g. 0,0 to 1920,1080 gives 960,540.
        point.set((leftX + rightX) / 2, (topY + bottomY) / 2);
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Scrolls are consumed but have no effect.
        return true;
    }

    private Rect rect = new Rect();
    private Rect screenRect = new Rect();
    private int screenWidth = 0;
    private int screenHeight = 0;
    private int defaultScreenWidth = 0;
    private int defaultScreenHeight = 0;
    /**
     * Set and cleared together with ptzCamera; the button methods only check that it is not
     * negative and always send on channel 0.
     */
    private int ptzChannel = -1;
    /**
     * Third byte of every button-driven pan-tilt command.
     */
    int ptzLevel = 100;

    /**
     * Synchronized wrapper so listeners can be added and removed from any thread.
     */
    private List<MRegisterMonitiorListener> monitorListeners = Collections
            .synchronizedList(new Vector<MRegisterMonitiorListener>());

    /**
     * 云台控制 下
     */
    public void TurnToDownOn() {
        // Starts moving the camera and keeps going until PtzStop is called; nothing is sent when
        // no camera is attached.
        if (ptzCamera != null && ptzChannel >= 0) {
            ptzCamera.sendIOCtrl(0, 4097,
                    MyAVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte) 2, (byte) PTZ_SPEED, (byte) ptzLevel,
                            (byte) 0x00, (byte) 0x00, (byte) 0x00));
        }
    }

    /**
     * 云台控制停止
     */
    public void PtzStop() {
        // Control byte 0 is also what onFling sends after its delay.
        if (ptzCamera != null && ptzChannel >= 0) {
            ptzCamera.sendIOCtrl(0, 4097,
                    MyAVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte) 0, (byte) PTZ_SPEED, (byte) ptzLevel,
                            (byte) 0x00, (byte) 0x00, (byte) 0x00));
        }
    }

    /**
     * Register the monitor
     **/
    public boolean registerMonitor(MRegisterMonitiorListener listener) {
        // Duplicates are refused and reported with false.
        if (!monitorListeners.contains(listener)) {
            monitorListeners.add(listener);
            return true;
        }
        return false;
    }

    /**
     * Unregister the monitor
     **/
    public boolean unregisterMonitor(MRegisterMonitiorListener listener) {
        // Returns false when the listener was never registered.
        if (monitorListeners.contains(listener)) {
            monitorListeners.remove(listener);
            return true;
        }
        return false;
    }

    /**
     * Set screen parameters
     **/
    public void setScreenSize(int width, int height) {
        screenHeight = height;
        screenWidth = width;
        // A zero width or height falls back to the default fields.
        if (screenWidth == 0) screenWidth = defaultScreenWidth;
        if (screenHeight == 0) screenHeight = defaultScreenHeight;
        rect.set(0, 0, screenWidth, screenHeight);
        screenRect.set(0, 0, screenWidth, screenHeight);
        Log.i("Tools", "setScreenSize w[" + screenWidth + "] h[" + screenHeight + "]");
    }


    public void TurnToLeftOn() {
        // Control byte 3, same parameters as the other button commands.
        if (ptzCamera != null && ptzChannel >= 0) {
            ptzCamera.sendIOCtrl(0, 4097,
                    MyAVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte) 3, (byte) PTZ_SPEED, (byte) ptzLevel,
                            (byte) 0x00, (byte) 0x00, (byte) 0x00));
        }
    }

    public void TurnToRightOn() {
        // Control byte 6, same parameters as the other button commands.
        if (ptzCamera != null && ptzChannel >= 0) {
            ptzCamera.sendIOCtrl(0, 4097,
                    MyAVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte) 6, (byte) PTZ_SPEED, (byte) ptzLevel,
                            (byte) 0x00, (byte) 0x00, (byte) 0x00));
        }
    }

    public void TurnToUpOn() {
        // Control byte 1, same parameters as the other button commands.
        if (ptzCamera != null && ptzChannel >= 0) {
            ptzCamera.sendIOCtrl(0, 4097,
                    MyAVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte) 1, (byte) PTZ_SPEED, (byte) ptzLevel,
                            (byte) 0x00, (byte) 0x00, (byte) 0x00));
        }
    }

    @Override
    public void receiveIOCtrlData(MyCamera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {

    }

    @Override
    public void receiveSessionInfo(MyCamera camera, int resultCode) {

    }

    @Override
    public void receiveChannelInfo(MyCamera camera, int avChannel, int resultCode) {
    }

    @Override
    public void receiveFrameInfo(MyCamera camera, int avChannel, long bitRate, int frameRate, int onlineNm,
            int frameCount, int incompleteFrameCount) {

    }

    @Override
    public void receiveExtraInfo(MyCamera camera, int extraInfoType, int p1, int p2, int p3) {

    }

    public static class SMsgAVIoctrlPtzCmd {
        byte[] data = new byte[2];

        /**
         * Packs the six arguments into bytes 0 through 5 of a new 8-byte array and leaves the last
         * two bytes zero; each call returns a new array.
         */
        public static byte[] parseContent(byte control, byte speed, byte point, byte limit, byte aux, byte channel) {
            byte[] result = new byte[8];
            result[0] = control;
            result[1] = speed;
            result[2] = point;
            result[3] = limit;
            result[4] = aux;
            result[5] = channel;
            result[6] = 0;
            result[7] = 0;
            return result;
        }
    }

    public int getCanvasWidth() {
        // In landscape this is the fitted width and left stays 0; the horizontal margin comes from
        // getCanvasDx.
        return mRectCanvas.right - mRectCanvas.left;
    }

    public int getCanvasHeight() {
        return mRectCanvas.bottom - mRectCanvas.top;
    }

    public int getCanvasDx() {
        // Zero in the portrait branch, and before any layout has run.
        return mRectCanvasDx;
    }

    public int getCanvasDy() {
        return mRectCanvasDy;
    }

    private boolean isLandscape() {
        // Uses the same test as adjustRectCanvasSize: a square monitor counts as portrait.
        return (mRectMonitor.bottom - mRectMonitor.top) < (mRectMonitor.right - mRectMonitor.left);
    }

    public void setSafeInsertTop(int value) {
        // Takes effect at the next layout, meaning the next frame-size change or a first
        // surfaceChanged.
        mSafeInsertTop = value;
    }

    /**
     * Wires the view as its own surface callback, gesture listener and touch listener, so the
     * layout and gesture methods need no further setup.
     */
    public MyMonitor(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurHolder = getHolder();
        mSurHolder.addCallback(this);
        mGestureDetector = new GestureDetector(this);
        setOnTouchListener(this);
    }

    /**
     * 16:9 as a double; frames whose ratio equals it exactly keep the full-monitor canvas.
     */
    public static final double defaultRatio = 1.7777777777777777;

    /**
     * 获取当前视频的宽
     */
    public int getVideoWidth() {
        // Zero until a frame has been laid out, and again after a new surface is created.
        return mCurVideoWidth;
    }

    /**
     * 获取当前视频的高
     */
    public int getVideoHeight() {
        return mCurVideoHeight;
    }

}
