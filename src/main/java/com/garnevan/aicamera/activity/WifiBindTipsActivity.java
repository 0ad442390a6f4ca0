/*
 * Shows the tip screen that comes before pairing: a looping guide video on a SurfaceView and a
 * prompt whose colored highlight is built differently for Chinese and other locales. The video
 * player exists only after the surface is created and is released when the surface is destroyed or
 * in onDestroy. The next button
 * leads to the Wi-Fi entry screen, the underlined link to the camera reset screen, and the title
 * bar's right view to the H5 screen with code 8.
 */
package com.garnevan.aicamera.activity;

import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.SpanUtils;
import com.garnevan.aicamera.R;
import com.garnevan.aicamera.base.BaseActivity;
import com.garnevan.aicamera.utils.JumpActivityManager;
import com.garnevan.aicamera.utils.ScreenSwitch;
import com.garnevan.aicamera.utils.Tools;
import com.garnevan.aicamera.view.TitleLayout;

import java.io.IOException;

public class WifiBindTipsActivity extends BaseActivity implements TitleLayout.OnLeftViewClickListener, SurfaceHolder.Callback, MediaPlayer.OnCompletionListener, TitleLayout.OnRightViewClickListener {
    private TextView nextStep;
    private TitleLayout titleLayout;
    private MediaPlayer mediaPlayer;
    private SurfaceView device_surface;
    private SurfaceHolder surfaceHolder;
    private TextView tv_wifi_prompt;
    private TextView ledLightNotPlusing;



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_tips);
        initView();
    }

    private void initView() {
        nextStep = findViewById(R.id.tv_next_step);
        titleLayout = findViewById(R.id.tl_wifi);
        device_surface =  findViewById(R.id.device_surface);
        tv_wifi_prompt = findViewById(R.id.tv_wifi_prompt);
        ledLightNotPlusing = findViewById(R.id.ledLightNotPlusing);
        // Playback is started from surfaceCreated, because MediaPlayer needs a valid Surface to
        // draw on.
        surfaceHolder = device_surface.getHolder();
        surfaceHolder.addCallback(this);
        //Surface PUSH模式,表示Surface管理自己的Buffer，主要用于摄像头预览或电影播放 。 在这种模式下，Surface 自己的渲染不受 UI 控制。
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        device_surface.getHolder().addCallback(this);
        nextStep.setOnClickListener(this);
        titleLayout.setOnLeftViewClickListener(this);
        titleLayout.setOnRightViewClickListener(this);
        ledLightNotPlusing.setOnClickListener(this);

        //设置下划线
        ledLightNotPlusing.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // In Chinese the prompt uses an HTML font tag to color only the plusing_green part, and
        // fromHtml turns it into styled text.
        if (Tools.isZh(context)) {
            String tips1 = getResources().getString(R.string.device_connection_tips) + "<font color=\"#45C37B\">" + getResources().getString(R.string.plusing_green) + "</font>";
            tv_wifi_prompt.setText(Html.fromHtml(tips1));

        } else {
            // Each setForegroundColor applies to the piece appended just before it, so the two tip
            // strings take one color and led_light and plusing_green the other; the single spaces
            // between them stay uncolored.
            SpanUtils.with(tv_wifi_prompt)
                    .append(getResources().getString(R.string.device_connection_tips))
                    .setForegroundColor(getResources().getColor(R.color.connection_guide_tips_color))
                    .append(" ").append(getResources().getString(R.string.led_light))
                    .setForegroundColor(getResources().getColor(R.color.connection_guide_led_color))
                    .append(" ").append(getResources().getString(R.string.device_connection_tips2))
                    .setForegroundColor(getResources().getColor(R.color.connection_guide_tips_color))
                    .append(" ").append(getResources().getString(R.string.plusing_green))
                    .setForegroundColor(getResources().getColor(R.color.connection_guide_led_color))
                    .create();

        }
    }

    @Override
    public void onClick(View v) {
        // Branches on the view id; clicks from any other view are ignored.
        if (v.getId() == R.id.tv_next_step) {
            JumpActivityManager.getInstance().jumWifiActivity(this);
        } else if (v.getId() == R.id.ledLightNotPlusing) {
            JumpActivityManager.getInstance().jumResetCameraActivity(this);

        }
    }


    @Override
    public void onLeftViewClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        ScreenSwitch.finish(this);
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    //SurfaceHolder的surface被销毁时调用此方法。
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is null when the surface was never created, so this check skips stop and
        // release in that case.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        //引导视频放在Raw文件夹
        Uri path = Uri.parse("android.resource://" + context.getPackageName() + "/2131689473");
        // A new player is made each time the surface is created; the completion listener is set
        // before start so that the first end of the video is caught.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        try {
            // prepare is synchronous and blocks until the resource is ready to play.
            mediaPlayer.setDataSource(this, path);
            mediaPlayer.setSurface(holder.getSurface());
            //准备
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
            return;
        }
        mediaPlayer.start();

    }

    @Override
    public void onCompletion(MediaPlayer player) {

        // Restarts after the first playthrough and turns on looping, so later plays repeat without
        // calling back here again.
        player.start();
        player.setLooping(true);
    }

    @Override
    public void onRightViewClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putInt("code", 8);
        JumpActivityManager.getInstance().jumH5Activity(this, bundle);

    }
}
