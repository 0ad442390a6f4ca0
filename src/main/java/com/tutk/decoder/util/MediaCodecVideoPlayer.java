/*
 * Decodes an H.264 ("video/avc") stream with Android MediaCodec, one input chunk per
 * decodeByMediaCodec call. Either initAndStart overload must run first: the one taking a
 * SurfaceHolder renders frames to that surface, and the other configures no surface so output()
 * can copy decoded bytes out. Each call queues the chunk through input(), then drains ready output
 * buffers either through output(), which copies the frame and records its size, or through
 * decode(), which only releases them. The codec, the buffer arrays, the last indices and the last
 * copied frame are fields shared by these steps, and release() tears the codec down so later calls
 * queue and drain nothing.
 */
package com.tutk.decoder.util;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;

import com.garnevan.aicamera.utils.ManufactureUtils;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class MediaCodecVideoPlayer
{
    private static String TAG = "VideoMediaCodecDecode";
    /**
     * Null before initAndStart and after release(); input(), decode() and output() check it and
     * treat null as no buffer being available.
     */
    public MediaCodec videoMediaCodec;
    private MediaFormat mediaFormat;
    private MediaCodec.BufferInfo bufferInfo;
    /**
     * These pre-21 buffer arrays are read only when SDK_INT is below 21, and the output array is
     * refetched whenever the codec reports INFO_OUTPUT_BUFFERS_CHANGED.
     */
    private ByteBuffer[] outputBuffers;
    private ByteBuffer[] inputBuffers;
    private SurfaceHolder holder;

    // 视频流的宽高
    private int outVideoWidth;
    /**
     * Set by output() from each frame's output format, with stride and slice-height taking over
     * when both are positive; they stay 0 if only decode() has run.
     */
    private int outVideoHeight;

    private static final String MIME_TYPE = "video/avc";
    private int inIndex = -1;
    private int outIndex = -1;

    /**
     * Holds the last frame copied by output() and persists across calls, so output() returns the
     * previous frame when no new one is ready, and null before the first.
     */
    private byte[] getBuffer = null;
    private ByteBuffer outputBuffer = null;

    /**
     * Fixed codec-specific data that both initAndStart overloads pass as "csd-0" and "csd-1" when
     * the manufacturer check in ManufactureUtils passes.
     */
    private byte[] sps = {0, 0, 0, 1, 103, 100, 0, 40, -84, 52, -59, 1, -32, 17, 31, 120, 11, 80, 16, 16, 31, 0, 0, 3, 3, -23, 0, 0, -22, 96, -108};
    private byte[] pps = {0, 0, 0, 1, 104, -18, 60, -128};

    /**
     * 初始化平台SDK解码库
     *
     * @param imageWidth
     * @param imageHeight
     * @param sfh
     */
    public void initAndStart(int imageWidth, int imageHeight, SurfaceHolder sfh)
    {
        // Surface variant: the holder's surface is given to configure, so buffers released with
        // render=true are drawn there.
        this.holder = sfh;
        try
        {
            //获取视频编解码器
            videoMediaCodec = MediaCodec.createDecoderByType(MIME_TYPE);
        }
        catch (IOException e)
        {
            Log.e(TAG, "Error:" + e.toString());
        }
        //获取媒体数据格式,包含分辨率信息
        mediaFormat = MediaFormat.createVideoFormat(MIME_TYPE, imageWidth, imageHeight);

        // Frame rate, bitrate mode and bit rate are set identically in both overloads.
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 15);
        mediaFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, 4);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 40000000);

        // This overload asks for COLOR_FormatYUV420Flexible, while the surface-less one asks for
        // COLOR_FormatYUV420SemiPlanar.
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);

        // On API 16 and below the maximum input size is set explicitly to 0.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);
        }
        if (ManufactureUtils.isSamsung()) {
            mediaFormat.setByteBuffer("csd-0", ByteBuffer.wrap(sps));
            mediaFormat.setByteBuffer("csd-1", ByteBuffer.wrap(pps));
        }


        //configure：配置好了解码器,解码器就可以随时读取繁殖数据了
        videoMediaCodec.configure(mediaFormat, holder.getSurface(), null, 0);
        // start() must follow configure and come before getInputBuffers/getOutputBuffers, which
        // the codec only answers once it is started.
        videoMediaCodec.start();

        /**
         * MediaCodec在此ByteBuffer[]中获取输入数据
         */
        inputBuffers = videoMediaCodec.getInputBuffers();
        /**
         * MediaCodec将解码后的数据放到此ByteBuffer[]中
         */
        outputBuffers = videoMediaCodec.getOutputBuffers();
        bufferInfo = new MediaCodec.BufferInfo();

        Log.e(TAG, "init and start with surface");
    }

    /**
     * Surface-less variant: the format matches except for the color format, and configure gets a
     * null surface, so decoded frames stay in output buffers for output() to copy.
     */
    public void initAndStart(int imageWidth, int imageHeight)
    {
        try
        {
            //获取视频编解码器
            videoMediaCodec = MediaCodec.createDecoderByType(MIME_TYPE);
        }
        catch (IOException e)
        {
            Log.e(TAG, "Error:" + e.toString());
        }
        //获取媒体数据格式,包含分辨率信息
        mediaFormat = MediaFormat.createVideoFormat(MIME_TYPE, imageWidth, imageHeight);

        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 15);
        mediaFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, 4);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 40000000);

        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);
        }

        if (ManufactureUtils.isSamsung()) {
            mediaFormat.setByteBuffer("csd-0", ByteBuffer.wrap(sps));
            mediaFormat.setByteBuffer("csd-1", ByteBuffer.wrap(pps));
        }

        //configure：配置好了解码器,解码器就可以随时读取繁殖数据了
        videoMediaCodec.configure(mediaFormat, null, null, 0);
        videoMediaCodec.start();

        /**
         * MediaCodec在此ByteBuffer[]中获取输入数据
         */
        inputBuffers = videoMediaCodec.getInputBuffers();
        /**
         * MediaCodec将解码后的数据放到此ByteBuffer[]中
         */
        outputBuffers = videoMediaCodec.getOutputBuffers();
        bufferInfo = new MediaCodec.BufferInfo();

        Log.e(TAG, "init and start without surface");
    }


    /**
     * Drains output without copying it: each ready buffer is released with render=true, and every
     * dequeue waits up to 1000 µs. INFO_OUTPUT_BUFFERS_CHANGED refetches the array, and any other
     * negative code, such as INFO_TRY_AGAIN_LATER or INFO_OUTPUT_FORMAT_CHANGED, ends the loop.
     */
    private void decode() {
        try {
            while (true) {
                if (videoMediaCodec != null) {
                    outIndex = videoMediaCodec.dequeueOutputBuffer(bufferInfo, 1000);
                } else {
                    outIndex = -1;
                }
                if (outIndex >= 0) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        outputBuffer = videoMediaCodec.getOutputBuffer(outIndex);
                    } else {
                        outputBuffer = outputBuffers[outIndex];
                    }
                    videoMediaCodec.releaseOutputBuffer(outIndex, true);
                } else if (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    outputBuffers = videoMediaCodec.getOutputBuffers();
                } else {
                    break;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "output buffer error:" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Copies one whole chunk into a codec input buffer, with presentation time 0 and no flags. The
     * -1 timeout blocks until a buffer frees up. A chunk larger than the buffer makes put throw,
     * and the catch only logs it, so that chunk is dropped.
     */
    private void input(byte[] data){
        try {
            //dequeueInputBuffer（）是等待访问编解码器的输入缓冲区
            if (videoMediaCodec != null) {
                inIndex = videoMediaCodec.dequeueInputBuffer(-1);
            } else {
                inIndex = -1;
            }
            //有可用的输入缓冲区，准备去填充有效数据
            if (inIndex >= 0) {
                //声明一个输入缓冲区
                ByteBuffer buffer = null;
                // API 21 and later fetch the buffer by index, while older versions index the array
                // taken at init.
                if (Build.VERSION.SDK_INT >= 21) {
                    buffer = videoMediaCodec.getInputBuffer(inIndex);
                } else {
                    buffer = inputBuffers[inIndex];
                }
                //清除缓存
                ((Buffer) buffer).clear();
                //放入有效负载
                //size：有效载荷存放的实际大小
                buffer.put(data, 0, data.length);
                //queueInputBuffer：我们这块buffer可以启动解码了
                videoMediaCodec.queueInputBuffer(inIndex, 0, data.length, 0, 0);
            } else {
                int inIndex1 = inIndex;
            }
        } catch (Exception e) {
            Log.e(TAG, "input buffer error:" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Drains every ready output buffer, waiting up to 1000 µs per dequeue. Each frame overwrites
     * getBuffer, so when several are ready only the last is returned. INFO_OUTPUT_BUFFERS_CHANGED
     * refetches the array, and any other negative code ends the loop.
     */
    private byte[] output(){
        try {
            while (true) {
                if (videoMediaCodec != null) {
                    outIndex = videoMediaCodec.dequeueOutputBuffer(bufferInfo, 1000);
                } else {
                    outIndex = -1;
                }
                //根据索引获取当前编解码器输出缓冲区的索引
                if (outIndex >= 0) {
                    // Sized from bufferInfo.size, the payload length the codec reported for this
                    // buffer.
                    getBuffer = new byte[bufferInfo.size];
                    //拿到输出流
                    if (Build.VERSION.SDK_INT >= 21) {
                        outputBuffer = videoMediaCodec.getOutputBuffer(outIndex);
                    } else {
                        outputBuffer = outputBuffers[outIndex];
                    }
                    MediaFormat outputFormat = videoMediaCodec.getOutputFormat();
                    // Width and height are re-read from the output format for every frame.
                    outVideoWidth = outputFormat.getInteger(MediaFormat.KEY_WIDTH);
                    outVideoHeight = outputFormat.getInteger(MediaFormat.KEY_HEIGHT);

                    // Reads the vendor keys "stride" and "slice-height"; if the output format
                    // lacks them, they count as 0 and the reported width and height are kept.
                    int stride = outputFormat.containsKey("stride") ? outputFormat.getInteger("stride") : 0;
                    int sliceHeight = outputFormat.containsKey("slice-height") ? outputFormat.getInteger("slice-height") : 0;

                    // 有效的 stride/slice-height 作为实际宽高
                    if (stride > 0 && sliceHeight > 0) {
                        if (outVideoWidth != stride || outVideoHeight != sliceHeight) {
                            outVideoWidth = stride;
                            outVideoHeight = sliceHeight;
                        }
                    }

                    // Copies bufferInfo.size bytes from the buffer's current position. If fewer
                    // remain, it throws BufferUnderflowException, the catch logs it, and the
                    // method returns the still zero-filled getBuffer.
                    outputBuffer.get(getBuffer);
                    //复位缓冲区位置
                    ((Buffer) outputBuffer).position(bufferInfo.offset);
                    ((Buffer) outputBuffer).rewind();
                    //false 监视器将不会将缓冲区I送到它的关联的Surface 否则为true 请注意，release（）不代表若surface仍然绑定到一个图像编解码器那么图片会被释放出去
                    videoMediaCodec.releaseOutputBuffer(outIndex, true);
                } else if (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    outputBuffers = videoMediaCodec.getOutputBuffers();
                } else {
                    break;
                }
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "output buffer error:" + e.toString());
            e.printStackTrace();
        }

        return getBuffer;
    }

    /**
     * With need=true it returns output()'s copy, which can be a previous frame or null; with
     * need=false it renders and releases the frames through decode() and returns null.
     */
    public byte[] decodeByMediaCodec(byte[] data,boolean need)
    {
        input(data);
        if(need){
            return output();
        }else {
            //不需要调用output方法，不输出byte[]，内存占用少
            decode();
            return null;
        }
    }

    /**
     * Values come from the latest output() frame and are 0 until one arrives.
     */
    public int getVideoWidth() {
        return outVideoWidth;
    }

    public int getVideoHeight() {
        return outVideoHeight;
    }

    /**
     * Calls reset() first on API 21 and later, then stop() and release(); nulling the codec and
     * the arrays makes input(), decode() and output() skip every codec call afterwards.
     */
    public void release()
    {
        Log.i(TAG, "media codec has been release");
        if(videoMediaCodec != null)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                videoMediaCodec.reset();
            }
            videoMediaCodec.stop();
            videoMediaCodec.release();
            videoMediaCodec = null;
        }

        inputBuffers = null;
        outputBuffers = null;
    }

    /**
     * Stops the codec but keeps the object, so a later decodeByMediaCodec makes codec calls in the
     * stopped state; MediaCodec throws IllegalStateException there, and the catches only log it.
     */
    public void stop()
    {
        if (videoMediaCodec != null)
        {
            videoMediaCodec.stop();
        }
    }
}
