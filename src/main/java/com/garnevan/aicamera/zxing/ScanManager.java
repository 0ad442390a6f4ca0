/*
 * onResume starts a decode HandlerThread and the scan-line animation, then opens the camera at
 * once if the surface exists or waits for surfaceCreated; onPause undoes each step. Frames are
 * requested one at a time: every preview frame is posted to the decode thread, a failed decode
 * posts requestFrame back to the main thread, and a successful one clears scanning so that no
 * further frame is requested. The volatile scanning flag is the state the main and decode threads
 * share.
 */
package com.garnevan.aicamera.zxing;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * QR scanning for ScanActivity: shows the back camera's preview on the SurfaceView, moves the scan
 * line inside the crop frame and decodes preview frames with ZXing on a worker thread. The first
 * code found goes to ScanListener.scanResult (main thread) and scanning pauses until reScan();
 * a camera that cannot be opened goes to scanError with a message starting "相机".
 */
public class ScanManager implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private final Activity activity;
    private final SurfaceView surfaceView;
    private final RelativeLayout cropView;
    private final ImageView scanLine;
    private final int scanMode;
    private final ScanListener listener;
    /**
     * The single reader is used only from the decode thread, which runs its posted tasks one after
     * another.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private Camera camera;
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed; onResume uses it to choose between
     * opening the camera now and waiting for the callback.
     */
    private boolean hasSurface;
    private volatile boolean scanning;

    public ScanManager(Activity activity, SurfaceView surfaceView, LinearLayout scanContainer, RelativeLayout cropView,
                       ImageView scanLine, int scanMode, ScanListener listener) {
        this.activity = activity;
        this.surfaceView = surfaceView;
        this.cropView = cropView;
        this.scanLine = scanLine;
        this.scanMode = scanMode;
        this.listener = listener;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Limiting the hints to QR with TRY_HARDER spends more time per frame on the one format
        // this scanner expects.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
    }

    public void onResume() {
        decodeThread = new HandlerThread("ScanDecode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        // The line moves from the top of its parent to 90% of its height over 3 s and repeats
        // without end.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0.9f);
        animation.setDuration(3000);
        animation.setRepeatCount(Animation.INFINITE);
        scanLine.startAnimation(animation);
        if (hasSurface) {
            openCamera(surfaceView.getHolder());
        } else {
            surfaceView.getHolder().addCallback(this);
        }
    }

    public void onPause() {
        scanning = false;
        scanLine.clearAnimation();
        closeCamera();
        // With no surface, the callback registered in onResume is removed, so a later
        // surfaceCreated cannot open the camera while paused.
        if (!hasSurface) {
            surfaceView.getHolder().removeCallback(this);
        }
        if (decodeThread != null) {
            // quitSafely lets tasks already posted run before the thread ends; no new ones arrive
            // because scanning is already false.
            decodeThread.quitSafely();
            decodeThread = null;
        }
    }

    /** Scans again after a result. */
    public void reScan() {
        // The flag must be set first, because requestFrame does nothing while it is false.
        scanning = true;
        requestFrame();
    }

    private void openCamera(SurfaceHolder holder) {
        if (camera != null) {
            return;
        }
        try {
            // Camera.open() opens the first back-facing camera and returns null when there is
            // none, which is sent to the error branch below.
            camera = Camera.open();
            if (camera == null) {
                throw new RuntimeException("no back camera");
            }
            // This rotates only the on-screen preview for a portrait layout; the bytes passed to
            // onPreviewFrame keep the sensor's orientation.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            Camera.Parameters parameters = camera.getParameters();
            // Continuous-picture focus is set only when the camera lists it; otherwise the default
            // focus mode stays.
            if (parameters.getSupportedFocusModes() != null
                    && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            camera.startPreview();
            // The first frame is requested only once the preview is running.
            reScan();
        } catch (Exception e) {
            // A half-opened camera is released before the error is reported, so a later onResume
            // can open it again.
            closeCamera();
            listener.scanError(new Exception("相机打开出错，请检查是否已允许使用相机", e));
        }
    }

    private void closeCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void requestFrame() {
        if (camera != null && scanning) {
            // A one-shot callback delivers a single frame, so each decode attempt has to ask for
            // the next one.
            camera.setOneShotPreviewCallback(this);
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        // Frames that arrive after a result or after onPause are dropped here.
        if (!scanning || decodeHandler == null || data == null) {
            return;
        }
        // The preview size is read while the camera is open and captured for the decode task.
        final Camera.Size size = cam.getParameters().getPreviewSize();
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                decode(data, size.width, size.height);
            }
        });
    }

    private void decode(byte[] data, int width, int height) {
        final Result result;
        try {
            // The source covers the whole frame and reads its first width x height bytes, the
            // luminance plane of the preview data.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException | IllegalArgumentException e) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    requestFrame();
                }
            });
            return;
        } finally {
            // The reader's state is reset after every frame, on the success path and on the
            // failure path alike.
            reader.reset();
        }
        // Cleared on the decode thread before the result is posted, so no further frame is
        // requested until reScan.
        scanning = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The bundle carries the scan mode and the crop frame's size, read now on the main
                // thread.
                Bundle bundle = new Bundle();
                bundle.putInt("scanMode", scanMode);
                bundle.putInt("cropWidth", cropView.getWidth());
                bundle.putInt("cropHeight", cropView.getHeight());
                listener.scanResult(result, bundle);
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Only the first surfaceCreated opens the camera until surfaceDestroyed clears the flag.
        if (!hasSurface) {
            hasSurface = true;
            openCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }
}
