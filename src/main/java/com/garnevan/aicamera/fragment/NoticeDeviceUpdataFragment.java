/*
 * Device update prompt shown as a dialog fragment with cancel, confirm and close controls.
 * newInstance puts the two button labels into the arguments, and onCreateDialog reads them, using
 * defaults when they are missing, and builds the view. The two buttons report back through
 * mDialogListener from the base class, while the close icon simply dismisses. setViewPosition then
 * makes the dialog window transparent, centered and full width, using the activity saved in
 * onAttach.
 */
package com.garnevan.aicamera.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garnevan.aicamera.R;

/**
 * 设备升级弹框
 */
public class NoticeDeviceUpdataFragment extends BaseDialogFragment {
    public Activity mContext;
    private String mPositiveBtnTxt;
    private String mNegativeBtnTxt;
    private TextView updateCancel;
    private TextView updateSubmit;
    private ImageView deviceUpdateClose;


    /**
     * The labels are stored in the arguments Bundle so they can be read again whenever the dialog
     * is rebuilt.
     */
    public static NoticeDeviceUpdataFragment newInstance(String positiveBtnTxt, String negativeBtnTxt) {
        Bundle args = new Bundle();
        NoticeDeviceUpdataFragment fragment = new NoticeDeviceUpdataFragment();
        args.putString("positiveBtnTxt", positiveBtnTxt);
        args.putString("negativeBtnTxt", negativeBtnTxt);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // setViewPosition reads the window manager from this field, so it depends on the fragment
        // having been attached first.
        mContext = activity;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The default is used only when the key is absent or maps to null; if there is no
            // Bundle at all, both labels stay null and the buttons show no text.
            mPositiveBtnTxt = bundle.getString("positiveBtnTxt", getString(R.string.confirm));
            mNegativeBtnTxt = bundle.getString("negativeBtnTxt", getString(R.string.cancel));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View obj = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_device_update, null);
        builder.setView(obj);
        updateCancel = obj.findViewById(R.id.updateCancel);
        updateSubmit = obj.findViewById(R.id.updateSubmit);
        deviceUpdateClose = obj.findViewById(R.id.deviceUpdateClose);
        updateCancel.setText(mNegativeBtnTxt);
        updateSubmit.setText(mPositiveBtnTxt);
        updateCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the buttons do nothing and the dialog stays open; the
                // listener decides whether to dismiss.
                if (mDialogListener != null) {
                    mDialogListener.onDialogNegativeClick(NoticeDeviceUpdataFragment.this);
                }
            }
        });
        updateSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialogListener != null) {
                    mDialogListener.onDialogPositiveClick(NoticeDeviceUpdataFragment.this);
                }
            }
        });
        deviceUpdateClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // builder.show() creates the AlertDialog, shows it and returns it as the fragment's
        // dialog.
        return builder.show();
    }

    @Override
    public void setViewPosition() {
        super.setViewPosition();
        Window dialogWindow = getDialog().getWindow();
        // A transparent window background means the inflated layout's own drawables set the
        // visible shape.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics m = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(m);

        WindowManager.LayoutParams wlp = dialogWindow.getAttributes();
        wlp.gravity = Gravity.CENTER;
        // The window fills the screen width, and its height follows the content.
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(wlp);
    }
}
