/*
 * Runs one background thread that receives video frames for one AV channel of a camera and
 * enqueues the usable ones on the channel's VideoFrameQueue. It first polls until the camera
 * session id and channel AV index are both non-negative, then optionally cleans the receive
 * buffer, clears the queue and queues the start command on the channel's IO control queue. Each
 * loop pass pulls one frame with avRecvFrameData2 and keeps complete I-frames or in-sequence
 * frames, plus recoverable incomplete frames. It reports rates to listeners every second, sends
 * flow info at the channel's interval, and logs averages every 10 s. stopReceiving clears the
 * running flag, after which the loop clears the queue, queues the stop command and exits.
 */
package com.tutk.IOTC;

import com.tutk.utils.LogUtils;

/**
 * One instance serves one AVChannel and one Camera, and writes the channel's public counters,
 * codec field and frame queue as shared state while it runs.
 */
public class VideoRecvThread extends Thread {
    private final String logTag = "IOTCamera_ThreadRecvVideo";
    private final String debugTag = "Debug" + "_" + "ThreadRecvVideo" + VideoRecvThread.class.getSimpleName();
    private int bufferSize = 0;
    private AVChannel avChannel = null;
    /**
     * Volatile because stopReceiving writes it from another thread while run reads it at the top
     * of every loop pass.
     */
    private volatile boolean running = true;
    /**
     * When true, avClientCleanVideoBuf is called once before the first receive, but only if both
     * ids are valid at that point.
     */
    private boolean cleanBufOnStart = false;
    private boolean started = false;
    private boolean stopSent = false;
    /**
     * When true, complete frames whose info header does not parse as an I-frame are reported as
     * dropped and skipped before being copied.
     */
    private boolean iFrameOnly = false;
    private boolean startSent = false;
    private boolean paused = false;

    private Camera camera = null;
    /**
     * Monitor for all timed waits in run, so that stopReceiving's notify can end a wait before its
     * timeout.
     */
    private final Object lock = new Object();

    public VideoRecvThread(AVChannel avChannel, boolean cleanBufOnStart, Camera camera) {
        this.avChannel = avChannel;
        // Caps the shared frame queue at 1500 frames.
        this.avChannel.VideoFrameQueue.setMaxSize(150 * 10);
        this.cleanBufOnStart = cleanBufOnStart;
        this.camera = camera;

        bufferSize = 1024 * 1024 * 3;
    }

    /**
     * Does not interrupt the thread; run only sees the flag at its next loop pass, so a
     * Thread.sleep in progress runs its full length.
     */
    public void stopReceiving() {
        running = false;
        synchronized (lock) {
            lock.notify();
        }
    }

    @Override
    public void run() {
        // Online count taken from the header of the last copied frame, passed to the per-second
        // listener reports.
        byte nOnlineNm = 0;

        if (camera == null) {
            LogUtils.E(logTag, "===ThreadRecvVideo mCamera==null exit===");
            return;
        }
        if (avChannel == null) {
            LogUtils.E(logTag, "===ThreadRecvVideo mAVChannel==null exit===");
            return;
        }
        // Both counters are cumulative for the whole run: frameCount covers every received or lost
        // frame, incompleteFrameCount those lost or unusable.
        int frameCount = 0;
        int incompleteFrameCount = 0;

        LogUtils.I(logTag, "===ThreadRecvVideo start===" + " channel = " + avChannel.getChannel());

        try {
            System.gc();
            // Polls every 100 ms until both ids are valid; a stop during the wait ends it, and the
            // later checks then skip cleaning and the start command.
            while (running && (camera.getSid() < 0 || avChannel.getAVIndex() < 0)) {
                try {
                    synchronized (lock) {
                        lock.wait(100);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            long timeRate = 1000L;
            avChannel.VideoBPS = 0;
            // One 16,384,000-byte receive buffer reused for every call; each kept frame is copied
            // into its own exact-size array because the next receive overwrites this one.
            byte[] frameBuf = new byte[2000 * 1024 * 8];
            // Frame info header: bytes 0-1 hold the codec id (little-endian), byte 2 is read as
            // the I-frame flag and bytes 12-15 as the timestamp.
            byte[] frmInfoBuf = new byte[24];
            int[] frmNo = new int[1];
            int nFlowInfoRecvCount = 0;
            // Starts at 268435455 so that a first frame is kept only if it is an I-frame or codec
            // 79, unless its number happens to be 268435456.
            long lnPrevFrmNo = 0xFFFFFFFL;
            long lastTime = System.currentTimeMillis();
            long flowInfoStartTime = System.currentTimeMillis();

            camera.setVideoQueuedCount(0);

            long startTime = System.currentTimeMillis();
            // Out parameters filled by each receive: bytes actually received, full frame size, and
            // info header size.
            int[] outBufSize = new int[1];
            int[] outFrmSize = new int[1];
            int[] outFrmInfoBufSize = new int[1];
            // Good-frame count at the start of the current 10 s window, so the logged average
            // covers only that window.
            int nIncomplete_FrameBefore = 0;
            int nFlowInfoSendSize = 0;
            int nFlowInfoRecvSize = 0;
            if (camera.getSid() >= 0 && avChannel.getAVIndex() >= 0 && cleanBufOnStart) {
                AVAPIs.avClientCleanVideoBuf(avChannel.getAVIndex());
            }
            // Drops any frames left from an earlier use of the channel's queue.
            avChannel.VideoFrameQueue.clear();

            LogUtils.I(logTag, "bIsRunning = " + running + ", channel = " + avChannel.getChannel() + ", sid = " + camera.getSid() + ", avIndex = " + avChannel.getAVIndex());

            // The start command is queued on the channel's IO control queue instead of being sent
            // here, and only when running with both ids valid.
            if (running && camera.getSid() >= 0 && avChannel.getAVIndex() >= 0 && !started) {
                LogUtils.I(logTag, "Send 'IOTYPE_USER_IPCAM_START' command.");
                camera.setStartCommandTime(System.currentTimeMillis());
                if (avChannel.getIOCtrlQueue() != null) {
                    avChannel.getIOCtrlQueue().enqueue(avChannel.getAVIndex(), AVIOCTRLDEFs.IOTYPE_USER_IPCAM_START, AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(avChannel.getChannel()));
                }
                LogUtils.I(logTag, "Send 'IOTYPE_USER_IPCAM_START' command.(Done)   sid = " + camera.getSid() + ", avIndex = " + avChannel.getAVIndex());
                startSent = true;
            }
            // Together with startRecvVideoTime this gives VideoAllFPS, the average since the first
            // frame.
            avChannel.videoFrmCount = 0;

            // Ends normally only through the break in the stop branch; any exception ends it
            // through the outer catch.
            while (true) {
                if (running) {
                    // Nothing is received while either id is negative; only the 10 s statistics
                    // check runs.
                    if (camera.getSid() >= 0 && avChannel.getAVIndex() >= 0) {
                        if (System.currentTimeMillis() - lastTime > timeRate) {
                            lastTime = System.currentTimeMillis();
                            // Seconds since the first copied frame; for example 10,000 ms and 250
                            // frames give 10 and VideoAllFPS 25, and the zero check skips the
                            // division during the first second.
                            int nCTime = (int) (lastTime - avChannel.startRecvVideoTime) / 1000;
                            if (nCTime != 0)
                                avChannel.VideoAllFPS = avChannel.videoFrmCount / nCTime;

                            for (int i = 0; i < camera.getIOTCListeners().size() && i < camera.getIOTCListeners().size(); i++) {
                                // Bitrate goes out in kbit/s: VideoBPS and AudioBPS hold bytes for
                                // the last interval, so 128,000 bytes give 128,000 * 8 / 1024 =
                                // 1000.
                                camera.getIOTCListeners().get(i).receiveFrameInfo(camera, avChannel.getChannel(), (avChannel.AudioBPS + avChannel.VideoBPS) * 8 / 1024,
                                        avChannel.VideoFPS, nOnlineNm, frameCount, incompleteFrameCount);
                            }

                            for (int i = 0; i < camera.getSimpleIOTCListeners().size() && i < camera.getSimpleIOTCListeners().size(); i++) {
                                camera.getSimpleIOTCListeners().get(i).receiveFrameInfo(camera, avChannel.getChannel(), (avChannel.AudioBPS + avChannel.VideoBPS) * 8 / 1024,
                                        avChannel.VideoFPS, nOnlineNm, frameCount, incompleteFrameCount);
                            }

                            // The session mode is queried only when at least one such listener
                            // exists, since only they receive it.
                            if (camera.getKYSDKListeners().size() > 0) {
                                St_SInfo stSInfo = new St_SInfo();
                                IOTCAPIs.IOTC_Session_Check(camera.getMSID(), stSInfo);

                                for (int i = 0; i < camera.getKYSDKListeners().size(); i++) {
                                    camera.getKYSDKListeners().get(i).TK_DecodeVideoFramInfo(camera.getmDevUID(),
                                            avChannel.getChannel(), stSInfo.Mode, avChannel.mVideoWith, avChannel.mVideoHeight,
                                            avChannel.VideoFPS, avChannel.VideoBPS * 8 / 1024, avChannel.AudioBPS * 8 / 1024, nOnlineNm, frameCount, incompleteFrameCount, avChannel.isHwDecode());
                                }
                            }
                            // Resets the per-interval counters so each report covers only the last
                            // second.
                            avChannel.AudioBPS = avChannel.VideoBPS = avChannel.VideoFPS = 0;
                        }

                        // flowInfoInterval is in seconds; for example 5 sends a report every 5000
                        // ms, after which all flow counters restart from zero.
                        if (avChannel.flowInfoInterval > 0 && System.currentTimeMillis() - flowInfoStartTime > avChannel.flowInfoInterval * 1000) {
                            // Current time truncated to its low 32 bits.
                            int nTimeStamp = (int) System.currentTimeMillis();
                            camera.TK_sendIOCtrlToChannel(avChannel.getChannel(), 914,
                                    AVIOCTRLDEFs.SMsgAVIoctrlCurrentFlowInfo.parseContent(avChannel.getChannel(), nFlowInfoRecvCount, nFlowInfoRecvCount - camera.getFlowInfoFrameCount(), nFlowInfoRecvSize, nFlowInfoSendSize, nTimeStamp));
                            camera.setFlowInfoFrameCount(0);
                            flowInfoStartTime = System.currentTimeMillis();
                            nFlowInfoRecvCount = 0;
                            nFlowInfoSendSize = 0;
                            nFlowInfoRecvSize = 0;
                        }
                        // receive the next video frame
                        int reVal = AVAPIs.avRecvFrameData2(avChannel.getAVIndex(), frameBuf, frameBuf.length, outBufSize, outFrmSize,
                                frmInfoBuf, frmInfoBuf.length, outFrmInfoBufSize, frmNo);

                        // A non-negative result is the frame's byte length, used below as the copy
                        // length.
                        if (reVal >= 0) {
                            LogUtils.I(debugTag, "[AVAPIs.avRecvFrameData2]-nReadSize = " + reVal + ", channel = " + avChannel.getChannel());
                            // Frame info listeners see every complete frame, including those later
                            // skipped by I-frame-only mode or the sequence check.
                            if (camera.getFrameDataListener() != null) {
                                camera.getFrameDataListener().frameDataInfo(avChannel.getChannel(), frmInfoBuf);
                            }
                            if (camera.getSimpleFrameDataListener() != null) {
                                camera.getSimpleFrameDataListener().frameDataInfo(avChannel.getChannel(), frmInfoBuf);
                            }

                            // The frame counts toward bitrate and frameCount even if it is skipped
                            // right after.
                            avChannel.VideoBPS += outBufSize[0];
                            frameCount++;
                            // Skipped non-I frames leave lnPrevFrmNo and the flow counters
                            // unchanged.
                            if (iFrameOnly) {
                                boolean isIFrame = AVFrame.parseIfIFrame(frmInfoBuf);
                                if (!isIFrame) {
                                    if (camera.getDecodeResultListener() != null) {
                                        camera.getDecodeResultListener().onDecodeResult(camera,avChannel.getChannel(),frmNo[0], Packet.byteArrayToInt_Little(frmInfoBuf,12),false,true,isIFrame,true);
                                    }
                                    if (camera.getSimpleDecodeResultListener() != null) {
                                        camera.getSimpleDecodeResultListener().onDecodeResult(camera,avChannel.getChannel(),frmNo[0], Packet.byteArrayToInt_Little(frmInfoBuf,12),false,true,isIFrame,true);
                                    }
                                    continue;
                                }
                            }

                            byte[] frmDataBuffer;
                            // Allocation failure drops only this frame: flow counters are not
                            // updated and the loop tries the next receive.
                            try {
                                frmDataBuffer = new byte[reVal];
                            } catch (OutOfMemoryError memoryError) {
                                LogUtils.E(logTag, "[OutOfMemoryError]-Thread = " + getName() + ", OutOfMemoryError:" + memoryError);
                                System.gc();
                                continue;
                            }
                            System.arraycopy(frameBuf, 0, frmDataBuffer, 0, reVal);
                            // Raw frame data goes to these listeners before the codec and sequence
                            // checks, so they also get frames that are later dropped.
                            if (avChannel.isOutputFrameData()) {
                                for (int i = 0; i < camera.getKYSDKListeners().size() && i < camera.getKYSDKListeners().size(); i++) {
                                    camera.getKYSDKListeners().get(i).TK_ReceiveFrameData(camera,avChannel.getChannel(), frmInfoBuf, frmDataBuffer);
                                }
                            }
                            avChannel.videoFrmCount++;
                            // Set once on the first copied frame; it is the base for VideoAllFPS.
                            if (avChannel.startRecvVideoTime == 0)
                                avChannel.startRecvVideoTime = System.currentTimeMillis();

                            AVFrame frame = new AVFrame(frmNo[0], (byte)0, frmInfoBuf, frmDataBuffer, reVal);
                            short codeId = frame.getCodecId();
                            nOnlineNm = frame.getOnlineNum();
                            avChannel.mVideoCodec = codeId;

                            // I-frames and codec 79 frames refresh the channel's frame parser
                            // buffer.
                            if (frame.isIFrame() || codeId == 79) {
                                if (camera.getFrameParser(avChannel.getChannel()) != null) {
                                    camera.getFrameParser(avChannel.getChannel()).setParserBuffer(frame.frmData);
                                }
                            }

                            // step filter out incorrect frame (don't complete frame)
                            if (codeId == 78 || codeId == 80 || codeId == 76 ||
                                    codeId == 79 || codeId == 81 || codeId == 82) {

                                // A frame is kept if it is an I-frame, the next number in
                                // sequence, or codec 79; with prev 41, frame 42 is kept, but 44 is
                                // dropped and so is every later P-frame until an I-frame, since
                                // lnPrevFrmNo stays 41.
                                if (frame.isIFrame() || frmNo[0] == lnPrevFrmNo + 1 || codeId == 79) {
                                    lnPrevFrmNo = frmNo[0];
                                    // videoQueuedCount rises with each enqueue and was reset to 0
                                    // before the loop.
                                    camera.setVideoQueuedCount(camera.getVideoQueuedCount() + 1);
                                    avChannel.VideoFrameQueue.enqueue(frame);
                                    LogUtils.I(logTag, "ideoFrameQueue.addLast");
                                } else {
                                    // Dropped frames are reported with the same flag pattern as
                                    // frames skipped in I-frame-only mode.
                                    if(camera.getDecodeResultListener() != null) {
                                        camera.getDecodeResultListener().onDecodeResult(camera,avChannel.getChannel(),frmNo[0], frame.getTimeStamp(),false,true,frame.isIFrame(),true);
                                    }
                                    if(camera.getSimpleDecodeResultListener() != null) {
                                        camera.getSimpleDecodeResultListener().onDecodeResult(camera,avChannel.getChannel(),frmNo[0], frame.getTimeStamp(),false,true,frame.isIFrame(),true);
                                    }
                                    LogUtils.I(logTag, "Incorrect frame no(" + frmNo[0] + "), prev:" + lnPrevFrmNo + " -> drop frame" + "   isIFrame:" + frame.isIFrame());
                                }
                            }

                            // Flow counters include every copied complete frame, queued or
                            // dropped, and frames of codec ids not in the list above.
                            nFlowInfoRecvCount++;
                            nFlowInfoSendSize += outBufSize[0];
                            nFlowInfoRecvSize += outFrmSize[0];
                        } else if (reVal == AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE) {
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                            continue;
                        } else if (reVal == AVAPIs.AV_ER_REMOTE_TIMEOUT_DISCONNECT) {
                            try {
                                synchronized (lock) {
                                    lock.wait(3000);
                                }
                            } catch (InterruptedException iE) {
                                iE.printStackTrace();
                            }
                            continue;
                        } else if (reVal == AVAPIs.AV_ER_DATA_NOREADY) {
                            try {
                                synchronized (lock) {
                                    lock.wait(4);
                                }
                            } catch (InterruptedException iE) {
                                iE.printStackTrace();
                            }
                            continue;
                        } else if (reVal == -20001) {
                            continue;
                        } else if (reVal == AVAPIs.AV_ER_MEM_INSUFF || reVal == AVAPIs.AV_ER_LOSED_THIS_FRAME) {
                            frameCount++;
                            incompleteFrameCount++;
                            nFlowInfoRecvCount++;
                        } else if (reVal == AVAPIs.AV_ER_INCOMPLETE_FRAME) {
                            nFlowInfoSendSize += outBufSize[0];
                            nFlowInfoRecvSize += outFrmSize[0];
                            frameCount++;
                            nFlowInfoRecvCount++;

                            avChannel.VideoBPS += outBufSize[0];
                            // the frame may still be usable when all of its data arrived
                            if (outFrmInfoBufSize[0] != 0 && outFrmSize[0] == outBufSize[0] && frmInfoBuf[2] != 0) {
                                // For example outFrmSize 50000, outBufSize 50000 and a non-zero
                                // byte 2 make the frame recoverable.
                                byte[] frmDataBuffer = new byte[outFrmSize[0]];
                                System.arraycopy(frameBuf, 0, frmDataBuffer, 0, outFrmSize[0]);
                                // No AVFrame exists yet, so the codec id is read straight from the
                                // first two header bytes.
                                short codeId = Packet.byteArrayToShort_Little(frmInfoBuf, 0);
                                // Codec ids 79 and 76 are never recovered from an incomplete
                                // result.
                                if (codeId == 79 || codeId == 76) {
                                    incompleteFrameCount++;
                                    continue;
                                }
                                if (codeId == 78 || codeId == 80 || codeId == 81 || codeId == 82) {
                                    if (outFrmInfoBufSize[0] == 0 || outFrmSize[0] != outBufSize[0] || frmInfoBuf[2] == 0) {
                                        incompleteFrameCount++;
                                        LogUtils.I(logTag, (frmInfoBuf[2] == 0 ? "P" : "I") + " frame, outFrmSize(" + outFrmSize[0] + ") = " + outFrmSize[0] + " > outBufSize(" + outBufSize[0] + ")");
                                        continue;
                                    }
                                    AVFrame frame = new AVFrame(frmNo[0], (byte)0, frmInfoBuf, frmDataBuffer, outFrmSize[0]);
                                    // Recovered frames follow the same sequence rule as complete
                                    // ones but without the codec 79 exception.
                                    if (frame.isIFrame() || frmNo[0] == lnPrevFrmNo + 1) {
                                        lnPrevFrmNo = frmNo[0];
                                        camera.setVideoQueuedCount(camera.getVideoQueuedCount() + 1);
                                        avChannel.VideoFrameQueue.enqueue(frame);
                                        // Sizes were already added above, so a queued recovered
                                        // frame is counted once in the flow sizes.
                                    } else {
                                        incompleteFrameCount++;
                                    }
                                } else {
                                    incompleteFrameCount++;
                                }
                            } else {
                                // Frames missing info or data are counted incomplete and logged.
                                incompleteFrameCount++;
                                LogUtils.I(logTag, (frmInfoBuf[2] == 0 ? "P" : "I") + " frame, outFrmSize(" + outFrmSize[0] + ") = " + outFrmSize[0] + " > outBufSize(" + outBufSize[0] + ")");
                                continue;
                            }
                        }
                    }
                    // For example if good frames rose from 500 to 750 over 10,000 ms, the log
                    // shows 1000 * 250 / 10000 = 25.
                    if (System.currentTimeMillis() - startTime > 10000) {

                        LogUtils.I(logTag, "Average FPS:" + 1000L * ((frameCount - incompleteFrameCount) - nIncomplete_FrameBefore) / (System.currentTimeMillis() - startTime) + "------in this 10 seconds.");
                        LogUtils.I(logTag, "Frame count:" + frameCount + ",Incomplete Frame:" + incompleteFrameCount + ",(in this 10 seconds)");
                        startTime = System.currentTimeMillis();
                        nIncomplete_FrameBefore = frameCount - incompleteFrameCount;
                    }
                } else {
                    // Clears the queue so consumers get no leftover frames after a stop.
                    avChannel.VideoFrameQueue.clear();
                    // The stop command is queued only when both ids are still valid and an IO
                    // control queue exists.
                    if (camera.getSid() >= 0 && avChannel.getAVIndex() >= 0 && !stopSent) {
                        if (avChannel.getIOCtrlQueue() != null) {
                            // Like the start command, the stop payload is built from the
                            // channel number.
                            avChannel.getIOCtrlQueue().enqueue(avChannel.getAVIndex(), AVIOCTRLDEFs.IOTYPE_USER_IPCAM_STOP, AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(avChannel.getChannel()));
                        }
                    }
                    break;
                }
            }
            LogUtils.I(logTag, "===ThreadRecvVideo2 exit===");
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError memoryError) {
            LogUtils.E(logTag, "OutOfMemoryError GC");
            memoryError.printStackTrace();
        }
    }

    /**
     * Takes effect from the next received frame; a null argument throws NullPointerException when
     * unboxed.
     */
    public void setIFrameOnly(Boolean iFrameOnly) {
        this.iFrameOnly = iFrameOnly;
    }
}
