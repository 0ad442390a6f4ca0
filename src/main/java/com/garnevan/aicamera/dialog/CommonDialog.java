/*
 * Shows a two-button confirmation dialog whose texts and colours are gathered through chained
 * setters on a shared instance. Callers chain setters after with(), then call show(). show
 * inflates dialog_common, sets the window to 85% of screen width and fills the views, using the
 * cancel and confirm strings and colours for any button whose text is empty. Button taps go to the
 * DialogListener along with the Dialog; the click handlers do not close it themselves. dismiss()
 * closes a showing dialog and drops the shared instance.
 */
package com.garnevan.aicamera.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.utils.Tools;

/**
 * Process-wide singleton; the caller's Context is kept until dismiss clears the instance, so
 * later with() calls with the same context reuse any text, colours and listener set before. A call
 * with a different context starts a new instance.
 */
public class CommonDialog {
    private static CommonDialog instance;

    /**
     * Used for resources, layout inflation and creating the Dialog, so it must be a context that
     * can show a window.
     */
    private Context mContext;
    private Dialog dialog;
    private String titleTxt;//标题
    private String contentTxt;//内容
    private String leftTxt;//左边文本框
    private String rightTxt;//右边文本框

    /**
     * A colour that is never set stays 0, which as an ARGB int is fully transparent. A gravity
     * that is never set stays 0, which is Gravity.NO_GRAVITY.
     */
    private int titleColor;
    private int contentColor;
    private int leftTxtColor;
    private int rightTxtColor;
    private int gravity;

    /**
     * A new instance is created when none exists yet or the context differs from the kept one.
     */
    public static CommonDialog with(Context context) {
        if (instance == null || instance.mContext != context) {
            synchronized (CommonDialog.class) {
                if (instance == null || instance.mContext != context) {
                    instance = new CommonDialog(context);
                }
            }
        }
        return instance;
    }

    private CommonDialog(Context context) {
        this.mContext = context;
    }

    public CommonDialog setTitle(String string) {
        // The default colour is read from resources at call time.
        return setTitle(string, mContext.getResources().getColor(R.color.dialog_title_color));
    }

    public CommonDialog setTitle(String string, @ColorInt int color) {
        titleTxt = string;
        titleColor = color;
        return this;
    }

    public CommonDialog setContent(String string) {
        // The shorter setContent overloads fill in the default content colour and/or
        // Gravity.CENTER.
        return setContent(string, mContext.getResources().getColor(R.color.dialog_content_color), Gravity.CENTER);
    }


    public CommonDialog setContent(String string, @ColorInt int color) {
        return setContent(string, color, Gravity.CENTER);
    }

    public CommonDialog setContent(String string, @ColorInt int color, int gravity) {
        contentTxt = string;
        contentColor = color;
        this.gravity = gravity;
        return this;
    }

    public CommonDialog setLeftBtn(String string) {
        leftTxt = string;
        // Delegates to the two-argument form, which stores the text together with the default
        // cancel colour.
        return setLeftBtn(string, mContext.getResources().getColor(R.color.dialog_cancel_color));
    }

    public CommonDialog setLeftBtn(String string, @ColorInt int color) {
        leftTxt = string;
        leftTxtColor = color;
        return this;
    }

    public CommonDialog setRightBtn(String string) {
        return setRightBtn(string, mContext.getResources().getColor(R.color.dialog_confirm_color));
    }

    public CommonDialog setRightBtn(String string, @ColorInt int color) {
        rightTxt = string;
        rightTxtColor = color;
        return this;
    }

    private DialogListener dialogListener;

    public CommonDialog setDialogListener(DialogListener listener) {
        dialogListener = listener;
        return this;
    }

    //展示对话框
    public void show() {
        // A new Dialog is made on every call and kept in dialog, which dismiss() later closes.
        dialog = new Dialog(mContext, R.style.BaseDialogFullStyle);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_common, null);
        dialog.setContentView(view);
        // Only taps outside the window are ignored; this call does not change the back key.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // The width is a fraction of the screen, e.g. 1080 px × 0.85 = 918 px. It takes effect
        // when the attributes are set back a few lines below.
        lp.width = (int) (Tools.getScreenWidth(mContext) * 0.85);

        TextView dialogTitleTv = view.findViewById(R.id.dialogTitleTv);
        TextView dialogContentTv = view.findViewById(R.id.dialogContentTv);
        TextView dialogSureTv = view.findViewById(R.id.dialogSureTv);
        TextView dialogCancelTv = view.findViewById(R.id.dialogCancelTv);
        window.setAttributes(lp);

        // TextUtils.isEmpty treats null and "" alike, so the title view is hidden in both cases.
        if (TextUtils.isEmpty(titleTxt)) {
            dialogTitleTv.setVisibility(View.GONE);
        } else {
            dialogTitleTv.setText(titleTxt);
            dialogTitleTv.setTextColor(titleColor);
            dialogTitleTv.setVisibility(View.VISIBLE);
        }

        // The content is set without a check; a null string shows as empty text.
        dialogContentTv.setText(contentTxt);
        dialogContentTv.setTextColor(contentColor);
        dialogContentTv.setGravity(gravity);
        // An empty left text falls back to the cancel string and the cancel colour, so any colour
        // set for it is not used.
        if (TextUtils.isEmpty(leftTxt)) {
            dialogCancelTv.setText(mContext.getResources().getString(R.string.cancel));
            dialogCancelTv.setTextColor(mContext.getResources().getColor(R.color.dialog_cancel_color));
        } else {
            dialogCancelTv.setText(leftTxt);
            dialogCancelTv.setTextColor(leftTxtColor);
        }

        if (TextUtils.isEmpty(rightTxt)) {
            dialogSureTv.setText(mContext.getResources().getString(R.string.confirm));
            dialogSureTv.setTextColor(mContext.getResources().getColor(R.color.dialog_confirm_color));
        } else {
            dialogSureTv.setText(rightTxt);
            dialogSureTv.setTextColor(rightTxtColor);
        }

        dialogCancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at click time, so a listener set after show() still
                // receives taps.
                if (dialogListener != null) {
                    dialogListener.onClickLeft(dialog);
                }
            }
        });

        dialogSureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogListener != null) {
                    dialogListener.onClickRight(dialog);
                }
            }
        });
        dialog.show();
    }

    //销毁对话框
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog.cancel();
        }
        dialog = null;
        // With the instance cleared, the next with() makes a fresh object, and earlier texts,
        // colours and the listener are gone.
        instance = null;
    }


    /**
     * Both callbacks receive the shown Dialog so the caller can close it, for example through
     * dismiss().
     */
    public interface DialogListener {
        void onClickLeft(Dialog dialog);

        void onClickRight(Dialog dialog);
    }

}
