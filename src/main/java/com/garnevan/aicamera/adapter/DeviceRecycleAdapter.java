/*
 * Binds each camera row to the device record and the camera object at the same index, showing
 * status badges, a thumbnail or live video, and controls that publish MQTT commands or post
 * EventBus navigation events. DeviceList and CameraList are parallel lists, set by the constructor
 * and onRefresh and grown by addData, and every bind reads both at the same position. Live video
 * goes through one shared VideoPlayer. mIsPlayArray records which positions are playing and
 * mBeforePlayPosition holds the last one started, so starting a row first stops the previous one.
 * Control clicks are gated by connectivity and by the acount value that onRefresh reads from
 * preferences.
 */
package com.garnevan.aicamera.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.dao.DeviceInfo;
import com.garnevan.aicamera.dialog.CommonDialog;
import com.garnevan.aicamera.eventBusEvent.ChangeConnectStateMessageEvent;
import com.garnevan.aicamera.eventBusEvent.DeviceFragmentPlayVideoMessageEvent;
import com.garnevan.aicamera.eventBusEvent.MainActivityJumpToLanModelMessageEvent;
import com.garnevan.aicamera.eventBusEvent.MainActivityJumpToLiveVideoMessageEvent;
import com.garnevan.aicamera.eventBusEvent.MainActivityJumpToSettingMessageEvent;
import com.garnevan.aicamera.listener.OnItemClickListener;
import com.garnevan.aicamera.listener.TiJiaoLintener;
import com.garnevan.aicamera.mqtt.MqttHelper;
import com.garnevan.aicamera.utils.AnimationsContainer;
import com.garnevan.aicamera.utils.Mydialog;
import com.garnevan.aicamera.utils.NetWorkSpeedUtils;
import com.garnevan.aicamera.utils.ToastUtil;
import com.garnevan.aicamera.utils.Tools;
import com.garnevan.aicamera.utils.UtilSharedPreference;
import com.tutk.IOTC.VideoMonitor;
import com.tutk.MyIOTC.MyCamera;
import com.tutk.MyIOTC.VideoPlayer;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * RecyclerView adapter whose row state lives in adapter fields rather than in the holders, so
 * binds, click lambdas and the player all share it.
 */
public class DeviceRecycleAdapter extends RecyclerView.Adapter<DeviceRecycleAdapter.DeviceViewHolder> {
    private Context context;
    private AnimationsContainer.FramesSequenceAnimation animation;
    private AnimationsContainer mContainer;
    /**
     * Indexed in parallel with CameraList; getItemCount uses this list's size, so a shorter
     * CameraList makes CameraList.get(position) throw IndexOutOfBoundsException during a bind.
     */
    List<DeviceInfo> DeviceList;
    private List<MyCamera> CameraList;
    private MyCamera mCamera;
    private int pos;
    /**
     * Set in onCreateViewHolder to a holder over the most recently inflated row view; the handler
     * and connectStateChangeMessageEvent update only this holder's views.
     */
    public DeviceViewHolder holder;
    private OnItemClickListener onItemClickListener;
    /**
     * One dialog reference shared by all rows; the private and detecting clicks reset it to null
     * first, so each click builds a dialog whose callbacks belong to the clicked row.
     */
    private Dialog SfDialog = null;
    /**
     * Stays 0 until onRefresh runs, and then holds the parsed "ACCOUNT" preference; any nonzero
     * value turns the control clicks into a not-supported toast.
     */
    private int acount = 0;

    /**
     * Keyed by adapter position; a position that was never put reads as false.
     */
    private SparseBooleanArray mIsPlayArray;//点击播放的集合
    private VideoPlayer mVideoPlayer;//播放类
    /**
     * Position of the last row started; stopping that row resets it to 0, so checks always pair it
     * with mIsPlayArray to tell "row 0 playing" from "nothing playing".
     */
    private int mBeforePlayPosition;


    /**
     * When false, every bind detaches the monitor, even on rows marked as playing; the fullscreen
     * click clears it and setNeedReattach sets it again.
     */
    private boolean mNeedReattach = true;//是否需要绑定


    /**
     * Last holder passed to onBindViewHolder; stopPlayAndShowPlayIcon falls back to it when no
     * holder is given, so the icons restored there belong to whichever row bound last.
     */
    private DeviceViewHolder mHolder;
    private NetWorkSpeedUtils mNetWorkSpeedUtils;

    /**
     * Keeps the caller's list references themselves, so addData and outside edits act on the same
     * lists the adapter reads.
     */
    public DeviceRecycleAdapter(Context context, List<MyCamera> CameraList, List<DeviceInfo> DeviceList) {
        this.context = context;
        this.CameraList = CameraList;
        this.DeviceList = DeviceList;
        mIsPlayArray = new SparseBooleanArray(0);
        mVideoPlayer = new VideoPlayer(context);
    }

    /**
     * Replaces both lists and requests a full rebind, then re-reads acount.
     */
    public void onRefresh(List<MyCamera> mycameras, List<DeviceInfo> devices) {
        this.CameraList = mycameras;
        this.DeviceList = devices;
        notifyDataSetChanged();

        // A null or empty preference means 0; any other text goes through Integer.parseInt, which
        // throws NumberFormatException if it is not a decimal integer.
        if (UtilSharedPreference.getStringValue(context, "ACCOUNT") == null || UtilSharedPreference.getStringValue(context, "ACCOUNT").isEmpty()) {
            acount = 0;
        } else {
            acount = Integer.parseInt(UtilSharedPreference.getStringValue(context, "ACCOUNT"));
        }
    }

    /**
     * 停止播放当前播放的item
     */
    public void stopPlayVideo() {
        // Acts only when the last started row is still marked as playing; the full rebind then
        // redraws every row, so that row shows its thumbnail again.
        if (mIsPlayArray.get(mBeforePlayPosition)) {
            stopPlayAndShowPlayIcon(mBeforePlayPosition);
            notifyDataSetChanged();
        }
    }

    /**
     * Main-thread handler that clears the loading views once a positive speed arrives.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                // The speed text loses its "K/s" suffix and is parsed as a double, truncated to
                // int, then multiplied by 100. For "3.2K/s": 3.2 becomes 3, times 100 is 300 > 0,
                // so the views hide. For "0.5K/s": 0 times 100 is 0, so they stay visible.
                if (Double.valueOf(msg.obj.toString().replace("K/s", "")).intValue() * 100 > 0) {
                    holder.iv_video_loading.setVisibility(View.GONE);
                    holder.tv_loading_tips.setVisibility(View.GONE);
                    if (animation != null)
                        animation.stop();
                }

            }
            super.handleMessage(msg);
        }

    };

    /**
     * Triggers a full rebind so that playing rows attach to, or detach from, their monitor
     * according to the new flag.
     */
    public void setNeedReattach(boolean needReattach) {
        mNeedReattach = needReattach;
        notifyDataSetChanged();
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView attaches item views itself.
        View view = LayoutInflater.from(context).inflate(R.layout.device_recycler_item_layout, parent, false);

        // The shared holder field gets its own holder built over the same inflated view, so
        // handler and event updates reach the views of the newest row.
        holder = new DeviceViewHolder(view);
        return new DeviceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final DeviceViewHolder holder, final int position) {
        // mHolder and mCamera are overwritten on every bind, so after a scroll they refer to the
        // last row bound, not the row that is playing.
        mHolder = holder;
        final DeviceInfo entity = DeviceList.get(position);
        mCamera = CameraList.get(position);

        // Returns before any view is touched, so a recycled holder keeps whatever it showed for
        // its previous row.
        if (entity == null || mCamera == null) {
            return;
        }
        // The row that last played keeps playing only while its device is ONLINE and privacy mode
        // (YSGN) is not "1"; otherwise playback is stopped during this bind. A last played
        // position past the end of DeviceList also stops playback.
        if (mBeforePlayPosition < DeviceList.size() && "ONLINE".equals(DeviceList.get(mBeforePlayPosition).getSTATE()) && (DeviceList.get(mBeforePlayPosition).getYSGN() == null || !DeviceList.get(mBeforePlayPosition).getYSGN().equals("1"))) {
        } else {
            if (mIsPlayArray.get(mBeforePlayPosition)) {
                stopPlayAndShowPlayIcon(mBeforePlayPosition);
            }
        }

        // Only a row marked as playing, while reattach is allowed, gets the camera attached to its
        // monitor on the entity's channel. Every other row is detached and shows the thumbnail and
        // play icon.
        if (mIsPlayArray.get(position) && mNeedReattach) {
            holder.monitor.TK_attachCamera(mCamera, entity.getChannelIndex());
            holder.iv_play.setVisibility(View.GONE);
            holder.ivThumb.setVisibility(View.GONE);
        } else {
            holder.monitor.TK_deattachCamera();
            holder.iv_play.setVisibility(View.VISIBLE);
            holder.ivThumb.setVisibility(View.VISIBLE);
        }
        // Prefers the snapshot that MyCamera returns for its UID and falls back to the bitmap
        // stored on the device record.
        if (mCamera.Snapshot(context, mCamera.getUID()) == null) {
            holder.ivThumb.setImageBitmap(entity.Snapshot);
        } else {
            holder.ivThumb.setImageBitmap(mCamera.Snapshot(context, mCamera.getUID()));
        }

        // With a sort value of "2" and a NickName of "Door", the title reads "2-Door"; an empty
        // sort shows the NickName alone.
        if (TextUtils.isEmpty(entity.getSort()))
            holder.title.setText(entity.NickName);
        else
            holder.title.setText(entity.getSort() + "-" + entity.NickName);

        // Any STATE other than exactly "ONLINE", null included, shows the connecting text.
        if ("ONLINE".equals(entity.STATE)) {
            holder.status.setText(context.getResources().getString(R.string.connstus_connected));
        } else {
            holder.status.setText(context.getResources().getString(R.string.connstus_connecting));
        }

        if ("1".equals(entity.getSD_STATE())) {
            holder.mIvSdCardStatus.setVisibility(View.VISIBLE);
        } else {
            holder.mIvSdCardStatus.setVisibility(View.GONE);
        }

        // Empty or "0" hides the NAS badge, a value ending in "[err]" shows the abnormal icon, and
        // any other value shows the normal icon.
        String nfsStateValue = entity.getNFS();
        if (TextUtils.isEmpty(nfsStateValue) || "0".equals(nfsStateValue)) {
            holder.mIvNFSStatus.setVisibility(View.GONE);
        } else if (nfsStateValue.endsWith("[err]")) {
            holder.mIvNFSStatus.setImageResource(R.drawable.device_recycler_item_ic_nas_abnormal);
            holder.mIvNFSStatus.setVisibility(View.VISIBLE);
        } else {
            holder.mIvNFSStatus.setImageResource(R.drawable.device_recycler_item_ic_nas_normal);
            holder.mIvNFSStatus.setVisibility(View.VISIBLE);
        }


        // Holders are recycled and the dialog callbacks below turn clickability off, so every bind
        // first restores clickable controls before applying this row's state.
        holder.status.setTextColor(context.getResources().getColor(R.color.device_recycler_item_tv_camera_magic_color));
        holder.mTvPrivate.setClickable(true);
        holder.mTvDetecting.setClickable(true);
        holder.mTvLanMode.setClickable(true);
        holder.mTvSetting.setClickable(true);
        holder.monitor.setClickable(true);
        holder.ivFullscreen.setClickable(true);
        holder.iv_play.setClickable(true);
        holder.iv_play.setEnabled(true);

        // Only "0" and "1" change the enabled state. Null or any other value keeps whatever the
        // recycled holder had, except that iv_play was already re-enabled above.
        if (entity.getYSGN() != null && entity.getYSGN().equals("0")) {
            holder.monitor.setEnabled(true);
            holder.mTvDetecting.setEnabled(true);
            holder.mTvLanMode.setEnabled(true);
            holder.ivFullscreen.setEnabled(true);
            holder.iv_play.setEnabled(true);
            holder.iv_play.setImageResource(R.drawable.device_recycler_item_ic_play);
        } else if (entity.getYSGN() != null && entity.getYSGN().equals("1")) {
            holder.monitor.setEnabled(false);
            holder.mTvDetecting.setEnabled(false);
            holder.mTvLanMode.setEnabled(false);
            holder.ivFullscreen.setEnabled(false);
            holder.iv_play.setEnabled(false);
            holder.iv_play.setImageResource(R.drawable.device_recycler_item_ic_lock);
        }

        // For DEFE values other than "0" or "1", the detecting icon is left as the previous bind
        // set it.
        if (entity.getDEFE() != null && entity.getDEFE().equals("0")) {
            holder.mTvDetecting.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.device_recycler_item_ic_person_detected_nor, 0, 0);
        } else if (entity.getDEFE() != null && entity.getDEFE().equals("1")) {
            holder.mTvDetecting.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.device_recycler_item_ic_person_detected_hl, 0, 0);
        }

        if (entity.getSET_LAN_MODE() != null && entity.getSET_LAN_MODE().equals("0")) {
            holder.mTvLanMode.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.device_recycler_item_close, 0, 0);
        } else if (entity.getSET_LAN_MODE() != null && entity.getSET_LAN_MODE().equals("1")) {
            holder.mTvLanMode.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.device_recycler_item_open, 0, 0);
        }

        // Versions are compared as integers, so a VER of "105" against a latest version of "106"
        // shows the update dot. Both values must be decimal integers, or Integer.valueOf throws
        // NumberFormatException.
        if (!TextUtils.isEmpty(entity.getVER()) && !TextUtils.isEmpty(entity.getFirmwareLatestVersion())
                && Integer.valueOf(entity.getVER()) < Integer.valueOf(entity.getFirmwareLatestVersion())) {
            holder.mIvFirmwareNewVersionPoint.setVisibility(View.VISIBLE);
        } else {
            holder.mIvFirmwareNewVersionPoint.setVisibility(View.GONE);
        }

        //设置隐私/活动
        holder.mTvPrivate.setOnClickListener(v -> {
            if (NetWorkSpeedUtils.isConnected()) {
                // Only acount 0 may toggle; other values get the not-supported toast.
                if (acount == 0) {
                    // Clearing the shared dialog makes each null check below true, so the dialog
                    // is always rebuilt with this row's position and holder.
                    SfDialog = null;
                    String uTime = entity.getUTIME();

                    // A non-empty UTIME other than "0" means a custom work schedule is set. In
                    // that case the toggle is refused with a prompt instead of opening a dialog.
                    // A null getYSGN() matches neither value.
                    if (!TextUtils.isEmpty(uTime) && !uTime.equals("0")) {
                        if ("0".equals(entity.getYSGN())) {
                            ToastUtil.showLong(context, R.string.device_fragment_custom_work_time_privacy_mode_turn_off_click_prompt);
                            return;
                        }

                        if ("1".equals(entity.getYSGN())) {
                            ToastUtil.showLong(context, R.string.device_fragment_custom_work_time_privacy_mode_turn_on_click_prompt);
                            return;
                        }
                    }

                    if ("0".equals(entity.getYSGN())) {
                        if (SfDialog == null) {
                            // Confirming publishes the "UGNKG,1,YSGN," command with the current
                            // 24-hour time to the UID of the device at the bound position. It then
                            // shows the lock icon and makes the controls unclickable right away,
                            // without waiting for the device to report back.
                            SfDialog = Mydialog.getInstance().CommonDialog(context, context.getString(R.string.device_recycler_item_turn_on_privacy_mode_prompt), new TiJiaoLintener() {

                                @Override
                                public void sure(Dialog dialog) {
                                    dialog.dismiss();
                                    String now = "UGNKG,1,YSGN," + Tools.get24NowTime();
                                    MqttHelper.getInstance().publish(DeviceList.get(position).UID, now);
                                    holder.iv_play.setImageResource(R.drawable.device_recycler_item_ic_lock);
                                    holder.mTvDetecting.setClickable(false);
                                    holder.mTvLanMode.setClickable(false);
                                    holder.mTvSetting.setClickable(false);
                                }

                                @Override
                                public void cancel(Dialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                        }
                        SfDialog.show();
                    } else if ("1".equals(entity.getYSGN())) {
                        if (SfDialog == null) {
                            // Mirror of the branch above: it publishes the "UGNKG,0,..." command
                            // and restores the play icon and clickability locally.
                            SfDialog = Mydialog.getInstance().CommonDialog(context, context.getResources().getString(R.string.device_recycler_item_turn_off_privacy_mode_prompt), new TiJiaoLintener() {
                                @Override
                                public void sure(Dialog dialog) {
                                    dialog.dismiss();
                                    String now = "UGNKG,0,YSGN," + Tools.get24NowTime();
                                    MqttHelper.getInstance().publish(DeviceList.get(position).UID, now);
                                    holder.iv_play.setImageResource(R.drawable.device_recycler_item_ic_play);
                                    holder.mTvDetecting.setClickable(true);
                                    holder.mTvLanMode.setClickable(true);
                                    holder.mTvSetting.setClickable(true);
                                }

                                @Override
                                public void cancel(Dialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                        }
                        SfDialog.show();
                    }
                } else {
                    ToastUtil.customToastView(context, context.getResources().getString(R.string.not_support));
                }
            } else {
                ToastUtil.customToastView(context, context.getResources().getString(R.string.no_net));
            }
        });

        // Fullscreen, play and monitor listeners are attached only for a YSGN of "0". For other
        // values the recycled holder keeps any listeners from an earlier bind, although a "1"
        // value has already disabled those views.
        if (entity.getYSGN() != null && entity.getYSGN().equals("0")) {
            //进入全屏
            holder.ivFullscreen.setOnClickListener(v -> {
                // The lambda captures the position from bind time, so it is checked against the
                // current list size before use.
                if (position < DeviceList.size()) {
                    if (!Tools.isWebConnect(context)) {
                        ToastUtil.webDisConnectToastView(context, context.getResources().getString(R.string.no_net));
                        return;
                    }

                    // Unbinding the player and monitor before the jump frees the camera for the
                    // full-screen view. Clearing mNeedReattach stops later binds from reattaching
                    // this row's monitor until setNeedReattach(true) is called.
                    if (position == mBeforePlayPosition) {//如果是正在播放中的camera，先解除viewAndPlayerBinding
                        mVideoPlayer.detachCamera();
                        holder.monitor.TK_deattachCamera();
                        mNeedReattach = false;
                    }
                    // The event carries the position and whether that row was playing, so the
                    // receiver can decide whether to resume the stream.
                    EventBus.getDefault().post(new MainActivityJumpToLiveVideoMessageEvent(position, mIsPlayArray.get(position)));
                }
            });

            //点击播放
            holder.iv_play.setOnClickListener(v -> {
                if (!Tools.isWebConnect(context)) {
                    ToastUtil.webDisConnectToastView(context, context.getResources().getString(R.string.no_net));
                    return;
                }

                boolean needNotifyData = false;
                // Example: row 1 is playing and row 3 is tapped. Row 1 is marked stopped, the
                // player is released and mBeforePlayPosition drops to 0. Row 3's own icons are
                // shown and then hidden again by the start call, mBeforePlayPosition becomes 3,
                // and the rebind redraws row 1 with its thumbnail.
                if (!mIsPlayArray.get(position)) {
                    if (mIsPlayArray.get(mBeforePlayPosition)) {
                        stopPlayAndShowPlayIcon(mBeforePlayPosition, holder);
                        needNotifyData = true;//上一个如果也在播放，那么就需要刷新数据，让能复用的监听布局显示出来
                    }
                    startPlayAndHidePlayIcon(holder, position);//播放并隐藏播放图标
                    if (needNotifyData) {
                        notifyDataSetChanged();
                    }
                } else {
                    // Tapping a row that is already playing restarts playback on that same row.
                    startPlayAndHidePlayIcon(holder, position);//播放并隐藏播放图标
                }
            });

            // Returning false leaves the touch unconsumed, so the click listener below still
            // fires.
            holder.monitor.setOnTouchListener((view, motionEvent) -> false);

            // Tapping a live picture stops that row and brings back its thumbnail and play icon.
            holder.monitor.setOnClickListener(v -> {
                if (NetWorkSpeedUtils.isConnected()) {
                    if (mIsPlayArray.get(position)) {
                        stopPlayAndShowPlayIcon(position, holder);
                    }
                } else {
                    ToastUtil.customToastView(context, context.getResources().getString(R.string.no_net));
                }
            });
        }

        //检测
        holder.mTvDetecting.setOnClickListener(v -> {
            if (NetWorkSpeedUtils.isConnected()) {
                // Same gating as the privacy toggle: network first, then acount 0.
                if (acount == 0) {
                    SfDialog = null;
                    // Values other than "0" or "1", null included, do nothing.
                    if ("0".equals(entity.getDEFE())) {
                        if (SfDialog == null) {
                            SfDialog = Mydialog.getInstance().CommonDialog(context, context.getResources().getString(R.string.device_recycler_item_turn_on_person_detection_prompt), new TiJiaoLintener() {

                                @Override
                                public void sure(Dialog dialog) {
                                    dialog.dismiss();
                                    // Confirming publishes START_DEFENCES to the device's UID and
                                    // switches the icon to the highlighted one straight away.
                                    MqttHelper.getInstance().publish(DeviceList.get(position).UID, "START_DEFENCES");
                                    holder.mTvDetecting.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.device_recycler_item_ic_person_detected_hl, 0, 0);
                                }

                                @Override
                                public void cancel(Dialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                        }
                        SfDialog.show();
                    } else if ("1".equals(entity.getDEFE())) {
                        if (SfDialog == null) {
                            SfDialog = Mydialog.getInstance().CommonDialog(context, context.getResources().getString(R.string.device_recycler_item_turn_off_person_detection_prompt), new TiJiaoLintener() {

                                @Override
                                public void sure(Dialog dialog) {
                                    dialog.dismiss();
                                    // Confirming publishes CANCEL_DEFENCES and returns the icon to
                                    // the normal one.
                                    MqttHelper.getInstance().publish(DeviceList.get(position).UID, "CANCEL_DEFENCES");
                                    holder.mTvDetecting.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.device_recycler_item_ic_person_detected_nor, 0, 0);
                                }

                                @Override
                                public void cancel(Dialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                        }
                        SfDialog.show();
                    }
                } else {
                    ToastUtil.customToastView(context, context.getResources().getString(R.string.not_support));
                }
            } else {
                ToastUtil.customToastView(context, context.getResources().getString(R.string.no_net));
            }
        });

        //点击局域网模式
        holder.mTvLanMode.setOnClickListener(v -> {
            // The dialog text falls back to the open prompt unless SET_LAN_MODE is "1". Confirming
            // only posts a navigation event with the position; no MQTT command is sent here.
            if (acount == 0) {
                String contentString = context.getResources().getString(R.string.lan_mode_open_tips);
                if ("1".equals(entity.getSET_LAN_MODE())) {
                    contentString = context.getResources().getString(R.string.lan_mode_close_tips);
                } else if ("0".equals(entity.getSET_LAN_MODE())) {
                    contentString = context.getResources().getString(R.string.lan_mode_open_tips);
                }
                CommonDialog.with(context)
                        .setContent(contentString, context.getResources().getColor(R.color.device_tv_no_camera_color))
                        .setLeftBtn(context.getResources().getString(R.string.dialog_negative_button_cancel), context.getResources().getColor(R.color.version_name_text_black))
                        .setRightBtn(context.getResources().getString(R.string.confirm), context.getResources().getColor(R.color.dialog_confirm_color))
                        .setDialogListener(new CommonDialog.DialogListener() {
                            @Override
                            public void onClickLeft(Dialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onClickRight(Dialog dialog) {
                                dialog.dismiss();
                                EventBus.getDefault().post(new MainActivityJumpToLanModelMessageEvent(position));
                            }
                        }).show();
            } else {
                ToastUtil.customToastView(context, context.getResources().getString(R.string.not_support));
            }
        });

        //点击设置
        holder.mTvSetting.setOnClickListener(v -> {
            // Navigation to settings is left to the EventBus subscriber and carries only the row
            // position.
            if (acount == 0) {
                EventBus.getDefault().post(new MainActivityJumpToSettingMessageEvent(position));
            } else {
                ToastUtil.customToastView(context, context.getResources().getString(R.string.not_support));
            }
        });
    }

    /**
     * Publishes the opposite of the given state, so "0" sends SET_LAN_MODE,1 and "1" sends
     * SET_LAN_MODE,0; any other value sends nothing.
     */
    private void setLanMode(String uid, String lanModeState) {
        if ("0".equals(lanModeState)) {
            MqttHelper.getInstance().publish(uid, "SET_LAN_MODE,1");
        } else if ("1".equals(lanModeState)) {
            MqttHelper.getInstance().publish(uid, "SET_LAN_MODE,0");
        }
    }

    //播放，隐藏播放按钮
    private void startPlayAndHidePlayIcon(DeviceViewHolder holder, int position) {
        holder.ivThumb.setVisibility(View.GONE);
        holder.iv_play.setVisibility(View.GONE);
        mIsPlayArray.put(position, true);
        mBeforePlayPosition = position;

        mVideoPlayer.setPlayerView(holder.monitor);
        DeviceInfo entity = DeviceList.get(position);
        mVideoPlayer.startPlay(CameraList.get(position), entity.getChannelIndex(), entity.getUUID(), entity.getUID());
        // Posts true with the position, so subscribers learn which row has live video.
        EventBus.getDefault().post(new DeviceFragmentPlayVideoMessageEvent(true, position));
    }

    /**
     * 停止播放，显示播放图标
     */
    private void stopPlayAndShowPlayIcon(int position, DeviceViewHolder... holders) {
        mIsPlayArray.put(position, false);

        // The one shared player is stopped no matter which position is passed in, since only one
        // row plays at a time.
        mVideoPlayer.stopPlayAndReleaseMonitor();
        EventBus.getDefault().post(new DeviceFragmentPlayVideoMessageEvent(false, position));

        //显示播放图标
        if (holders.length > 0) {
            holders[0].ivThumb.setVisibility(View.VISIBLE);
            holders[0].iv_play.setVisibility(View.VISIBLE);
        } else {
            mHolder.ivThumb.setVisibility(View.VISIBLE);
            mHolder.iv_play.setVisibility(View.VISIBLE);
        }

        // Example: stopping position 3 while mBeforePlayPosition is 3 resets it to 0. Stopping
        // position 2 while it is 3 leaves it at 3.
        if (position == mBeforePlayPosition) {
            mBeforePlayPosition = 0;
        }
    }

    @Override
    public int getItemCount() {
        // Row count comes from DeviceList alone; CameraList is expected to be at least as long.
        return DeviceList.size();
    }

    /**
     * Appends to the end of each list separately, so the two stay index-aligned only if they had
     * equal length beforehand. The insert notice uses the device index.
     */
    public void addData(DeviceInfo deviceInfo, MyCamera mCamera) {
        int posi = DeviceList.size();
        DeviceList.add(posi, deviceInfo);
        int pos2 = CameraList.size();
        CameraList.add(pos2, mCamera);

        notifyItemInserted(posi);//通知演示插入动画
    }

    public void setOnItemClickListener(com.garnevan.aicamera.listener.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Sticky subscriber on the main thread, so on registration it also receives the last posted
     * state. State 2 shows connected; 1 and every other value show connecting, and only on the
     * shared holder field's status view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void connectStateChangeMessageEvent(ChangeConnectStateMessageEvent messageEvent) {
        Log.e("IOTCamera", "state:" + messageEvent.isState());
        if (messageEvent.isState() == 2) {
            holder.status.setText(context.getResources().getString(R.string.connstus_connected));
        } else if (messageEvent.isState() == 1) {
            holder.status.setText(context.getResources().getString(R.string.connstus_connecting));
        } else {
            holder.status.setText(context.getResources().getString(R.string.connstus_connecting));
        }
    }

    /**
     * Returns whether channel 0 is connected. If it is not, the result of registering the camera's
     * listener takes its place, and a connect with the stored UID, account and password plus a
     * start of channel 0 follow.
     */
    public boolean GetTutkStatue(MyCamera cameras) {
        boolean is = false;
        if (cameras != null) {
            is = cameras.TK_isChannelConnected(0);
            if (!is) {
                is = cameras.TK_registerIOTCListener(cameras.mSimpleIRegisterIOTCListener);
                cameras.TK_connect(cameras.getUID(), cameras.getmAcc(), cameras.getPassword());
                cameras.TK_start(0);
            }
        }

        // Sends the "UGNKG,1,YSGN," command with the current time over the camera's own channel 0
        // as IO control type 800, wrapped in bytes by publishTutk, whether or not the connection
        // was already up.
        String now = "UGNKG,1,YSGN," + Tools.get24NowTime();
        cameras.TK_sendIOCtrlToChannel(0, 800,
                MqttHelper.getInstance().publishTutk(now, cameras.getUID(), true).getBytes());
        return is;
    }

    /**
     * Holds one row's views, looked up once by id when the row is inflated so binds do not search
     * the layout again.
     */
    public class DeviceViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        public TextView status;
        private VideoMonitor monitor;
        private ImageView ivThumb;
        public TextView tv_magic;
        ImageView iv_play;
        private ImageView ivFullscreen;

        private TextView mTvPrivate;
        TextView mTvDetecting;
        TextView mTvLanMode;
        TextView mTvSetting;
        private ImageView mIvFirmwareNewVersionPoint;

        private ImageView mIvSdCardStatus;
        private ImageView mIvNFSStatus;
        public ImageView iv_video_loading;
        public TextView tv_loading_tips;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_camera_name);
            status = (TextView) itemView.findViewById(R.id.tv_camera_status);
            monitor = (VideoMonitor) itemView.findViewById(R.id.monitor);
            ivThumb = (ImageView) itemView.findViewById(R.id.iv_thumb);
            tv_magic = (TextView) itemView.findViewById(R.id.tv_magic);
            iv_play = (ImageView) itemView.findViewById(R.id.iv_play);
            ivFullscreen = (ImageView) itemView.findViewById(R.id.iv_fullscreen);
            mTvPrivate = (TextView) itemView.findViewById(R.id.tv_private);
            mTvDetecting = (TextView) itemView.findViewById(R.id.tv_detecting);
            mTvLanMode = (TextView) itemView.findViewById(R.id.tv_lan_mode);
            mTvSetting = (TextView) itemView.findViewById(R.id.tv_setting);
            mIvFirmwareNewVersionPoint = (ImageView) itemView.findViewById(R.id.iv_firmware_new_version_point);
            mIvSdCardStatus = itemView.findViewById(R.id.iv_sd_card_status);
            mIvNFSStatus = itemView.findViewById(R.id.iv_nfs_status);

        }

    }

}
