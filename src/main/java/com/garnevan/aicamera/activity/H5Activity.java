/*
 * Loads a bundled HTML page into a WebView and takes the title from TITLES using the same code. A
 * missing or out-of-range code closes the activity before any layout is set. The back key first
 * steps through the WebView's own history and only then leaves, while the title's back button
 * leaves at once.
 */
package com.garnevan.aicamera.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.base.BaseActivity;
import com.garnevan.aicamera.utils.ScreenSwitch;
import com.garnevan.aicamera.view.TitleLayout;

/**
 * Shows one of the app's help pages, picked by the int extra "code": 0 agreement, 1 privacy,
 * 2 common problems, 3 Alexa, 4 Google, 5 IFTTT, 6 NAS, 7 RTSP, 8 Wi-Fi pairing, 9 firmware.
 * The pages are local files, assets/h5/<code>.html.
 */
public class H5Activity extends BaseActivity implements TitleLayout.OnLeftViewClickListener {

    /**
     * Indexed by code, so its length is also the number of valid codes.
     */
    private static final int[] TITLES = {
            R.string.scr_h5_title_0, R.string.scr_h5_title_1, R.string.scr_h5_title_2,
            R.string.scr_h5_title_3, R.string.scr_h5_title_4, R.string.scr_h5_title_5,
            R.string.scr_h5_title_6, R.string.scr_h5_title_7, R.string.scr_h5_title_8,
            R.string.scr_h5_title_9};

    private WebView mWebView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 when the extra is absent, which the range check below rejects.
        int code = getIntent().getIntExtra("code", -1);
        if (code < 0 || code >= TITLES.length) {
            finish();
            return;
        }
        setContentView(R.layout.activity_h5);
        TitleLayout titleLayout = (TitleLayout) findViewById(R.id.tl_h5);
        titleLayout.setMiddleText(TITLES[code]);
        titleLayout.setOnLeftViewClickListener(this);
        mWebView = (WebView) findViewById(R.id.wv_h5);
        // Links stay inside this screen instead of opening a browser.
        mWebView.setWebViewClient(new WebViewClient());
        // The page file name is the code itself followed by .html.
        mWebView.loadUrl("file:///android_asset/h5/" + code + ".html");
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            ScreenSwitch.finish(this);
        }
    }

    @Override
    public void onLeftViewClick(View view) {
        ScreenSwitch.finish(this);
    }

    @Override
    protected void onDestroy() {
        // mWebView is null when onCreate ended early, and it is set to null after destroy so
        // onBackPressed cannot use it again.
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }
}
