/*
 * Lists camera models for selection, one BaseQuickAdapter row per item. Each row shows a
 * device-name label and a tick icon that follows the item's check flag. Tapping the row flips that
 * flag, updates the icon at once and reports the new state through the listener registered with
 * setOnClickListener. Because the selection lives in the item beans themselves, it survives
 * rebinding.
 */
package com.garnevan.aicamera.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.garnevan.aicamera.R;
import com.garnevan.aicamera.bean.GetDeviceIdBean;

import java.util.List;

public class ChoiceDeviceAdapter extends BaseQuickAdapter<GetDeviceIdBean.CameraModelsBean, BaseViewHolder> {

	public onCallBackListener onCallBackListener;

	public ChoiceDeviceAdapter(@Nullable List<GetDeviceIdBean.CameraModelsBean> data) {
		super(R.layout.choice_device_item, data);

	}

	@Override
	protected void convert(BaseViewHolder helper, GetDeviceIdBean.CameraModelsBean item) {
		TextView tvName = helper.getView(R.id.tv_device_name);
		ImageView iv_select = helper.getView(R.id.iv_select);
		final RelativeLayout layout_parent = helper.getView(R.id.layout_parent);
		// The label is set only for rows with a device id, and the sort prefix appears only when
		// it is present; other rows get an empty label.
		if (item != null && item.getDeviceId() != null && !TextUtils.isEmpty(item.getDeviceId())) {
			if (TextUtils.isEmpty(item.getSort())) {
				String str = mContext.getResources().getString(R.string.device_name) + mContext.getString(R.string.space_colon_space) + item.getDeviceName();
				tvName.setText(str);
			} else {
				// With sort 2 and name Door the label ends in 2-Door; without a sort it ends in
				// Door.
				String str = mContext.getResources().getString(R.string.device_name) + mContext.getString(R.string.space_colon_space) + item.getSort() + "-" + item.getDeviceName();
				tvName.setText(str);
			}
		} else {
			tvName.setText("");
		}
		helper.addOnClickListener(R.id.layout_parent);
		// The icon is restored from the bean on every bind, because a recycled row may still show
		// the previous item's state.
		if (item.isCheck())
			iv_select.setVisibility(View.VISIBLE);
		else
			iv_select.setVisibility(View.GONE);

		layout_parent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is read at tap time, so it reflects the row's current place rather
				// than the place where it was bound. The callback is called without a check, so a
				// listener has to be set before any row is tapped.
				int position = helper.getAdapterPosition();
				if (item.isCheck()) {
					iv_select.setVisibility(View.GONE);
					item.setCheck(false);
					onCallBackListener.onItemOnClickListener(item, position, false);
				} else {
					iv_select.setVisibility(View.VISIBLE);
					item.setCheck(true);
					onCallBackListener.onItemOnClickListener(item, position, true);
				}
			}
		});
	}

	public void setOnClickListener(onCallBackListener listener) {
		onCallBackListener = listener;
	}

	public interface onCallBackListener {

		void onItemOnClickListener(GetDeviceIdBean.CameraModelsBean cameraModelsBean, int position, boolean isClick);

	}

}
