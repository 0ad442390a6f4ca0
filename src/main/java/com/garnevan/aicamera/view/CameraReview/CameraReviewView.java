/*
 * Drives a playback-review screen made of a time ruler of recorded clips, a horizontal row of day
 * chips and playback, audio, capture, record and speed controls. Clip lists enter through the
 * setVideoInfoList overloads, which copy the clips, pick a ruler position and rebuild the day
 * list. Ruler drags and chip clicks flow through onSelectedTime and the locationTo methods, which
 * move the ruler and report to OnControlListener. The host reports back through showVideoLoading,
 * showVideoEmpty, moveToPosition and the screen-record calls, and the loading, playing and
 * recording flags set there decide which buttons in onClick respond. initView must run before any
 * list setter, and onDestroy undoes the volume registration made in initView.
 */
package com.garnevan.aicamera.view.CameraReview;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.listener.CommonOnItemClickListener;
import com.garnevan.aicamera.listener.VolumeChangeObserver;
import com.garnevan.aicamera.utils.AnimationsContainer;
import com.garnevan.aicamera.utils.ToastUtils;
import com.garnevan.aicamera.view.VideoLineView.OnBarMoveListener;
import com.garnevan.aicamera.view.VideoLineView.VideoInfo;
import com.garnevan.aicamera.view.VideoLineView.VideoLineDateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Adds clip data, day navigation and control handling on top of the touch-aware base view, and
 * listens for system volume changes to keep the mute icon current.
 */
public class CameraReviewView extends CameraReviewViewTouch implements VolumeChangeObserver.VolumeChangeListener {
    private final String TAG = CameraReviewView.class.getSimpleName();

    /**
     * Registered in initView and unregistered only in onDestroy, so the host must call onDestroy
     * to release the receiver.
     */
    private VolumeChangeObserver mVolumeChangeObserver;

    // 静音模式状态
    private boolean isMuteStatus;

    // 屏幕录制中状态
    private boolean isScreenRecord = false;

    private AudioManager mAudioManager;

    private OnControlListener onControlListener;

    /**
     * Both lists are owned by this view and refilled with clear plus addAll, so the caller's list
     * is never kept; the ruler and the locate methods read these copies.
     */
    private List<VideoInfo> videoInfoList = new ArrayList<>(); // 普通视频列表
    private List<VideoInfo> videoEventList = new ArrayList<>(); // 事件视频列表

    /**
     * Start-of-day millis, one entry per distinct day on which a clip starts, in first-seen order;
     * rebuilt by setAdapterDateList and indexed by the adapter position on chip clicks.
     */
    private List<Long> dateList = new ArrayList<>();
    private CameraReviewDateAdapter cameraReviewDateAdapter;
    /**
     * Created lazily on the first showVideoLoading and then reused, so the frame animation is
     * built once per view.
     */
    private AnimationsContainer mContainer;
    private AnimationsContainer.FramesSequenceAnimation animation;

    public CameraReviewView(Context context) {
        super(context);
    }

    public CameraReviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView(View v) {
        // The volume observer and audio manager are set up before showMuteSwitchByVolume because
        // that method reads mAudioManager and would fail if it were still null.
        super.initView(v);

        // 音量监听
        mVolumeChangeObserver = new VolumeChangeObserver(context);
        mVolumeChangeObserver.setVolumeChangeListener(this);
        mVolumeChangeObserver.registerReceiver();
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        showMuteSwitchByVolume();

        showScreenRecord(false);

        // 初始化视频标尺
        initVideoRuler();

        // 初始化日期标尺
        initDateRecyclerView();
    }

    private void initDateRecyclerView() {
        // The adapter must exist before any setVideoInfoList or setAdapterCurrentDate call, since
        // both dereference cameraReviewDateAdapter without a null check.
        cameraReviewDateAdapter = new CameraReviewDateAdapter(context, dateList);
        cameraReviewDateAdapter.setCommonOnItemClickListener(new CommonOnItemClickListener() {
            @Override
            public void onCommonItemClick(View view, int position, Object data) {
                // Each index into dateList here relies on the adapter positions matching dateList
                // order, which setAdapterDateList keeps by passing the same list.
                cameraReviewDateAdapter.setCurrentDate(dateList.get(position));

                // 点击日期定位时，定位的位置应该处于点击的日期的当前时间，
                // 比如 02-03 10:59:00 点击 02-02， 应更新到 02-02 10:59:00时刻
                long currentTime = videoLineBar.getCurrentTimeMillis();

                Calendar dateCalendar = Calendar.getInstance();
                dateCalendar.setTime(new Date(dateList.get(position)));
                Calendar locationCalendar = Calendar.getInstance();//使用默认时区和语言环境获得一个日历。
                locationCalendar.setTime(new Date(currentTime));

                Calendar currCalender = Calendar.getInstance();

                // Builds the target time from the chip's year, month and day and the ruler's hour,
                // minute and second; the six-argument set leaves MILLISECOND at the value
                // getInstance captured, so the next line overwrites it with the ruler's
                // milliseconds.
                currCalender.set(
                        dateCalendar.get(Calendar.YEAR),
                        dateCalendar.get(Calendar.MONTH),
                        dateCalendar.get(Calendar.DATE),
                        locationCalendar.get(Calendar.HOUR_OF_DAY),
                        locationCalendar.get(Calendar.MINUTE),
                        locationCalendar.get(Calendar.SECOND));
                currCalender.set(Calendar.MILLISECOND, locationCalendar.get(Calendar.MILLISECOND));

                // The combined time may fall in a gap or outside any clip;
                // locationToTargetDateArea then snaps it to a clip on that day.
                locationToTargetDateArea(currCalender.getTimeInMillis());
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        dateRecyclerView.setLayoutManager(linearLayoutManager);
        dateRecyclerView.setAdapter(cameraReviewDateAdapter);
    }

    private void initVideoRuler() {
        // Starts the ruler at the present moment with animation before any clips are known;
        // setVideoInfoList later moves it again.
        videoLineBar.locationToTargetTime(VideoLineDateUtils.currentTimeMillis(), true);

        videoLineBar.setOnBarMoveListener(new OnBarMoveListener() {

            @Override
            public void onDragBar(long currentTimeMillis, VideoInfo selectedVideoInfo) {
                selectedTimeTips.setText(VideoLineDateUtils.long2StringTime(currentTimeMillis, "HH:mm:ss"));
                selectedTimeTips.setVisibility(VISIBLE);
                // 3: 隐藏时间提示的消息
                mTouchEventHandler.removeMessages(3);
                mTouchEventHandler.sendEmptyMessageDelayed(3, 500);

                setAdapterCurrentDate(currentTimeMillis);
            }

            @Override
            public void onDragBarFinish(long currentTimeMillis, VideoInfo selectedVideoInfo) {
                // Only the end of a drag passes seek as true, so video loading is requested once
                // per drag rather than on every movement.
                onSelectedTime(currentTimeMillis, selectedVideoInfo, true, false);
                setAdapterCurrentDate(currentTimeMillis);
            }

            @Override
            public void onMinScale() {

            }

            @Override
            public void onMaxScale() {

            }

            @Override
            public void onBarMoving(long currentTimeMillis, VideoInfo selectedVideoInfo) {
                // While the bar is still moving, onSelectedTime only hides the tip and reports the
                // event type; no load request is made.
                onSelectedTime(currentTimeMillis, selectedVideoInfo, false, false);
                setAdapterCurrentDate(currentTimeMillis);
            }
        });
    }

    public SurfaceView getVideoPlayView() {
        return videoPlayer;
    }

    /**
     * Returns the live internal list, so changes made by the caller alter what the ruler and
     * locate methods see.
     */
    public List<VideoInfo> getVideoInfoList() {
        return videoInfoList;
    }

    /**
     * 设置普通视频列表信息
     *
     * @param videoInfoList
     */
    public void setVideoInfoList(List<VideoInfo> videoInfoList, boolean moveAnimation) {
        // addAll throws NullPointerException on a null argument, so callers must pass an empty
        // list rather than null.
        this.videoInfoList.clear();
        this.videoInfoList.addAll(videoInfoList);

        // The ruler is placed at the present moment when that lies inside a clip, otherwise at a
        // clip start chosen by getLocationTime; when videoLineBar is still null only the lists and
        // day chips change.
        long currentTimeMillis = getLocationTime(videoInfoList, VideoLineDateUtils.currentTimeMillis());
        if (videoLineBar != null) {
            videoLineBar.setVideoInfoList(this.videoInfoList);
            videoLineBar.locationToTargetTime(currentTimeMillis, moveAnimation);
        }

        setAdapterDateList(this.videoInfoList);
    }

    /**
     * Same as the animated setter but also hands event clips to the ruler and always animates;
     * event clips do not affect the chosen position or the day chips.
     */
    public void setVideoInfoList(List<VideoInfo> videoInfoList, List<VideoInfo> videoEventList) {
        this.videoInfoList.clear();
        this.videoInfoList.addAll(videoInfoList);

        this.videoEventList.clear();
        this.videoEventList.addAll(videoEventList);

        long currentTimeMillis = getLocationTime(videoInfoList, VideoLineDateUtils.currentTimeMillis());
        if (videoLineBar != null) {
            videoLineBar.setVideoInfoList(this.videoInfoList, this.videoEventList);
            videoLineBar.locationToTargetTime(currentTimeMillis, true);
        }

        setAdapterDateList(this.videoInfoList);
    }

    /**
     * Returns locationTime unchanged when it lies in a clip (start inclusive, end exclusive) or
     * when the list is null or empty; otherwise snaps it to a clip start. The gap checks compare
     * neighbouring entries, so they rely on the list being in ascending time order.
     */
    private long getLocationTime(List<VideoInfo> videoInfoLists, long locationTime) {
        if (videoInfoLists != null) {
            // 当前时间在可回放区域之内
            for (int i = 0; i < videoInfoLists.size(); i++) {
                if (locationTime >= videoInfoLists.get(i).getStartTimeMillis()
                        && locationTime < videoInfoLists.get(i).getEndTimeMillis()) {
                    return locationTime;
                }
            }
            // Worked example with clips 10:00–11:00 and 12:00–13:00: 09:00 becomes 10:00, 11:30
            // falls in the gap and becomes 12:00, and 14:00 is past the last end and becomes
            // 12:00, the start of the last clip. The first check repeats on every pass but can
            // only succeed on the first.
            for (int i = 0; i < videoInfoLists.size(); i++) {
                if (locationTime <= videoInfoLists.get(0).getStartTimeMillis()) {
                    // 当前时间在标尺左边，直接定位至最左侧，即下一段
                    locationTime = videoInfoLists.get(0).getStartTimeMillis();
                    break;
                }
                if (i == videoInfoLists.size() - 1) {
                    if (locationTime >= videoInfoLists.get(i).getEndTimeMillis()) {
                        locationTime = videoInfoLists.get(i).getStartTimeMillis();
                        break;
                    }
                } else if (locationTime >= videoInfoLists.get(i).getEndTimeMillis()
                        && locationTime <= videoInfoLists.get(i + 1).getStartTimeMillis()) {
                    // 时间点处于空隙中，直接往下一段
                    locationTime = videoInfoLists.get(i + 1).getStartTimeMillis();
                    break;
                }
            }
        }

        return locationTime;
    }

    /**
     * Positions the ruler exactly at the caller's time with no snapping to a clip, so a time in a
     * gap stays in the gap.
     */
    public void setVideoInfoList(List<VideoInfo> videoInfoList, long locationTime) {
        this.videoInfoList.clear();
        this.videoInfoList.addAll(videoInfoList);

        if (videoLineBar != null) {
            videoLineBar.setVideoInfoList(this.videoInfoList);
            videoLineBar.locationToTargetTime(locationTime, true);
        }

        setAdapterDateList(videoInfoList);
    }

    /**
     * A clip crossing midnight contributes only the day it starts on; contains keeps each day
     * once, so three clips on one day give one chip.
     */
    private void setAdapterDateList(List<VideoInfo> videoInfoList) {
        dateList.clear();
        for (int i = 0; i < videoInfoList.size(); i++) {
            long todayStartTime = VideoLineDateUtils.getTodayStart(videoInfoList.get(i).getStartTimeMillis()); // 当天的开始 00:00:00
            if (!dateList.contains(todayStartTime)) {
                dateList.add(todayStartTime);
            }
        }

        // The same dateList instance is passed here that the adapter was constructed with.
        cameraReviewDateAdapter.setDateList(dateList);
    }

    /**
     * 设置日期区域当前选中时间
     *
     * @param currentTimeMillis
     */
    public void setAdapterCurrentDate(long currentTimeMillis) {
        // The adapter is told the raw time; the loop below only moves the chip row so the matching
        // day scrolls into view.
        cameraReviewDateAdapter.setCurrentDate(currentTimeMillis);
        // Compares year, month and day, so only the chip of the same calendar date matches.
        for (int i = 0; i < dateList.size(); i++) {
            if (VideoLineDateUtils.long2StringTime(currentTimeMillis, "yyyy/MM/dd")
                    .equals(VideoLineDateUtils.long2StringTime(dateList.get(i), "yyyy/MM/dd"))) {
                dateRecyclerView.smoothScrollToPosition(i);
            }
        }
    }

    /**
     * seek requests loading at the clip under the time, selectedNone asks the listener to pause,
     * and in every case the listener gets the event type, which is 0 when no clip lies under the
     * time.
     */
    private void onSelectedTime(long selectedTime, VideoInfo selectedVideoInfo, boolean seek, boolean selectedNone) {
        // Hiding the tip here lets a finished or continued drag cancel it without waiting for the
        // delayed message.
        selectedTimeTips.setVisibility(INVISIBLE);

        if (selectedVideoInfo != null) {
            if (seek) {
                showVideoLoading();
                if (onControlListener != null) {
                    // Converts the ruler time back by the clip's timezone offset before asking for
                    // video, the same shift VideoInfo added, fractional hours included. Example:
                    // selected 10:00:00 with getTimeZoneNumber() = 8 gives a request time
                    // 8 * 3,600,000 ms earlier, i.e. 02:00:00 of the same day; 5.5 gives 04:30:00.
                    long realStartTime = selectedTime - (long) (selectedVideoInfo.getTimeZoneNumber() * 60 * 60 * 1000);
                    onControlListener.onStartLoadVideo(realStartTime, selectedVideoInfo.getTimeZoneNumber());
                }
            }
            if (selectedNone) {
                if (onControlListener != null) {
                    onControlListener.onPauseLoadVideo();
                }
            }

            if (onControlListener != null) {
                onControlListener.onCurrentTimeEventType(selectedVideoInfo.getEventType());
            }
        } else {
            if (selectedNone) {
                if (onControlListener != null) {
                    onControlListener.onPauseLoadVideo();
                }
            }

            if (onControlListener != null) {
                onControlListener.onCurrentTimeEventType(0);
            }
        }
    }

    /**
     * Clears both playback flags, so capture and record clicks are refused until the host reports
     * playback again through moveToPosition.
     */
    public void showVideoEmpty() {
        isVideoLoading = false;
        isVideoPlaying = false;
        emptyLayout.setVisibility(View.VISIBLE);
        videoArea.setVisibility(View.GONE);
    }

    public void showVideoInfo(String info) {
        isVideoLoading = false;
        isVideoPlaying = false;
        emptyLayout.setVisibility(View.VISIBLE);
        videoArea.setVisibility(View.GONE);
        videoInfoTv.setText(info);
    }

    /**
     * Sets isVideoLoading, which makes speed-switch clicks show a toast until
     * showVideoLoadSuccessful, showVideoEmpty or showVideoInfo clears it.
     */
    public void showVideoLoading() {
        showOtherView(true);

        isVideoLoading = true;
        isVideoPlaying = false;

        emptyLayout.setVisibility(View.GONE);
        videoArea.setVisibility(View.VISIBLE);
        videoLoadingView.setVisibility(VISIBLE);
        videoLoadingTips.setVisibility(VISIBLE);
        videoLoadingTips.setText(context.getResources().getString(R.string.camera_connet));

        if (mContainer == null) {
            mContainer = new AnimationsContainer(R.array.video_loading, 6);
            animation = mContainer.createProgressDialogAnim(videoLoadingView);
        }

        // Restarted on every call, including repeated seeks, using the single animation built
        // above.
        animation.start();

    }

    /**
     * Reached only from moveToPosition with selectedNone true; it marks playback as running, which
     * enables capture and record.
     */
    private void showVideoLoadSuccessful() {
        isVideoLoading = false;
        isVideoPlaying = true;

        videoLoadingView.setVisibility(INVISIBLE);
        videoLoadingTips.setVisibility(INVISIBLE);
        emptyLayout.setVisibility(View.GONE);
        videoArea.setVisibility(View.VISIBLE);
    }

    /**
     * 移动时间轴到指定位置
     *
     * @param time
     * @param selectedNone 为 true 时显示播放界面
     */
    public void moveToPosition(long time, boolean selectedNone) {
        Log.e("moveToPosition", VideoLineDateUtils.long2StringTime(time, "yyyy-MM-dd HH:mm:ss")
                + " >>>> isUpdateRealtimePosition = " + getVideoLineBar().isUpdateRealtimePosition());

        // 此时，如果为切换日期，或者选中标尺上某一个区域后，不进行标尺的更新工作
        if (!getVideoLineBar().isUpdateRealtimePosition()) return;

        if (selectedNone) {
            // 重新定位，需要显示界面
            showVideoLoadSuccessful();
        }

        // Moves without animation because this is driven by ongoing playback rather than a user
        // jump.
        videoLineBar.locationToTargetTime(time, false);

        // Refreshes the day chip only when minutes and seconds read 00:00, so 23:59:59 leaves it
        // alone while 00:00:00 selects the new day after playback crosses midnight.
        if ("00:00".equals(VideoLineDateUtils.long2StringTime(time, "mm:ss"))) {
            setAdapterCurrentDate(time);
        }

    }

    /**
     * True when any clip contains the time as judged by isInnerVideoArea; an empty list gives
     * false.
     */
    private boolean isLocationVideoTimeInner(long realTime) {
        if (videoInfoList == null) return false;

        boolean isInnerArea = false;
        for (int i = 0; i < videoInfoList.size(); i++) {
            if (VideoLineDateUtils.isInnerVideoArea(videoInfoList.get(i), realTime)) {
                isInnerArea = true;
                break;
            }
        }

        return isInnerArea;
    }

    /**
     * Returns the first clip, in list order, that contains the time, or null when none does.
     */
    private VideoInfo getVideoInfoBySelectedTime(long selectedTime) {
        if (videoInfoList == null) return null;
        for (int i = 0; i < videoInfoList.size(); i++) {
            if (VideoLineDateUtils.isInnerVideoArea(videoInfoList.get(i), selectedTime)) {
                return videoInfoList.get(i);
            }
        }

        return null;
    }

    private void showMuteSwitchByVolume() {
        int streamVolumeOrigin = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        showMuteSwitchByVolume(streamVolumeOrigin);
    }

    /**
     * Volume 0 counts as muted; any other level shows the playing icon and clears the mute flag.
     */
    private void showMuteSwitchByVolume(int streamVolumeOrigin) {
        if (streamVolumeOrigin == 0) {
            isMuteStatus = true;
            audioSwitch.setImageDrawable(getResources().getDrawable(R.drawable.voice_close_icon));
        } else {
            isMuteStatus = false;
            audioSwitch.setImageDrawable(getResources().getDrawable(R.drawable.voice_play_icon));
        }
    }

    /**
     * The volume is read before unmuting, so a stream at 0 is raised to half its maximum with
     * integer division (a maximum of 15 gives 7); FLAG_SHOW_UI shows the system volume panel.
     */
    private void setMuteSwitch(boolean isMute) {
        int streamVolumeOrigin = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (isMute) {
            // 开启静音
            mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
        } else {
            mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);

            if (streamVolumeOrigin == 0) {
                // 解除静音
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, AudioManager.FLAG_SHOW_UI);
            }
        }
        // onClick then calls showMuteSwitchByVolume, which re-derives the flag and icon from the
        // actual stream volume and can replace this value.
        isMuteStatus = isMute;
    }

    private void showScreenRecord(boolean isOpen) {
        isScreenRecord = isOpen;
        if (isOpen) {
            screenRecord.setImageDrawable(getResources().getDrawable(R.drawable.video_screen_recording));
        } else {
            screenRecord.setImageDrawable(getResources().getDrawable(R.drawable.video_screen_record_nomarl));
        }
    }

    /**
     * The host calls this after starting a recording; onClick only requests start or stop and
     * relies on this call to flip isScreenRecord.
     */
    public void showStartScreenRecord(String startTime) {
        showScreenRecord(true);
        screenRecordTime.setVisibility(VISIBLE);
        screenRecordTime.setText(startTime);
    }

    public void showStopScreenRecord() {
        showScreenRecord(false);
        screenRecordTime.setVisibility(INVISIBLE);
        // Resets the displayed elapsed time so the next recording starts from zero.
        screenRecordTime.setText("00:00:00");
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.audioSwitch) {
            setMuteSwitch(!isMuteStatus);
            showMuteSwitchByVolume();
        } else if (id == R.id.screenCapture) {
            // Capture and record need playback running; while loading or empty a toast is shown
            // and the listener is not called.
            if (!isVideoPlaying) {
                ToastUtils.showDefault(context, context.getResources().getString(R.string.unplay_click_tips));
                return;
            }

            if (onControlListener != null) {
                onControlListener.onScreenCapture();
            }
        } else if (id == R.id.screenRecord) {
            if (!isVideoPlaying) {
                ToastUtils.showDefault(context, context.getResources().getString(R.string.unplay_click_tips));
                return;
            }

            if (onControlListener != null) {
                // The stop or start request follows isScreenRecord, which changes only when the
                // host calls showStartScreenRecord or showStopScreenRecord.
                if (isScreenRecord) {
                    onControlListener.onStopScreenRecord();
                } else {
                    onControlListener.onStartScreenRecord();
                }
            }
        } else if (id == R.id.switchSpeedRl) {
            // Speed cannot change during a recording or while loading; each case shows its own
            // toast.
            if(isScreenRecord) {
                ToastUtils.showDefault(context, context.getResources().getString(R.string.live_view_record_resolution_block));
                return;
            }
            if (isVideoLoading) {
                ToastUtils.showDefault(context, context.getResources().getString(R.string.unplay_click_tips));
                return;
            }

            // Cycles through speedModes and wraps past the last entry, so with four modes index 3
            // goes back to 0; the label shows the mode followed by X.
            curSpeedIndex = curSpeedIndex + 1 == speedModes.length ? 0 : curSpeedIndex + 1;
            switchSpeed.setText(speedModes[curSpeedIndex] + "X");

            if (onControlListener != null) {
                onControlListener.onSwitchSpeed(speedModes[curSpeedIndex]);
            }
        } else if (id == R.id.fullScreenSwitch) {
            if (onControlListener != null) {
                // Requests the opposite of isFullScreen; nothing in this class assigns
                // isFullScreen, so the flag must be updated elsewhere.
                onControlListener.onFullScreen(!isFullScreen);
            }
        } else if (id == R.id.controlLeft) {
            locationToLastStartTime();
        } else if (id == R.id.controlRight) {
            locationToNextStartTime();
        } else if (id == R.id.fullScreenBack) {
            if (onControlListener != null) {
                onControlListener.onFullScreen(false);
            }
        }
    }

    /**
     * 定位至上一段开始位置
     */
    private synchronized void locationToLastStartTime() {
        if (videoInfoList == null) return;
        long currentTimeMillis = videoLineBar.getCurrentTimeMillis();
        for (int i = 0; i < videoInfoList.size(); i++) {
            if (VideoLineDateUtils.isInnerVideoArea(videoInfoList.get(i), currentTimeMillis)) {
                // 时间轴处于某一个可播放视频段的下标为 i
                // 判断若此时为第一个可播放视频，则直接回到播放的起始点
                if (i > 0) {
                    videoLineBar.locationToTargetTime(videoInfoList.get(i - 1).getStartTimeMillis(), true);
                    return;
                } else {
                    videoLineBar.locationToTargetTime(videoInfoList.get(i).getStartTimeMillis(), true);
                    return;
                }
            }
        }

        // With clips 10:00–11:00 and 12:00–13:00: 09:00 goes to 10:00, 11:30 goes to 12:00, and
        // 14:00 goes to 12:00 provided it is still earlier than the system clock.
        for (int i = 0; i < videoInfoList.size(); i++) {
            if (currentTimeMillis <= videoInfoList.get(0).getStartTimeMillis()) {
                // 当前时间在标尺左边，直接定位至最左侧，即下一段
                long time = videoInfoList.get(0).getStartTimeMillis();
                videoLineBar.locationToTargetTime(time, true);
                break;
            }
            if (i == videoInfoList.size() - 1) {
                if (currentTimeMillis >= videoInfoList.get(i).getEndTimeMillis()
                        && currentTimeMillis < System.currentTimeMillis()) {
                    videoLineBar.locationToTargetTime(videoInfoList.get(i).getStartTimeMillis(), true);
                    return;
                }
            } else if (currentTimeMillis >= videoInfoList.get(i).getEndTimeMillis()
                    && currentTimeMillis <= videoInfoList.get(i + 1).getStartTimeMillis()) {
                // 时间点处于空隙中，直接往下一段
                long time = videoInfoList.get(i + 1).getStartTimeMillis();
                videoLineBar.locationToTargetTime(time, true);
                break;
            }
        }

        return;
    }

    /**
     * 定位至下一段开始位置
     */
    private synchronized void locationToNextStartTime() {
        if (videoInfoList == null) return;

        long currentTimeMillis = videoLineBar.getCurrentTimeMillis();
        for (int i = 0; i < videoInfoList.size(); i++) {
            if (VideoLineDateUtils.isInnerVideoArea(videoInfoList.get(i), currentTimeMillis)) {
                // 时间轴处于某一个可播放视频段的下标为 i
                if (i != videoInfoList.size() - 1) {
                    // 判断当前位置下一段的视频开始时间是否处于当前时间之后
                    if (videoInfoList.get(i + 1).getStartTimeMillis() >= System.currentTimeMillis()) {
                        videoLineBar.locationToTargetTime(VideoLineDateUtils.currentTimeMillis(), true);
                        return;
                    }

                    videoLineBar.locationToTargetTime(videoInfoList.get(i + 1).getStartTimeMillis(), true);
                    return;
                } else {
                    break;
                }
            }
        }

        // Same fallback as locationToLastStartTime: before the first clip it goes to the first
        // start, in a gap to the next clip's start, and past the last end (while earlier than the
        // system clock) to the last clip's start.
        for (int i = 0; i < videoInfoList.size(); i++) {
            if (currentTimeMillis <= videoInfoList.get(0).getStartTimeMillis()) {
                // 当前时间在标尺左边，直接定位至最左侧，即下一段
                long time = videoInfoList.get(0).getStartTimeMillis();
                videoLineBar.locationToTargetTime(time, true);
                break;
            }
            if (i == videoInfoList.size() - 1) {
                if (currentTimeMillis >= videoInfoList.get(i).getEndTimeMillis()
                        && currentTimeMillis < System.currentTimeMillis()) {
                    videoLineBar.locationToTargetTime(videoInfoList.get(i).getStartTimeMillis(), true);
                    return;
                }
            } else if (currentTimeMillis >= videoInfoList.get(i).getEndTimeMillis()
                    && currentTimeMillis <= videoInfoList.get(i + 1).getStartTimeMillis()) {
                // 时间点处于空隙中，直接往下一段
                long time = videoInfoList.get(i + 1).getStartTimeMillis();
                videoLineBar.locationToTargetTime(time, true);
                break;
            }
        }

        return;
    }

    /**
     * 定位至当前日期回放区域之内
     *
     * @param selectedDateMillis
     */
    private synchronized void locationToTargetDateArea(long selectedDateMillis) {
        if (videoInfoList == null) return;

        long selectedDateTodayStartTime = VideoLineDateUtils.getTodayStart(selectedDateMillis);
        long selectedDateTodayEndTime = VideoLineDateUtils.getTodayEnd(selectedDateMillis);

        // Collects clips that overlap the chosen day. A clip is kept only if it starts before the
        // day's end and ends after its start.
        List<VideoInfo> videoInfoLists1 = new ArrayList<>();
        for (int i = 0; i < videoInfoList.size(); i++) {
            if (videoInfoList.get(i).getStartTimeMillis() < selectedDateTodayEndTime &&
                    videoInfoList.get(i).getEndTimeMillis() > selectedDateTodayStartTime) {
                videoInfoLists1.add(videoInfoList.get(i));
            }
        }

        // A time inside one of the day's clips is used as it is, so the playback position keeps
        // its time of day across days.
        for (int i = 0; i < videoInfoLists1.size(); i++) {
            if (VideoLineDateUtils.isInnerVideoArea(videoInfoLists1.get(i), selectedDateMillis)) {
                videoLineBar.locationToTargetTime(selectedDateMillis, true);
                return;
            }
        }

        // With day clips 08:00–09:00 and 14:00–15:00: 07:00 goes to 08:00, 10:59 lies in the gap
        // and goes back to 08:00, the start of the earlier clip, and 16:00 goes to 14:00 if it is
        // already past. The gap test is strict, so a time exactly on a clip boundary does not
        // match it.
        for (int i = 0; i < videoInfoLists1.size(); i++) {
            // selectedDateMillis 当前选中的时间早于回放列表第一段回放时间，直接定位至第一段回放时间
            if (selectedDateMillis <= videoInfoLists1.get(0).getStartTimeMillis()) {
                // 当前时间在标尺左边，直接定位至最左侧，即下一段
                long time = videoInfoLists1.get(0).getStartTimeMillis();
                videoLineBar.locationToTargetTime(time, true);
                break;
            }

            // 当前最后一段回放时间早于当前时间
            if (i == videoInfoLists1.size() - 1) {
                if (selectedDateMillis >= videoInfoLists1.get(i).getEndTimeMillis() &&
                        selectedDateMillis < System.currentTimeMillis()) {
                    long time = videoInfoLists1.get(i).getStartTimeMillis();
                    videoLineBar.locationToTargetTime(time, true);
                    return;
                }
            } else if (selectedDateMillis > videoInfoLists1.get(i).getEndTimeMillis() &&
                    selectedDateMillis < videoInfoLists1.get(i + 1).getStartTimeMillis()) {
                // 时间点处于空隙中，定位至上一段的开始位置
                long time = videoInfoLists1.get(i).getStartTimeMillis();
                videoLineBar.locationToTargetTime(time, true);
                break;
            }
        }
    }

    @Override
    public void onVolumeChanged(int volume) {
        showMuteSwitchByVolume(volume);
    }

    public void onDestroy() {
        if (mVolumeChangeObserver != null) {
            mVolumeChangeObserver.unregisterReceiver();
        }
    }

    /**
     * Every listener call in this class is guarded by a null check, so the view works without a
     * listener but then never requests loading, capture, recording or speed changes.
     */
    public void setOnControlListener(OnControlListener onControlListener) {
        this.onControlListener = onControlListener;
    }
}
