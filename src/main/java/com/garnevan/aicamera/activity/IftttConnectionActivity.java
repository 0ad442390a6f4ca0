/*
 * onCreate settles everything once. It reads the stored user id and builds mToken only for a
 * positive id. It then either greys out the copy button or fills in the state text and wires the
 * button to onClick. onClick reads mToken again and puts its Gson JSON on the clipboard, so the
 * token shown and the token copied come from the same object. Both back paths end in
 * ScreenSwitch.finish.
 */
package com.garnevan.aicamera.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.base.BaseActivity;
import com.garnevan.aicamera.bean.IftttBackUserTokenBean;
import com.garnevan.aicamera.utils.ScreenSwitch;
import com.garnevan.aicamera.utils.ToastUtil;
import com.garnevan.aicamera.utils.UtilSharedPreference;
import com.garnevan.aicamera.view.TitleLayout;
import com.google.gson.Gson;

/**
 * Links IFTTT to the signed-in account: shows the account and its user token (the account id,
 * type "uid") and copies the token, as the JSON of IftttBackUserTokenBean, for the IFTTT service.
 * Nothing is sent anywhere; signed out, the copy button is disabled.
 */
public class IftttConnectionActivity extends BaseActivity implements TitleLayout.OnLeftViewClickListener {

    /**
     * Null while signed out; otherwise type "uid" and the id as a decimal string, e.g. uid 42
     * gives user_token "42".
     */
    private IftttBackUserTokenBean mToken;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ifttt_connection);
        ((TitleLayout) findViewById(R.id.tl_ifttt_connection)).setOnLeftViewClickListener(this);
        TextView tvState = (TextView) findViewById(R.id.tv_ifttt_state);
        TextView tvCopy = (TextView) findViewById(R.id.tv_ifttt_copy_token);

        // Any stored value of zero or less counts as signed out and leaves mToken null.
        int uid = UtilSharedPreference.getIntValue(this, "USERUID");
        if (uid > 0) {
            mToken = new IftttBackUserTokenBean();
            mToken.setType("uid");
            mToken.setUser_token(String.valueOf(uid));
        }
        if (mToken == null) {
            tvState.setText(R.string.scr_ifttt_state_signed_out);
            // Disabled and half transparent, and no click listener is set, so onClick never
            // receives this view.
            tvCopy.setEnabled(false);
            tvCopy.setAlpha(0.5f);
        } else {
            String account = UtilSharedPreference.getStringValue(this, "USERNAME");
            // The format string takes three arguments in this order: account name, token type and
            // token value.
            tvState.setText(getString(R.string.scr_ifttt_state_linked, account,
                    mToken.getType(), mToken.getUser_token()));
            tvCopy.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // mToken is tested again so that a click can never serialize a null token.
        if (v.getId() == R.id.tv_ifttt_copy_token && mToken != null) {
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // The label only describes the clip; the clip's text is the bean as serialized by
            // Gson.
            cm.setPrimaryClip(ClipData.newPlainText("ifttt_user_token", new Gson().toJson(mToken)));
            ToastUtil.customToastView(this, getString(R.string.scr_ifttt_token_copied));
        }
    }

    @Override
    public void onBackPressed() {
        ScreenSwitch.finish(this);
    }

    @Override
    public void onLeftViewClick(View view) {
        // The title's left control takes the same path as the system back key.
        onBackPressed();
    }
}
