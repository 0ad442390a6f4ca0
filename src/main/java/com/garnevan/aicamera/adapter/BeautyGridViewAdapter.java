/*
 * Backs a sticky-header grid of local photos and .mov videos. Each row is a map whose PicPath
 * value is loaded as a center-cropped Glide thumbnail, and gridlist supplies the section id and
 * time text for the header above each position. A checkbox overlay appears only after
 * updateData(true), and its ticked state is read from the selection map passed to the constructor.
 * Video rows also get a play icon, plus a duration label when videogridlist has an entry for the
 * path.
 */
package com.garnevan.aicamera.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garnevan.aicamera.R;
import com.garnevan.aicamera.presenter.GridItem;
import com.garnevan.aicamera.presenter.GridItemVideo;
import com.garnevan.aicamera.presenter.StickyGridHeadersSimpleAdapter;
import com.garnevan.aicamera.utils.Tools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class BeautyGridViewAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
	private Context mContext;
	/**
	 * Maps each position to its checked state. It is supplied by the caller and read on every
	 * bind, and a missing key means unchecked.
	 */
	private Map<Integer, Boolean> mSelectMap = new HashMap<Integer, Boolean>();
	private List<Map<String, String>> dataList;

	private Holder holder = null;
	private boolean isChange = false;
	private int width;
	private List<GridItem> gridlist;
	private List<GridItemVideo> gridvideolist;//视频的list
	/**
	 * Maps a video's PicPath to the duration text shown on its thumbnail.
	 */
	Map<String,String> videogridlist;

	/**
	 * This map is static, so every instance shares it. Each constructor replaces it with a fresh
	 * map, and initDate then marks every position false.
	 */
	private static HashMap<Integer, Boolean> isSelected;

	@SuppressLint("UseSparseArrays")
	public BeautyGridViewAdapter(Context context, Map<Integer, Boolean> selectMap, List date, List<GridItem> gridlist, int width,Map<String,String> videogridlist) {
		this.mContext = context;
		this.dataList = date;
		this.width = width;
		this.mSelectMap = selectMap;
		this.gridlist = gridlist;
		isSelected = new HashMap<Integer, Boolean>();
		this.gridvideolist = gridvideolist;
		this.videogridlist=videogridlist;
		initDate();
	}

	/**
	 * 更新数据为可更新选中状态
	 */
	public void updateData(boolean isChange) {
		// Switches checkbox visibility for all rows and redraws. Checked states are left
		// untouched.
		this.isChange = isChange;
		notifyDataSetChanged();
	}

	// 初始化 设置所有item都为未选择
	private void initDate() {
		for (int i = 0; i < dataList.size(); i++) {
			getIsSelected().put(i, false);
		}
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.localimg_item, null);
			holder = new Holder();
			holder.mImageView = (ImageView) convertView.findViewById(R.id.image_item);
			holder.vImageView = (ImageView) convertView.findViewById(R.id.video_item);
			holder.tvTotalTime = (TextView) convertView.findViewById(R.id.tvTotalTime);
			// Three columns fit between 15 dp outer gaps and 10 dp inner gaps on each side, at a
			// 16:9 ratio. On a 1080 px screen at density 3, that gives (1080 - 90 - 60) / 3 = 310
			// px wide and 310 * 9 / 16 = 174 px high. This size is set only when a row is
			// inflated.
			int itemWidth = (Tools.getScreenWidth(mContext) - Tools.dp2px(mContext, 15) * 2 - Tools.dp2px(mContext, 10) * 2) / 3;
			ViewGroup.LayoutParams params = holder.mImageView.getLayoutParams();
			params.width = itemWidth;
			params.height = itemWidth * 9 / 16;
			holder.mImageView.setLayoutParams(params);
			holder.ck_flag = (CheckBox) convertView.findViewById(R.id.box_flag);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		if (isChange) {
			holder.ck_flag.setVisibility(View.VISIBLE);
		} else {
			holder.ck_flag.setVisibility(View.GONE);
		}

		// Both checks run on every bind, but the later setChecked call, driven by mSelectMap,
		// decides what shows.
		if (getIsSelected().get(position) == null || getIsSelected().get(position) == false)
			holder.ck_flag.setChecked(false);
		else
			holder.ck_flag.setChecked(getIsSelected().get(position));
		holder.ck_flag.setChecked(mSelectMap.get(position) == null ? false : mSelectMap.get(position));


		// This name is used only when the position is past the end of dataList. Glide is then
		// asked to load it, and the placeholder, error and fallback images are all the same grid
		// drawable.
		String path = "camera_default";
		if (dataList != null && dataList.size() > position) {
			path = dataList.get(position).get("PicPath");

			// Only .mov or .MOV paths count as video. The duration label is cleared first and
			// set only when a duration is known.
			holder.tvTotalTime.setText("");
			if (path.contains(".mov")||path.contains(".MOV")){
				holder.vImageView.setVisibility(View.VISIBLE);
				if (videogridlist.containsKey(path)) {
					String videoPath = videogridlist.get(path);
					Log.d("视频时间","===进来=111="+videoPath);
					holder.tvTotalTime.setText(videoPath);
				}
			}else {
				holder.vImageView.setVisibility(View.GONE);
			}

		}

		Glide.with(mContext).load(path)
				.fallback(R.drawable.grid_pholder)
				.placeholder(R.drawable.grid_pholder) // can also be a drawable
				.error(R.drawable.grid_pholder)
				.crossFade()
				.centerCrop()
				.diskCacheStrategy(DiskCacheStrategy.NONE)// 关闭disk缓存
				.into(holder.mImageView);

		return convertView;
	}

	/**
	 * Replaces both lists together, because getHeaderId and getHeaderView index gridlist with the
	 * same positions as dataList. The static selection map is not rebuilt here.
	 */
	public void setDataList(List datelist, List<GridItem> gridlist) {
		dataList = datelist;
		this.gridlist = gridlist;
		notifyDataSetChanged();
	}

	/**
	 * Redraws with the current lists, for when their contents were changed in place.
	 */
	public void setDataLista() {
		notifyDataSetChanged();
	}

	public class Holder {
		public TextView tvTotalTime;
		public ImageView mImageView;
		public CheckBox ck_flag;
		public ImageView vImageView;//视频播放
	}

	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		BeautyGridViewAdapter.isSelected = isSelected;
	}

	@Override
	public long getHeaderId(int position) {
		// With no header data, every position reports section 0, so all rows share one header.
		if (this.gridlist.size() <= 0) {
			return 0;
		}
		return this.gridlist.get(position).getSection();
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder headerViewHolder;
		// A recycled view is reused only if it carries a HeaderViewHolder tag; otherwise a fresh
		// header is inflated.
		if (convertView == null || !(convertView.getTag() instanceof HeaderViewHolder)) {
			headerViewHolder = new HeaderViewHolder();
			convertView = View.inflate(mContext, R.layout.item_time_header, null);
			headerViewHolder.tvTimeHeader = (TextView) convertView.findViewById(R.id.tv_time_header);
			convertView.setTag(headerViewHolder);
		} else {
			headerViewHolder = (HeaderViewHolder) convertView.getTag();
		}
		if (this.gridlist.size() > 0) {
			headerViewHolder.tvTimeHeader.setText(this.gridlist.get(position).getTime());
		}
		return convertView;
	}

	class HeaderViewHolder {
		public TextView tvTimeHeader;
	}
}
