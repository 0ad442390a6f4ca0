/*
 * Shows a QR code that packs Wi-Fi credentials from the launching intent together with the stored
 * user id, a base URL from BaseUrl and the device's current GMT offset. onCreate inflates the
 * layout and hands off to initZxing, which reads the extras, builds the comma-separated payload
 * and renders it through Create2DCode into the image view before wiring the click listeners. The
 * next button opens the main screen and closes this one, the title's left button closes it, and
 * its right button opens an H5 page.
 */
package com.garnevan.aicamera.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.garnevan.aicamera.R;
import com.garnevan.aicamera.base.BaseActivity;
import com.garnevan.aicamera.base.BaseUrl;
import com.garnevan.aicamera.utils.JumpActivityManager;
import com.garnevan.aicamera.utils.ScreenSwitch;
import com.garnevan.aicamera.utils.TimeZoneUtils;
import com.garnevan.aicamera.utils.UtilSharedPreference;
import com.garnevan.aicamera.view.TitleLayout;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class ZxingActivity extends BaseActivity implements TitleLayout.OnLeftViewClickListener, TitleLayout.OnRightViewClickListener {

	private TitleLayout mTl;
	private TextView tv_next;
	private ImageView iv_zxing;
	private Context mContext;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zxing);
		mContext = this;
		initZxing();
	}

	private void initZxing() {
		mTl = findViewById(R.id.tl_zxing);
		tv_next = findViewById(R.id.tv_next);
		iv_zxing = findViewById(R.id.iv_zxing);
		Intent intent = getIntent();
		// Setup stops early when there are no extras. The return is needed because finish() alone
		// does not end this method, and the payload code below reads the bundle.
		if (intent == null) {
			finish();
			return;
		}
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			finish();
			return;
		}
		String wifiName = bundle.getString("wifiName");
		String wifiPW = bundle.getString("wifiPW");
		String uid = String.valueOf(UtilSharedPreference.getIntValue(context, "USERUID"));
		String currentTimeZoneGmtOffsetString = getCurrentTimeZoneGmtOffsetString();
		// Commas in the name and password become the four characters \x2c, so a comma typed in
		// either value can't be read as a field separator. For example, Home,5G is written as
		// Home\x2c5G.
		String str = "REVO," + uid + "," + wifiName.replace(",", "\\x2c")
				+ "," + wifiPW.replace(",", "\\x2c") + "," + BaseUrl.sQRCodeUrl + ":" + currentTimeZoneGmtOffsetString;

		// The requested size is 270 dp in pixels, for example 540 by 540 at a density of 2.0. A
		// failed encode is only logged, and the image view gets no bitmap.
		float density = getResources().getDisplayMetrics().density;
		try {
			iv_zxing.setImageBitmap(Create2DCode(str, (int) (270 * density), (int) (270 * density)));
		} catch (WriterException e) {
			e.printStackTrace();
		}
		mTl.setOnLeftViewClickListener(this);
		mTl.setOnRightViewClickListener(this);
		tv_next.setOnClickListener(this);
	}

	/**
	 * Encodes str as a UTF-8 QR code with the highest error-correction level (H) and no quiet-zone
	 * margin, then copies the matrix into a bitmap one module at a time. The bitmap takes its size
	 * from the matrix, which the encoder is asked to make 200 by 200.
	 */
	public Bitmap Create2DCode(String str, int w, int h) throws WriterException {
		Map<EncodeHintType, Object> hst = new HashMap();
		hst.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hst.put(EncodeHintType.MARGIN, 0);
		hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		BitMatrix matrix = new MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE, 200, 200, hst); //生成二维码矩阵信息
		int width = matrix.getWidth(); //矩阵宽度
		int height = matrix.getHeight(); //矩阵高度
		int[] pixels = new int[width * height]; //定义数组长度为矩阵高度*矩阵宽度，用于记录矩阵中像素信息
		for (int y = 0; y < height; y++) { //从行开始迭代矩阵
			for (int x = 0; x < width; x++) { //迭代列
				// Set modules become opaque black. Every other entry stays 0, which in ARGB_8888
				// is fully transparent, so the view's background shows between the modules.
				if (matrix.get(x, y)) { //如果有黑块点，记录信息
					pixels[y * width + x] = 0xff000000; //记录黑块信息
				}
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	private String getCurrentTimeZoneGmtOffsetString() {
		// The default zone's id, such as Europe/Paris, goes to TimeZoneUtils, and the text
		// appended to the payload is whatever that helper builds from it.
		String id = TimeZone.getDefault().getID();
		String currentTimeZoneString = TimeZoneUtils.createGmtOffsetString(id);
		return currentTimeZoneString;
	}

	@Override
	public void onClick(View v) {
		// The base handling runs first. This switch only adds the next button, which opens the
		// main screen and then finishes this activity.
		super.onClick(v);
		switch (v.getId()) {
			case R.id.tv_next:
				JumpActivityManager.getInstance().jumMainActivity(context);
				ScreenSwitch.finish(this);
				break;
			default:
				break;
		}
	}

	@Override
	public void onLeftViewClick(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Replaces the default back behavior, so the system back key and the title's left button
		// both close the screen through ScreenSwitch.
		ScreenSwitch.finish(this);
	}

	@Override
	public void onRightViewClick(View view) {
		// Opens the H5 screen with code 8 in its bundle. This activity is not finished here.
		Bundle bundle = new Bundle();
		bundle.putInt("code", 8);
		JumpActivityManager.getInstance().jumH5Activity(this, bundle);
	}
}
