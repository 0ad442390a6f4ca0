/*
 * Shows a camera preview with a scan frame and passes decoding to ScanManager. onCreate creates
 * the manager, which is then resumed and paused along with the activity. ScanManager reports back
 * through scanResult and scanError. A decoded text that starts with "c=" goes back to the calling
 * activity as the "msg" extra with RESULT_OK, and the screen closes. Any other text shows a toast
 * and scanning goes on.
 */
package com.garnevan.aicamera.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.google.zxing.Result;
import com.garnevan.aicamera.R;
import com.garnevan.aicamera.base.BaseActivity;
import com.garnevan.aicamera.utils.ToastUtil;
import com.garnevan.aicamera.view.TitleLayout;
import com.garnevan.aicamera.zxing.ScanListener;
import com.garnevan.aicamera.zxing.ScanManager;

/**
 * 关于扫一扫的页面
 */

public class ScanActivity extends BaseActivity implements ScanListener, TitleLayout.OnLeftViewClickListener {
  public static final String TAG = "ScanActivity";
  // 二维码请求码
  public static final int REQUEST_SCAN_MODE_QRCODE_MODE = 512;

  private ScanManager scanManager;
  private TitleLayout mTl;
  private SurfaceView mSurfaceView;
  private LinearLayout scanContainer;
  private RelativeLayout capture_crop_view;
  private ImageView capture_scan_line;
  private Context mContext;


  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Keeps the screen on while the camera preview is showing.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    setContentView(R.layout.activity_scan);
    mContext = this;
    // 控件初始化
    initView();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // scanManager is created in initView during onCreate, which always runs before onResume, so it
    // is set by this point.
    scanManager.onResume();

  }

  @Override
  public void onPause() {
    super.onPause();
    scanManager.onPause();
  }

  void startScan() {
    scanManager.reScan();
  }

  /**
   * 注册控件
   */
  private void initView() {
    mTl = (TitleLayout) findViewById(R.id.tl_scan);
    mSurfaceView = (SurfaceView) findViewById(R.id.capture_preview);
    scanContainer = (LinearLayout) findViewById(R.id.capture_container);
    capture_crop_view= (RelativeLayout) findViewById(R.id.capture_crop_view);
    capture_scan_line= (ImageView) findViewById(R.id.capture_scan_line);

    mTl.setOnLeftViewClickListener(this);
    // The request code 512 and this activity, as the ScanListener, are passed in so that results
    // come back to scanResult and scanError.
    scanManager = new ScanManager(this, mSurfaceView, scanContainer, capture_crop_view,capture_scan_line,
                                  REQUEST_SCAN_MODE_QRCODE_MODE, this);
  }

  @Override
  public void scanResult(Result rawResult, Bundle bundle) {
    // 获取扫描结果
    String strResult = rawResult.getText();

    // Only texts with this prefix are returned. Anything else keeps the screen open, shows a toast
    // and scans again.
    if (strResult.startsWith("c=")) {
      // 局域网连接二维码返回
      Intent mIntent = new Intent();
      mIntent.putExtra("msg", strResult);
      this.setResult(RESULT_OK, mIntent);
      this.finish();
    } else {
      ToastUtil.showShort(mContext, "二维码出错");
      startScan();
    }
  }

  @Override
  public void scanError(Exception e) {
    ToastUtil.showShort(mContext, e.getMessage());
    // An error whose message starts with this prefix also hides the preview surface. A null
    // message only produces the toast.
    if (e.getMessage() != null && e.getMessage().startsWith("相机")) {
      mSurfaceView.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public void onLeftViewClick(View view) {
    onBackPressed();
  }

  @Override
  public void onBackPressed() {
    // Finishes without calling setResult, so the caller gets RESULT_CANCELED and no "msg" extra.
    finish();
  }

}
