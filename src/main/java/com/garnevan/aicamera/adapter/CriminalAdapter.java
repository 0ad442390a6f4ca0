/*
 * Shows camera models in a RecyclerView, one row per item with its device name. A row tap is
 * reported to an OnItemClickListener as the tapped view and the bound position. refreshList
 * replaces the backing list and redraws every row.
 */
package com.garnevan.aicamera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.bean.GetDeviceIdBean;
import com.garnevan.aicamera.listener.OnItemClickListener;

import java.util.List;

public class CriminalAdapter extends RecyclerView.Adapter<CriminalAdapter.CriminalViewHolder> {
	private List<GetDeviceIdBean.CameraModelsBean> list;
	private Context context;
	private OnItemClickListener onItemClickListener;
	private LayoutInflater inflater;

	public CriminalAdapter(Context context, List<GetDeviceIdBean.CameraModelsBean> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public CriminalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.criminal_item, parent, false);
		CriminalViewHolder holder = new CriminalViewHolder(view);
		return holder;
	}

	@Override
	public void onBindViewHolder(CriminalViewHolder holder, final int position) {
		GetDeviceIdBean.CameraModelsBean entity = list.get(position);
		// Appending an empty string turns a null name into the text null instead of passing null
		// to setText.
		holder.tv_msg.setText(entity.getDeviceName() + "");
		holder.parent_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is the one captured at bind time. The listener is called without a
				// check, so setOnItemClickListener must run before any row can be tapped.
				onItemClickListener.onItemClick(v, position);
			}
		});
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty, so refreshList(null) clears the rows.
		return list == null ? 0 : list.size();
	}

	public void refreshList(List<GetDeviceIdBean.CameraModelsBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	class CriminalViewHolder extends RecyclerView.ViewHolder {
		private ImageView iv_logo;
		private TextView tv_msg;
		private LinearLayout parent_layout;

		public CriminalViewHolder(View view) {
			super(view);
			iv_logo = view.findViewById(R.id.iv_logo);
			tv_msg = view.findViewById(R.id.tv_msg);
			parent_layout = view.findViewById(R.id.parent_layout);
		}
	}
}
