/*
 * Shows a centered modal dialog for choosing between two encode formats, stored as the strings "1"
 * (the encodeFormatH265 panel) and "0" (the encodeFormatH264 panel). Callers obtain the shared
 * instance with with(context), chain setCurrentEncodeFormat and setDialogListener, then call
 * show(). Taps on the two panels rewrite the shared encodeFormat field, and the confirm button
 * hands that field to onClickRight while cancel calls onClickLeft. Neither button closes the
 * dialog itself, so the listener is expected to call dismiss(), which also drops the shared
 * instance.
 */
package com.garnevan.aicamera.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.utils.Tools;

/**
 * 切换编码方式dialog
 * */
public class SwitchEncodeFormatDialog {

	/**
	 * Process-wide single instance, kept until dismiss() clears it; while it lives, with() replaces
	 * it when called with a different context.
	 */
	private static SwitchEncodeFormatDialog instance;

	private Dialog dialog;
	private Context mContext;

	/**
	 * Only "1" or "0" preselects a panel in show(); the panel click handlers overwrite this field,
	 * so confirm reports the last tap rather than the value the caller passed in.
	 */
	private String encodeFormat;

	private DialogListener dialogListener;

	/**
	 * Double-checked creation under the class lock; the field is not volatile. A call with a
	 * different context builds a new instance holding that context.
	 */
	public static SwitchEncodeFormatDialog with(Context mContext) {
		if (instance == null || instance.mContext != mContext) {
			synchronized (SwitchEncodeFormatDialog.class) {
				if (instance == null || instance.mContext != mContext) {
					instance = new SwitchEncodeFormatDialog(mContext);
				}
			}
		}
		return instance;
	}

	private SwitchEncodeFormatDialog(Context mContext) {
		this.mContext = mContext;
	}

	public SwitchEncodeFormatDialog setCurrentEncodeFormat(String encodeFormat) {
		this.encodeFormat = encodeFormat;
		return this;
	}

	public SwitchEncodeFormatDialog setDialogListener(DialogListener dialogListener) {
		this.dialogListener = dialogListener;
		return this;
	}

	public void show() {
		// Each call builds a fresh Dialog and view tree, replacing any earlier dialog reference,
		// so the click handlers below capture only this call's views.
		dialog = new Dialog(mContext, R.style.BaseDialogFullStyle);
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_switch_encode_format, null);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		// The width is 85% of the screen width, truncated to int, for example 1080 px gives 918.0
		// and then 918; it takes effect only once setAttributes runs further down.
		double windowsWidth = (Tools.getScreenWidth(mContext) * 0.85);
		params.width = (int) (windowsWidth);


		TextView dialogTitleTv = (TextView) view.findViewById(R.id.dialogTitleTv);
		final TextView contentTv = (TextView) view.findViewById(R.id.dialogContentTv);
		TextView dialogSureTv = (TextView) view.findViewById(R.id.dialogSureTv);
		TextView dialogCancelTv = (TextView) view.findViewById(R.id.dialogCancelTv);
		
		final LinearLayout encodeFormatH265 = (LinearLayout) view.findViewById(R.id.encodeFormatH265);
		final LinearLayout encodeFormatH264 = (LinearLayout) view.findViewById(R.id.encodeFormatH264);

		window.setAttributes(params);
		// For null or any value other than "1" or "0", neither panel is selected and the content
		// text keeps whatever the layout defines.
		if ("1".equals(encodeFormat)) {
			encodeFormatH265.setSelected(true);
			encodeFormatH264.setSelected(false);
			contentTv.setText(mContext.getResources().getString(R.string.dialog_encode_format_h265_content));
		} else if ("0".equals(encodeFormat)) {
			encodeFormatH265.setSelected(false);
			encodeFormatH264.setSelected(true);
			contentTv.setText(mContext.getResources().getString(R.string.dialog_encode_format_h264_content));
		}
		
		encodeFormatH265.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				encodeFormatH265.setSelected(true);
				encodeFormatH264.setSelected(false);
				contentTv.setText(mContext.getResources().getString(R.string.dialog_encode_format_h265_content));
				encodeFormat = "1";
			}
		});
		
		encodeFormatH264.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				encodeFormatH265.setSelected(false);
				encodeFormatH264.setSelected(true);
				contentTv.setText(mContext.getResources().getString(R.string.dialog_encode_format_h264_content));
				encodeFormat = "0";
			}
		});

		dialogCancelTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialogListener != null) {
					dialogListener.onClickLeft(dialog);
				}
			}
		});
		dialogSureTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialogListener != null) {
					// The reported value is the latest panel tap, or the value set before show()
					// if no panel was tapped.
					dialogListener.onClickRight(dialog, encodeFormat);
				}
			}
		});
		dialog.show();
	}

	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog.cancel();
		}
		// Clearing both fields makes the next with() build a new instance even for the same
		// context, so the listener and format must be set again.
		dialog = null;
		instance = null;
	}

	public interface DialogListener {
		void onClickLeft(Dialog dialog);
		void onClickRight(Dialog dialog, String encodeFormat);
	}

}
