/*
 * Inflates one of two review layouts into this RelativeLayout, choosing it by a boolean styled
 * attribute read before inflation. It then looks up the player surface, control buttons, timeline
 * bar and loading and empty views into protected fields for subclasses. Every constructor runs
 * initAttr then init, so isFullScreen is known before init picks the layout, and initView is the
 * step subclasses extend. Clicks on the found controls go to this view's onClick, which is empty
 * here, and the speed label follows speedModes through curSpeedIndex.
 */
package com.garnevan.aicamera.view.CameraReview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.view.VideoLineView.CUtils;
import com.garnevan.aicamera.view.VideoLineView.VideoLineBar;

public abstract class CameraReviewViewBase extends RelativeLayout implements View.OnClickListener {

    /**
     * 是否全屏
     */
    protected boolean isFullScreen;

    /**
     * 视频加载
     */
    protected ImageView videoLoadingView;
    protected TextView videoLoadingTips;

    protected RelativeLayout videoArea;
    protected RelativeLayout emptyLayout;

    /**
     * 顶部全屏布局视图
     */
    protected RelativeLayout topTitleLayout;
    /**
     * 页面显示无视频数据相关视图
     */
    protected TextView videoInfoTv;
    protected RecyclerView dateRecyclerView;

    /**
     * 全屏上的控制
     */
    protected LinearLayout rightControlLayout;

    protected ImageView audioSwitch;
    protected ImageView screenCapture;
    protected ImageView screenRecord;
    protected RelativeLayout switchSpeedRl;
    protected TextView switchSpeed;
    protected ImageView fullScreenSwitch;

    /**
     * 视频时间线相关
     */
    protected ImageView controlLeft;
    protected ImageView controlRight;
    protected VideoLineBar videoLineBar;
    protected TextView selectedTimeTips;
    protected ConstraintLayout videoRulerControlLayout;

    protected TextView screenRecordTime;

    /**
     * 常规模式上的控制
     */
    protected RelativeLayout bottomControlLayout;
    protected ImageView fullScreenBack;
    protected TextView fullScreenTitle;

    /**
     * 视频播放
     */
    protected boolean isVideoPlaying;
    protected boolean isVideoLoading;
    protected SurfaceView videoPlayer;

    /**
     * 上下文
     */
    protected Context context;

    /**
     * Playback multipliers offered by the speed control. curSpeedIndex points into this array and
     * the label shows that entry followed by X, so index 0 shows 1X.
     */
    protected int[] speedModes = new int[]{1, 4, 16};
    protected int curSpeedIndex = 0;

    /**
     * Delegates through the three-argument constructor with no attributes, so isFullScreen stays
     * false and the regular layout is inflated.
     */
    public CameraReviewViewBase(Context context) {
        this(context, null);
    }

    public CameraReviewViewBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraReviewViewBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttr(context, attrs);
        init(context);
    }
    @SuppressLint("NewApi")
    public CameraReviewViewBase(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttr(context, attrs);
        init(context);
    }

    /**
     * Reads the first attribute of the CameraReviewViewBase styleable as the fullscreen flag,
     * defaulting to false, and recycles the TypedArray right after. In the layout editor preview
     * nothing is read and the flag stays false.
     */
    private void initAttr(Context context, AttributeSet attrs) {
        if (!isInEditMode()) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CameraReviewViewBase);
            isFullScreen = array.getBoolean(0, false);
            array.recycle();
        }
    }

    /**
     * Must run after initAttr, because the flag chooses which layout file is inflated. The
     * inflated root is attached before initView looks up children in it.
     */
    protected void init(Context context) {
        this.context = context;
        View view = null;
        if (isFullScreen) {
            view = View.inflate(context, R.layout.view_camera_review_fullscreen, null);
        } else {
            view = View.inflate(context, R.layout.view_camera_review, null);
        }
        addView(view);
        initView(view);
    }

    /**
     * Looks up children by id in the inflated root; an id missing from the chosen layout gives
     * null, which is why most listener calls below are guarded. Overrides must call super first so
     * the fields are filled before they use them.
     */
    protected void initView(View view) {


        videoPlayer = view.findViewById(R.id.video_player);



        audioSwitch = view.findViewById(R.id.audioSwitch);
        screenCapture = view.findViewById(R.id.screenCapture);
        screenRecord = view.findViewById(R.id.screenRecord);

        switchSpeedRl = view.findViewById(R.id.switchSpeedRl);
        switchSpeed = view.findViewById(R.id.switchSpeed);
        fullScreenSwitch = view.findViewById(R.id.fullScreenSwitch);


        selectedTimeTips = view.findViewById(R.id.selectedTimeTips);
        videoLineBar = view.findViewById(R.id.videoLineBar);
        controlLeft = view.findViewById(R.id.controlLeft);
        controlRight = view.findViewById(R.id.controlRight);

        // 提前测量
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.video_ruler_current_location_ic);
        controlLeft.setMinimumHeight(bitmap.getHeight() - CUtils.dp2px(1.5F));
        controlRight.setMinimumHeight(bitmap.getHeight() - CUtils.dp2px(1.5F));
        controlLeft.setImageResource(R.drawable.video_ruler_control_left_ic);
        controlRight.setImageResource(R.drawable.video_ruler_control_right_ic);
        // 暂时不显示
        controlLeft.setVisibility(View.GONE);
        controlRight.setVisibility(View.GONE);

        screenRecordTime = view.findViewById(R.id.screenRecordTime);

        videoLoadingView = view.findViewById(R.id.videoLoadingView);
        videoLoadingTips = view.findViewById(R.id.videoLoadingTips);

        videoArea = view.findViewById(R.id.videoArea);
        emptyLayout = view.findViewById(R.id.emptyLayout);
        videoInfoTv = view.findViewById(R.id.videoInfoTv);
        dateRecyclerView = view.findViewById(R.id.dateRecyclerView);

        // Only the fullscreen layout supplies the top title and right column, and only the regular
        // one the bottom bar, so the fields of the other mode stay null.
        if (isFullScreen) {
            topTitleLayout = view.findViewById(R.id.topTitleLayout);
            rightControlLayout = view.findViewById(R.id.rightControlLayout);
            videoRulerControlLayout = view.findViewById(R.id.videoRulerControlLayout);
        } else {
            bottomControlLayout = view.findViewById(R.id.bottomControlLayout);
            videoRulerControlLayout = view.findViewById(R.id.videoRulerControlLayout);
        }


        if (switchSpeed != null) {
            switchSpeed.setText(speedModes[curSpeedIndex] + "X");
        }

        if (audioSwitch != null) {
            audioSwitch.setOnClickListener(this);
        }

        if (screenCapture != null) {
            screenCapture.setOnClickListener(this);
        }

        if (screenRecord != null) {
            screenRecord.setOnClickListener(this);
        }

        if (switchSpeedRl != null) {
            switchSpeedRl.setOnClickListener(this);
        }

        if (fullScreenSwitch != null) {
            fullScreenSwitch.setOnClickListener(this);
        }

        if (controlLeft != null) {
            controlLeft.setOnClickListener(this);
        }

        if (controlRight != null) {
            controlRight.setOnClickListener(this);
        }

        // Unlike the guarded calls above, this block uses fullScreenSwitch and videoLineBar
        // directly, so both ids must exist in either layout, and fullscreen also needs
        // fullScreenBack. The switch icon and the scale colours differ per mode.
        if(isFullScreen){
            fullScreenBack = view.findViewById(R.id.fullScreenBack);
            fullScreenTitle = view.findViewById(R.id.fullScreenTitle);
            fullScreenBack.setOnClickListener(this);
            fullScreenSwitch.setImageResource(R.drawable.video_click_exit_fullscreen);
            videoLineBar.setScaleTextColor(Color.parseColor("#ffffffff"));
            videoLineBar.setScaleColor(Color.parseColor("#ffffffff"));
        }else{
            fullScreenSwitch.setImageResource(R.drawable.video_click_enter_fullscreen);
            videoLineBar.setScaleTextColor(Color.parseColor("#ff444242"));
            videoLineBar.setScaleColor(Color.parseColor("#ffb5b5b5"));
        }
    }

    /**
     * Shared target for every control registered in initView; subclasses supply the behaviour.
     */
    @Override
    public void onClick(View v) {
    }

    public VideoLineBar getVideoLineBar() {
        return videoLineBar;
    }

    /**
     * Changes only the flag; the layout already inflated in the constructor, and the fields found
     * from it, stay as they are.
     */
    public void setFullScreen(boolean fullScreen) {
        isFullScreen = fullScreen;
    }

    public boolean isFullScreen(){
        return isFullScreen;
    }


    /**
     * Has an effect only in fullscreen, where fullScreenTitle was looked up; otherwise the field
     * is null and the call does nothing.
     */
    public void setTitle(String title){
        if(fullScreenTitle != null){
            fullScreenTitle.setText(title);
        }
    }

    /**
     * Scans speedModes for an exact match and moves the index there; an unlisted value leaves the
     * index unchanged. For example, setCurSpeed(16) shows 16X, and a following setCurSpeed(8)
     * still shows 16X.
     */
    public void setCurSpeed(int speed){
        for (int i = 0; i < speedModes.length; i++) {
            if(speed == speedModes[i]){
                curSpeedIndex = i;
            }
        }
        if(switchSpeed != null){
            switchSpeed.setText(speedModes[curSpeedIndex] +"X");
        }
    }

}
