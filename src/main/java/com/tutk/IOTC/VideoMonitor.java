/*
 * TextureView that displays video from one Camera channel and keeps the lifecycle of its Surface
 * and decoders in step with it. On the hardware path, frames are queued in mFrmList and drained by
 * a MediaDecodeThread into a MediaDecoder. On the software path, an FFmpeg instance renders into a
 * Surface built from this view's texture. Camera binding needs both an available surface and an
 * attached camera. On the hardware path it happens in whichever of onSurfaceTextureAvailable or
 * TK_attachCamera runs second. Surface destruction clears the flags and stops display. The view
 * also paces snapshot callbacks, saves JPEG frames and installs a TouchZoomListener for zoom.
 */
package com.tutk.IOTC;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.tutk.IOTC.camera.InterfaceCtrl;
import com.tutk.ffmpeg.FFmpeg;
import com.tutk.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.LinkedList;

/**
 *
 * 解码显示媒体数据
 * 通过 attachCamera 将 Camera 类和 VideoMonitor 关联，
 * 监听解码数据的回调
 */
public class VideoMonitor extends TextureView {
    private final String tag = "VideoMonitor";
    private Context context;
    /** 通道号 */
    int avChannel = -1;
    /** 相机*/
    Camera camera;
    /** 计数器*/
    private int counter = 0;
    /** 视频宽度*/
    private int videoWidth = 0;
    /** 视频高度*/
    private int videoHeight = 0;
    /**
     * Plane buffers that TK_displayYUV420pData reallocates for each frame it renders.
     */
    private byte[] yPlane;
    private byte[] uPlane;
    private byte[] vPlane;
    /** 画面状态：停止动画：正在解码：surfaceDestroyed 重绘*/
    boolean stopped = false, startDecode = false, surfaceDestroyed = false;
    /** 是否运行软解*/
    boolean runSoftwareDecode = false;
    /** 支持ptz功能：默认为支持*/
    private boolean ptz = true;
    /** 视频解码帧*/
    public volatile LinkedList<AVFrame> mFrmList = new LinkedList<AVFrame>();
    /** 视频编码格式*/
    private final String mimeAvc = "video/avc";
    private final String mimeMp4v = "video/mp4v-es";
    private final String mimeHevc = "video/hevc";
    private final String mimeMjpeg = "video/mjpeg";
    private final String mimeVp8 = "video/x-vnd.on2.vp8";
    private final String mimeVp9 = "video/x-vnd.on2.vp9";
    String mimeType = mimeAvc;
    /** 视频硬解*/
    private MediaDecoder decoder = null;
    /** 提供完成监听和错误--回调*/
    private InterfaceCtrl.OnDecodeListener decodeListener = null;
    /** 简单的监听控制*/
    private InterfaceCtrl.SimpleMonitorListener monitorListener = null;
    /**触摸监听-通过GestureDetector进行放大缩小*/
    private TouchZoomListener touchListener = null;
    /** 子线程*/
    private MediaDecodeThread decodeThread = null;
    /** 视频软解*/
    private FFmpeg ffmpegDecoder = null;
    /** 视频软解OnDisplayYuvListener*/
    private InterfaceCtrl.OnDisplayYuvListener displayYuvListener = null;
    /** 视频编码（软）*/
    private FFmpeg ffmpegEncoder = null;
    /** 视频编码监听*/
    private FFmpeg.OnEncodeListener encodeListener = new FFmpeg.OnEncodeListener() {
        @Override
        public void onEncodeFinished(int result, String tip) {
            if(0 == result) {
                LogUtils.I(tag, " 编码成功, path = " + tip);
            } else {
                LogUtils.E(tag, " 编码失败, tip = " + tip);
            }
        }
    };
    /**
     * Bound to the constructing thread. The snapshot pacing runnable uses it, and surface
     * destruction clears it.
     */
    private Handler handler = new Handler();

    private SurfaceTextureListener surfaceTextureListener
            = new SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture,int width, int height) {
            LogUtils.I(tag,"TextureView- 1 onSurfaceTextureAvailable - width" + width + "height"  + height);
            // Set first, so that a later TK_attachCamera sees the surface as ready.
            viewAvailable = true;
            /** 软解*/
            if(isRunSoftwareDecode()) {
                // The FFmpeg decoder is created only once, but it gets a fresh Surface each time
                // the texture becomes available.
                if(null == ffmpegDecoder) {
                    ffmpegDecoder = new FFmpeg();
                    /** 初始化视频解码器*/
                    ffmpegDecoder.initDecodeVideo(0);
                }
                Surface surf = new Surface(getSurfaceTexture());
                /** 设置 Output Surface*/
                ffmpegDecoder.setSurface(surf);
                // The previous Surface is released only after its replacement is in place.
                if(null != surface) {
                    surface.release();
                }
                surface = surf;
            } else {
                if(null != surface) {
                    surface.release();
                }
                // The hardware decoder picks up this Surface when initMediaDecode runs.
                surface = new Surface(surfaceTexture);
                /**  绑定已连接上的camera的channel（TextureView）*/
                if(cameraAttached) {
                    camera.bindVideoMonitor(VideoMonitor.this, avChannel);
                    LogUtils.I(tag,"1 - 设置TextureView");
                    // When the camera has YUV listeners, the view is bound but flagged stopped,
                    // matching TK_attachCameraWithYUV.
                    if(null != camera.getDecoderYuvListeners() && camera.getDecoderYuvListeners().size() > 0) {
                        LogUtils.I(tag,"1 - Camera BIND, 但不播放");
                        stopped = true;
                    }
                }
            }
            // Each new surface clears startDecode, so saveImage refuses until startDecode is set
            // true again.
            setStartDecode(false);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture,int width, int height) {
            LogUtils.I(tag,"TextureView onSurfaceTextureSizeChanged - width" + width + "height"  + height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            LogUtils.I(tag,"TextureView onSurfaceTextureDestroyed");
            viewAvailable = false;
            // Clearing cameraAttached means the camera must be attached again before the next
            // surface binds it.
            cameraAttached = false;
            surfaceDestroyed = true;
            // Drops every pending runnable on this handler, including the self-rescheduling
            // snapshot runnable.
            handler.removeCallbacksAndMessages(null);
            setStartDecode(false);
            stopDisplay();

            // Returning false means the framework does not release the SurfaceTexture itself.
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        }
    };

    Surface surface;
    boolean cameraAttached = false;
    boolean viewAvailable = false;
    private InterfaceCtrl.OnDecoderYuvListener decoderYuvListener = null;
    /** 硬件快照监听*/
    private IHardSnapshot hardSnapshot = new IHardSnapshot() {
        @Override
        public void callBackGetSnapshot(byte[] yuvData, int dataLength) {
            // A callback arriving more than postDelayMillis after the last reset resets the
            // counters, cancels pending runs and starts a new self-rescheduling runnable.
            long currentTime = System.currentTimeMillis();
            long deltaTime = currentTime - lastFrameTime;
            if(deltaTime > postDelayMillis) {
                lastFrameTime = currentTime;
                snapshotCount = 0;
                snapshotIndex = 0;
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The next delay is 2000 ms plus half the callbacks counted since the last
                        // run, capped at 500 ms. For example, 30 callbacks give 2000 + 15 = 2015
                        // ms.
                        int deltaTime = snapshotCount / 2;
                        deltaTime = Math.min(postDelayMillis / 4, Math.max(0,deltaTime));
                        long time = postDelayMillis;
                        time += deltaTime;
                        handler.postDelayed(this, time);
                        snapshotCount = 0;
                        ++snapshotIndex;
                        // The listener is asked for a snapshot on at most six runs after each
                        // reset; later runs only reschedule.
                        if(snapshotIndex <= 6) {
                            if(null != monitorListener) {
                                monitorListener.callBackSetSnapshot();
                            }
                        }
                    }
                }, postDelayMillis);
            }
            // Every callback is counted, including the one that triggered a reset.
            ++snapshotCount;
        }
    };
    /**
     * Holds the time of the last reset in hardSnapshot, not of every callback.
     */
    long lastFrameTime = 0;
    /** 快照：时间叠加（尽量采集快照）*/
    int snapshotCount = 0;
    /** 快照序号*/
    int snapshotIndex = 0;
    /** 延迟时间(ms)*/
    private final int postDelayMillis = 2000;
    boolean decoding = false;

    private InterfaceCtrl.SimpleIRegisterIOTCListener iotcListener = new InterfaceCtrl.SimpleIRegisterIOTCListener() {
        @Override
        public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
            // Each channel-info event forwards the current PTZ flag to the monitor listener.
            if(null != getSimpleMonitorListener()) {
                getSimpleMonitorListener().exPTZ(ptz);
            }
        }
    };

    /**
     * Load View data.
     */
    public VideoMonitor(Context context) {
        super(context);
        init(context);
    }

    /**
     * Registers the saved JPEG by file path in the external images collection. Nothing happens if
     * context is null.
     */
    private void insertIntoMediaStore(String path) {
        if(null == context) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA,path);
        values.put(MediaStore.Images.Media.MIME_TYPE,"image/jpeg");
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values);
    }

    public VideoMonitor(Context context,AttributeSet atts) {
        super(context,atts);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // The touch listener reads getPTZ and getSimpleMonitorListener back from this view.
        touchListener = new TouchZoomListener(context, VideoMonitor.this);
        /** 该监听器是视频的放大/缩小*/
        VideoMonitor.this.setOnTouchListener(touchListener);
        VideoMonitor.this.setSurfaceTextureListener(surfaceTextureListener);
        // One MediaDecoder per view, reused across each initMediaDecode and stopDecoding cycle.
        decoder = new MediaDecoder();
    }

    public void setPTZ(boolean ptz) {
        this.ptz = ptz;
    }

    /**
     * TK_attachCamera
     * Attach a Camera to render into this view
     */
    public void TK_attachCamera(Camera camera, int channel) {
        // Stores the channel and camera, then registers the channel-info listener and the snapshot
        // hook for that channel.
        this.avChannel = channel;

        this.camera = camera;
        this.camera.TK_registerIOTCListener(iotcListener);
        this.camera.setHardSnapshot(hardSnapshot, avChannel);

        cameraAttached = true;
        LogUtils.I(tag,"2 - isViewAvailable = " + viewAvailable + ", isAttachCamera = " + cameraAttached + ", mCamera = " + this.camera);

        // If the surface is not ready yet, onSurfaceTextureAvailable performs this bind later.
        if(viewAvailable && cameraAttached) {
            this.camera.bindVideoMonitor(VideoMonitor.this, channel);
            LogUtils.I(tag,"2 - 设置TextureView");
        }

        if(null != touchListener) {
            touchListener.setCamera(this.camera, avChannel);
        }

        if(null != decodeThread) {
            decodeThread.updateChannelSize();
        }
    }

    public void TK_attachCameraWithYUV(Camera camera, int channel) {
        if(null != camera) {
            // Only the last listener in the list is kept. An empty list leaves decoderYuvListener
            // unchanged, which is null initially.
            for(int i = 0; i < camera.getDecoderYuvListeners().size(); i++) {
                decoderYuvListener = camera.getDecoderYuvListeners().get(i);
                LogUtils.I(tag,"---[TK_attachCameraWithYUV]-onDecoderYuvListener---"+decoderYuvListener);
            }
            if(null != decoderYuvListener) {
                // The YUV mode binds whether or not the surface is available. It does not set
                // cameraAttached or install the snapshot hook.
                stopped = true;
                this.avChannel = channel;
                this.camera= camera;
                this.camera.TK_registerIOTCListener(iotcListener);

                camera.bindVideoMonitor(VideoMonitor.this, channel);
                LogUtils.I(tag,"3 - 设置TextureView");
            } else {
                LogUtils.E(tag,"3 - 设置TextureView失败, onDecoderYuvListener null");
            }
        } else {
            LogUtils.E(tag,"3 - 设置TextureView失败, camera null");
        }

    }

    public void TK_deattachCamera() {
        // avChannel is set to -1 after unbindVideoMonitor, so the unbind call receives the
        // previous channel.
        if(camera != null) {
            camera.TK_unregisterIOTCListener(iotcListener);
            camera.unbindVideoMonitor(avChannel);
        }

        avChannel = -1;

		// Runs even without a camera; stopDecoding handles a missing thread.
		stopDecoding();
    }

    /**
     * Expects planar YUV 4:2:0 laid out as Y, then U, then V. For 640x480 that is Y = 307200 bytes
     * and U = V = 76800 bytes, 460800 in total.
     */
    public void TK_displayYUV420pData(byte[] rawData,  int width, int height) {
        if(null == rawData || width <= 0 || height <= 0) {
            return;
        }
        LogUtils.I(tag,"---渲染YUV数据---");

        // The first call only creates the renderer and its Surface and draws nothing; rendering
        // starts with the next call.
        if(null == ffmpegDecoder) {
            ffmpegDecoder = new FFmpeg();
            /** 初始化视频解码器*/
            ffmpegDecoder.initDecodeVideo(0);
            Surface surf = new Surface(getSurfaceTexture());
            /** 设置 Output Surface*/
            ffmpegDecoder.setSurface(surf);
        } else {
            if(null == rawData || width <= 0|| height <= 0) {
                return;
            }
            int ySize = width * height;
            int uvSize = ySize / 4;

            // 复制Y分量
            yPlane = new byte[ySize];
            System.arraycopy(rawData, 0, yPlane, 0, ySize);

            // 复制U分量
            uPlane = new byte[uvSize];
            System.arraycopy(rawData, ySize, uPlane, 0, uvSize);

            // 复制V分量
            vPlane = new byte[uvSize];
            System.arraycopy(rawData, ySize + uvSize, vPlane, 0, uvSize);
            if(null != yPlane && null != uPlane && null != vPlane) {
                if(null != ffmpegDecoder) {
                    ffmpegDecoder.renderFrame(yPlane, uPlane, vPlane, width, height, false);
                }
            }
        }
    }

    public void TK_setMonitorListener(InterfaceCtrl.SimpleMonitorListener listener) {
        monitorListener = listener;
    }

    /** 缩放级别重置*/
    public void scaleReset (){
        if (touchListener != null)
            touchListener.resetTransform();
    }

    final synchronized void initMediaDecode() {
        // After the surface is destroyed, no decoder starts until surfaceDestroyed is cleared
        // through setSurfaceDestroyed.
        if(isSurfaceDestroyed()) {
            return;
        }

        LogUtils.I(tag,"[mediaDecodeInit]");
        InterfaceCtrl.OnDecoderRgbListener onDecoderRgbListener = null;
        InterfaceCtrl.OnDecoderYuvListener  onDecoderYuvListener = null;
        if(null != camera){
            // As in TK_attachCameraWithYUV, each loop keeps the last registered listener.
            for(int i=0; i<camera.getDecoderYuvListeners().size(); i++) {
                onDecoderYuvListener = camera.getDecoderYuvListeners().get(i);
                LogUtils.I(tag,"---硬解 onDecoderYuvListener---"+onDecoderYuvListener);
            }

        }
        if(null != camera) {
            for(int i=0; i<camera.getDecoderRgbListeners().size(); i++) {
                onDecoderRgbListener = camera.getDecoderRgbListeners().get(i);
                LogUtils.I(tag,"---硬解 onDecoderRgbListener---"+onDecoderRgbListener);
            }
        }
        // If both kinds of listener exist, the RGB output wins over the YUV output.
        if(null != onDecoderRgbListener) {
            /** RGB 回调*/
            decoder.init(mimeType, surface, false, true, VideoMonitor.this);
        } else if(null != onDecoderYuvListener) {
            /** YUV 回调.返回YUV*/
            decoder.init(mimeType, surface, true, false, VideoMonitor.this);
        } else {
            /** 此时逻辑为显示在相应的TextureView中*/
            decoder.init(mimeType, surface, false, false, VideoMonitor.this);
        }

        if(null != mFrmList) {
            // Clearing the queue before the new thread starts keeps it from decoding frames left
            // from an earlier session.
            mFrmList.clear();
        }
        decodeThread = new MediaDecodeThread(VideoMonitor.this, decoder);
        decodeThread.start();

        runSoftwareDecode = false;
    }

    /**
     * Synchronized on the view, the same lock that initMediaDecode and stopDecoding hold. Returns
     * null when the queue is empty rather than blocking.
     */
    protected synchronized AVFrame dequeueFrame() {
        if (mFrmList.size() == 0)
            return null;
        else
            return mFrmList.removeFirst();
    }

    protected synchronized void enqueueFrame(AVFrame pFrm) {
        mFrmList.addLast(pFrm);
    }

    protected synchronized void stopDecoding() {
        if (decodeThread != null) {
            // The thread is signalled and given at most 500 ms to finish. The reference is dropped
            // even if the thread is still running.
            decodeThread.stopDecoding();
            try {
                decodeThread.join(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            decodeThread = null;
        }
        decoding = false;

        // Released only after the join, so the decode thread has had its chance to stop first. The
        // queue is cleared last.
        decoder.release();
        stopped = true;

        mFrmList.clear();
    }

    protected void stopDisplay() {
        if(null == camera && avChannel == -1) {
            return;
        }

        // The camera is told to stop showing this channel before the local decoder is torn down.
        camera.TK_stopShow(avChannel);
        stopDecoding();
        decoding = false;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 1000);
    }

    protected boolean saveImage(String path, long maxKB, int resolutionWidth, int resolutionHeight) {
        long time = System.currentTimeMillis();
        if(isRunSoftwareDecode()) {
            // The software path checks only the requested size and startDecode; the hardware path
            // also needs a known video size.
            if (resolutionWidth <= 0 || resolutionHeight <= 0 || !startDecode) {
                LogUtils.E(tag, "saveImage error resolutionWidth or resolutionHeight <= 0, isStartDecode = " + startDecode);
                return false;
            }
        } else {
            if (this.getVideoWidth() <= 0 || this.getVideoHeight() <= 0
                    || resolutionWidth <= 0 || resolutionHeight <= 0 || !startDecode) {
                LogUtils.E(tag, "saveImage error resolutionWidth or resolutionHeight <= 0, run hard decode, isStartDecode = " + startDecode);
                return false;
            }
        }

        // RGB_565 uses 2 bytes per pixel, and this byte count drives the quality loop below.
        Bitmap bitmap = ((Bitmap.createBitmap(resolutionWidth, resolutionHeight, Bitmap.Config.RGB_565)));

        TextureView textView = this;
        // getBitmap fills the supplied bitmap, so the result has the requested size and the scale
        // below is normally 1.
        bitmap = textView.getBitmap(bitmap);

        // 检查 Bitmap 是否有效
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if(width > 0 && height > 0) {
            Matrix matrix = new Matrix();
            matrix.postScale((float) resolutionWidth  / width, (float) resolutionHeight / height);
            Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            File file = new File(path);
            if(file.exists()) {
                // Deletes any existing file so the new JPEG replaces it.
                file.delete();
            }

            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(file);

                // max is compared directly with the bitmap's byte count, and zero or negative
                // falls back to 1,200,000. For example, 1280x720 in RGB_565 is 1,843,200 bytes.
                // Quality drops by 5 until 1,843,200 × 0.65 = 1,198,080 fits, so the JPEG is
                // written at quality 65.
                long max = maxKB <= 0 ? 200 * 6000 : maxKB;
                float qualityIdx = 100;
                // 逐步降低质量，直到估算大小不超过上限
                while(croppedBitmap.getByteCount() * (qualityIdx / 100) > max && qualityIdx != 10) {
                    // Stops at 10 at the latest, because 100 reaches exactly 10 in steps of 5.
                    qualityIdx -= 5;
                }
                /** 叠加效果为：图像线性缩放&JPEG输出*/
                croppedBitmap.compress(Bitmap.CompressFormat.JPEG, (int)qualityIdx, outputStream);
                outputStream.flush();
                outputStream.close();
                LogUtils.I(tag, "saveImage: path = " + path + " spent = " + (System.currentTimeMillis() - time) + " quality = " + qualityIdx);
                // The file is registered only after a successful write and close.
                insertIntoMediaStore(path);
            } catch (IOException e) {
                LogUtils.E(tag, e.toString());
                return false;
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException ignored) {
                    }
                }
                // Both bitmaps are recycled on success and on IOException alike.
                if (croppedBitmap  != null && !croppedBitmap.isRecycled()) {
                    croppedBitmap.recycle();
                }
                if (bitmap  != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            return true;
        }

        LogUtils.E(tag, "saveImage error width or height <= 0");
        return false;
    }

    public boolean isStartDecode() {
        return startDecode;
    }

    public void setStartDecode(boolean enable) {
        startDecode = enable;
    }

    public boolean isSurfaceDestroyed() {
        return surfaceDestroyed;
    }

    protected void setSurfaceDestroyed(boolean surfaceDestroyed) {
        this.surfaceDestroyed = surfaceDestroyed;
    }

    public boolean isRunSoftwareDecode() {
        return runSoftwareDecode;
    }

    protected String getmMimeType() {
        return mimeType;
    }

    protected int getmAVChannel() {
        return avChannel;
    }

    /**
     * Returns the live queue, not a copy.
     */
    protected LinkedList<AVFrame> getmFrmList() {
        return mFrmList;
    }

    protected InterfaceCtrl.OnDecodeListener getmDecodeListener() {
        return decodeListener;
    }

    protected void setmDecodeListener(InterfaceCtrl.OnDecodeListener pListener) {
        decodeListener = pListener;
    }

    protected InterfaceCtrl.SimpleMonitorListener getSimpleMonitorListener() {
        return monitorListener;
    }

    protected boolean getPTZ() {
        return ptz;
    }

    protected Camera getmCamera() {
        return camera;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    protected void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    protected void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    /**
     * After the superclass stores the matrix, TextureView's private applyTransformMatrix is
     * invoked by reflection so the change shows at once. TouchZoomListener calls this on every
     * zoom and pan. If the lookup or call throws, the exception is printed and only the superclass
     * effect remains.
     */
    @SuppressLint("PrivateApi")
    @Override
    public void setTransform(Matrix transform) {
        super.setTransform(transform);
        // 立即应用变换矩阵
        try {
            Method method = TextureView.class.getDeclaredMethod("applyTransformMatrix");
            method.setAccessible(true);
            method.invoke(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
