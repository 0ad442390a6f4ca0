/*
 * Measures how fast this app's UID is receiving data and posts the rate as text to a Handler
 * supplied by the caller, using NETWORK_SPEED_CODE as the message what. startNetworkSpeedTimer
 * records a byte and time baseline, then a Timer task periodically computes the rate since the
 * last tick and sends it. stopNetworkSpeedTimer cancels that timer. The baseline fields are shared
 * between start and the timer thread. A static check reports whether an active network is
 * connected.
 */
package com.garnevan.aicamera.utils;

import static android.Manifest.permission.ACCESS_NETWORK_STATE;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.RequiresPermission;

import com.garnevan.aicamera.base.BaseApplication;

import java.math.BigDecimal;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class NetWorkSpeedUtils {
    /**
     * 网速消息的 what 值
     */
    public static final int NETWORK_SPEED_CODE = 100;
    /**
     * 网络下载速度的单位
     */
    private static final String NETWORK_SPEED_UNIT = "K/s";
    /**
     * 网络下载速度的格式
     */
    private static final String NETWORK_SPEED_FORMAT_STRING = "%s%s";
    /**
     * 网络下载速度的格式
     */
    private static final double NETWORK_SPEED_FORMAT_PATTERN = 0.00D;
    /**
     * 上次流量合计
     */
    private long lastTotalRxBytes = 0;
    /**
     * 上次刷新网络速度的时间
     */
    private long lastTimeStamp = 0;
    /**
     * 上一次接收到的字节数
     */
    private long lastRxBytes = 0;
    /**
     * 上次刷新数据的时间戳
     */
    private long lastTimeMills = 0;
    /**
     * 用于刷新网速信息的 handler
     */
    private Handler mHandler;
    /**
     * 定时器
     */
    private Timer mTimer;
    /**
     * 上下文
     */
    private Context context;

    /**
     * The handler must not be null, because every tick obtains and sends a message through it.
     */
    public NetWorkSpeedUtils(Context context, Handler handler) {
        this.context = context;
        this.mHandler = handler;
    }

    /**
     * 总流量
     */
    private long getTotalRxBytes() {
        return TrafficStats.getUidRxBytes(context.getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0 :
                (TrafficStats.getTotalRxBytes() / 1024); // 转为 KB
    }

    /**
     * 更新网速
     */
    private void showNetSpeed() {
        long nowTotalRxBytes = getTotalRxBytes();
        long nowTimeStamp = System.currentTimeMillis();
        long multi = 1000L;
        long speed1 = ((multi * (nowTotalRxBytes - lastTotalRxBytes)) / (nowTimeStamp - lastTimeStamp));
        long speed2 = (multi * (nowTotalRxBytes - lastTotalRxBytes)) % (nowTimeStamp - lastTimeStamp);
        lastTimeStamp = nowTimeStamp;
        lastTotalRxBytes = nowTotalRxBytes;
        Message msg = mHandler.obtainMessage();
        msg.what = NETWORK_SPEED_CODE;
        msg.obj = String.valueOf(speed1) + "." + String.valueOf(speed2) + " kb/s";
        mHandler.sendMessage(msg);
    }

    /**
     * First tick after 1 s, then every 2 s. Each call makes a new Timer without cancelling the old
     * one, so call stop first. The first reading counts from the bytes and time recorded at start.
     */
    public void startNetworkSpeedTimer(){
        lastRxBytes = getUidRxBytes();
        lastTimeMills = System.currentTimeMillis();
        mTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread; the Handler delivers the text on its looper's
                // thread, where views can be updated.
                Message msg = mHandler.obtainMessage();
                msg.what = NETWORK_SPEED_CODE;
                msg.obj = getNetworkSpeed();
                mHandler.sendMessage(msg);
            }
        };
        mTimer.schedule(task, 1000, 2000);
    }

    private String getNetworkSpeed() {
        long lastRxBytes = getUidRxBytes();
        long nowTimeMills = System.currentTimeMillis();
        double result = (lastRxBytes - this.lastRxBytes);
        // Elapsed time is taken in fractional seconds before dividing. A 2 s tick with 409600
        // bytes gives 200.0.
        result = result / 1024.0d / ((nowTimeMills - lastTimeMills) / 1000.0d);
        this.lastRxBytes = lastRxBytes;
        lastTimeMills = nowTimeMills;
        BigDecimal bigDecimal = new BigDecimal(result);
        // The rate is rounded half-up to two decimals, so 123.456 becomes 123.46. Because it is
        // then appended to the unit through Double's string form, 200.0 is shown as "200.0K/s",
        // not "200.00K/s".
        result = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        return String.format(Locale.getDefault(), NETWORK_SPEED_FORMAT_STRING, result + "", NETWORK_SPEED_UNIT);
    }

    /**
     * 计算已使用的网络流量
     */
    private long getUidRxBytes() {
        // When per-UID counts are unsupported the method returns 0, so every tick then reports a
        // rate of 0.
        long uid = TrafficStats.getUidRxBytes(context.getApplicationInfo().uid);
        return uid == TrafficStats.UNSUPPORTED ? 0 : uid;
    }

    /**
     * 停止刷新网络速度
     */
    public void stopNetworkSpeedTimer() {
        // The null check and reset make repeated stop calls harmless and let a later start create
        // a fresh Timer.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * 判断是否连网
     */
    @RequiresPermission(ACCESS_NETWORK_STATE)
    public static boolean isConnected() {
        // Returns false when there is no active network or no ConnectivityManager.
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 获取活动的网络状态
     */
    @RequiresPermission(ACCESS_NETWORK_STATE)
    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null){
            return null;
        }
        return cm.getActiveNetworkInfo();
    }
}
