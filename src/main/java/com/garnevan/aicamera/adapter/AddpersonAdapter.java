/*
 * Feeds a list of face photos in which each entry is an image URL loaded with Glide. An empty
 * entry in one of the first four slots shows that slot's own built-in drawable instead. Rows reuse
 * their views through MyViewHolder, and refreshList swaps in a new list and redraws.
 */
package com.garnevan.aicamera.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.garnevan.aicamera.R;

import java.util.List;

public class AddpersonAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<String> mList;
	private Context context;

	public AddpersonAdapter(Context context, List<String> mList) {
		inflater = LayoutInflater.from(context);
		this.mList = mList;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view can be attached before any data arrives.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyViewHolder holder = null;
		// A new row is inflated only when there is no recycled view; otherwise the holder stored
		// in the view's tag is reused, so findViewById runs once per row view.
		if (convertView == null) {
			holder = new MyViewHolder();
			convertView = inflater.inflate(R.layout.addperson_item, parent, false);
			holder.iv_img = convertView.findViewById(R.id.iv_img);
			convertView.setTag(holder);
		} else {
			holder = (MyViewHolder) convertView.getTag();
		}

		String url = mList.get(position);
		// TextUtils.isEmpty treats null the same as an empty string. Built-in images exist only
		// for positions 0 to 3, so an empty entry at position 4 or later loads nothing into the
		// row.
		if (TextUtils.isEmpty(url)) {
			switch (position) {
				case 0:
					Glide.with(context)
							.load(R.drawable.add_person_adapter_iv_frontal_face)
							.into(holder.iv_img);
					break;
				case 1:
					Glide.with(context)
							.load(R.drawable.add_person_adapter_iv_frontal_face_second)
							.into(holder.iv_img);
					break;
				case 2:
					Glide.with(context)
							.load(R.drawable.add_person_adapter_iv_left_side_face)
							.into(holder.iv_img);
					break;
				case 3:
					Glide.with(context)
							.load(R.drawable.add_person_adapter_iv_right_side_face)
							.into(holder.iv_img);
					break;
			}
		} else {
			Glide.with(context)
					.load(url)
					.dontAnimate()
					.into(holder.iv_img);
		}
		return convertView;
	}

	public void refreshList(List<String> list) {
		// Keeps the caller's list object itself, so later changes to that list show after the next
		// redraw.
		this.mList = list;
		notifyDataSetChanged();
	}

	class MyViewHolder {
		private ImageView iv_img;
	}
}
