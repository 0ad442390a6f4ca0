/*
 * Shows a centered notice dialog built from the fragment_update layout, with a version label, a
 * message and two text buttons. The newInstance overloads pack the texts into the fragment
 * arguments; onCreateDialog reads them back, fills the views and returns the shown dialog. Button
 * clicks go to the mDialogListener inherited from the base class, and setViewPosition resizes the
 * dialog window afterwards. onAttach must run before onCreateDialog and setViewPosition, because
 * both read mContext.
 */
package com.garnevan.aicamera.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.utils.Tools;

public class NoticeDialogFragment extends BaseDialogFragment {

    private String mMsg = "";
    private String mTitle;
    public Activity mContext;

    private String mPositiveBtnTxt;
    private String mNegativeBtnTxt;


    private TextView updateVersionNo;
    private TextView updateCancel;
    private TextView updateSubmit;
    private TextView updateContentView;

    private String topVersionNo = "";

    /**
     * The arguments arrive in a different order from the five-argument overload: msg, positive
     * text, version and negative text are forwarded with an empty title.
     */
    public static NoticeDialogFragment newInstance(String msg,
                                                   String positiveBtnTxt,String topVersionNo, String negativeBtnTxt) {
        return newInstance("", msg,topVersionNo, positiveBtnTxt, negativeBtnTxt);
    }

    public static NoticeDialogFragment newInstance(String title, String msg,String topVersionNo,
                                                   String positiveBtnTxt, String negativeBtnTxt) {
        Bundle args = new Bundle();
        NoticeDialogFragment fragment = new NoticeDialogFragment();
        args.putString("title", title);
        args.putString("msg", msg);
        args.putString("topVersionNo", topVersionNo);
        args.putString("positiveBtnTxt", positiveBtnTxt);
        args.putString("negativeBtnTxt", negativeBtnTxt);

        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Keeps the host activity so that building the version label and measuring the screen have an
     * Activity to work with.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getString with a default falls back to it when the key is missing or holds
            // null. A null title therefore becomes the new-version string, but the empty title
            // from the four-argument overload stays empty.
            mTitle = bundle.getString("title", getString(R.string.firmware_update_discover_new_version));
            mMsg = bundle.getString("msg");
            topVersionNo = bundle.getString("topVersionNo");
            mPositiveBtnTxt = bundle.getString("positiveBtnTxt", getString(R.string.confirm));
            mNegativeBtnTxt = bundle.getString("negativeBtnTxt", getString(R.string.cancel));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_update, null);
        builder.setView(view);
        updateVersionNo = view.findViewById(R.id.updateVersionNo);
        updateCancel = view.findViewById(R.id.updateCancel);
        updateSubmit = view.findViewById(R.id.updateSubmit);
        updateContentView = view.findViewById(R.id.updateContentView);
        updateCancel.setText(mNegativeBtnTxt);
        updateSubmit.setText(mPositiveBtnTxt);
        // The label is the app_version_no text followed directly by the version, so "1.2" gives
        // that text plus "1.2". A null version is appended as the text "null".
        String appVersionNoString = mContext.getResources().getString(R.string.app_version_no) + topVersionNo;
        updateVersionNo.setText(appVersionNoString);
        updateContentView.setText(mMsg);

        // Both buttons only report the click. Dismissing the dialog is up to the listener, and
        // without a listener a click does nothing.
        updateCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 取消
                if (NoticeDialogFragment.this.mDialogListener != null) {
                    NoticeDialogFragment.this.mDialogListener.onDialogNegativeClick(NoticeDialogFragment.this);
                }
            }
        });
        updateSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 确定
                if (NoticeDialogFragment.this.mDialogListener != null) {
                    NoticeDialogFragment.this.mDialogListener.onDialogPositiveClick(NoticeDialogFragment.this);
                }
            }
        });

        // builder.show() creates and displays the dialog and returns that same instance to the
        // fragment.
        return builder.show();
    }

    @Override
    public void setViewPosition() {
        super.setViewPosition();

        Window dialogWindow = getDialog().getWindow();
        // A fully transparent window background lets only the inflated layout's own background
        // show around the content.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        DisplayMetrics d = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(d);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The height comes from the screen width, not the height, so a 1080 px wide screen gives a
        // 1296 px tall window while the width fills the parent.
        lp.height = (int) (Tools.getScreenWidth(mContext) * 1.2);
        dialogWindow.setAttributes(lp);
    }
}
