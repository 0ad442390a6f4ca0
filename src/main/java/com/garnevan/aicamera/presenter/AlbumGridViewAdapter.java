/*
 * Backs a grid with sticky headers. dataList holds the file paths shown as cells, and gridList,
 * index-aligned with it, gives each position a section id and header text, so positions sharing an
 * id share one header. The check boxes show the state in the map the caller passes in. The static
 * isSelected map is replaced by each new adapter and grown on every refresh to cover new
 * positions.
 */
package com.garnevan.aicamera.presenter;

import android.content.Context;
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
import com.garnevan.aicamera.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Grid of local snapshot and recording files (paths) under day headers. In edit mode each cell
 * shows a check box; videos show a play mark and their length from the video-duration map.
 */
public class AlbumGridViewAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
    /**
     * Checked state by position, shared with the hosting fragment through getIsSelected().
     */
    private static HashMap<Integer, Boolean> isSelected = new HashMap<>();

    private Context mContext;
    /**
     * Owned by the caller and read in getView. A missing or null entry shows as unchecked.
     */
    private Map<Integer, Boolean> mSelectMap;
    private List<String> dataList;
    private List<GridItem> gridList;
    /**
     * Maps a file path to its duration text. A video with no entry shows empty text.
     */
    private Map<String, String> videoMap;
    private boolean isChange = false;

    public AlbumGridViewAdapter(Context context, HashMap<Integer, Boolean> selectMap, List<String> dataList,
                                List<GridItem> gridList, int width, Map<String, String> videoMap) {
        this.mContext = context;
        this.mSelectMap = selectMap;
        this.dataList = dataList;
        this.gridList = gridList;
        this.videoMap = videoMap;
        // Each new adapter replaces the shared map, so entries seen earlier through getIsSelected
        // are dropped.
        isSelected = new HashMap<>();
        fillSelection();
    }

    public static HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    /**
     * Shows (true) or hides the check boxes of edit mode.
     */
    public void updateData(boolean isChange) {
        this.isChange = isChange;
        notifyDataSetChanged();
    }

    /**
     * Both lists are replaced together and must stay index-aligned. The refresh then adds
     * unchecked entries for any new positions.
     */
    public void setDataList(ArrayList<String> dataList, List<GridItem> gridList) {
        this.dataList = dataList;
        this.gridList = gridList;
        notifyDataSetChanged();
    }

    /**
     * Redraws after the video lengths have been filled in.
     */
    public void setDataLista() {
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // Every refresh first makes sure isSelected has an entry for each current position.
        fillSelection();
        super.notifyDataSetChanged();
    }

    // New positions start unchecked.
    private void fillSelection() {
        // Existing entries keep their value, and entries past a shorter list are left in place.
        for (int i = 0; i < dataList.size(); i++) {
            if (!isSelected.containsKey(i)) {
                isSelected.put(i, false);
            }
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
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.localimg_item, parent, false);
            holder = new Holder();
            holder.mImageView = convertView.findViewById(R.id.image_item);
            holder.vImageView = convertView.findViewById(R.id.video_item);
            holder.tvTotalTime = convertView.findViewById(R.id.tvTotalTime);
            holder.ck_flag = convertView.findViewById(R.id.box_flag);
            // Three 16:9 cells per row between 15 dp side paddings and two 10 dp gaps.
            int itemWidth = (Tools.getScreenWidth(mContext) - Tools.dp2px(mContext, 15) * 2 - Tools.dp2px(mContext, 10) * 2) / 3;
            ViewGroup.LayoutParams params = holder.mImageView.getLayoutParams();
            params.width = itemWidth;
            // For example, a 1080 px wide screen at density 3 gives (1080 - 90 - 60) / 3 = 310 px
            // wide and 310 * 9 / 16 = 174 px high. The size is set only when a cell is created,
            // and recycled cells keep it.
            params.height = itemWidth * 9 / 16;
            holder.mImageView.setLayoutParams(params);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.ck_flag.setVisibility(isChange ? View.VISIBLE : View.GONE);
        Boolean checked = mSelectMap.get(position);
        // Reads the caller's map, not isSelected.
        holder.ck_flag.setChecked(checked != null && checked);

        String path = dataList.get(position);
        // The extension check ignores case, so "CLIP.MP4" counts as a video.
        String lower = path.toLowerCase();
        if (lower.endsWith(".mov") || lower.endsWith(".mp4")) {
            holder.vImageView.setVisibility(View.VISIBLE);
            holder.tvTotalTime.setVisibility(View.VISIBLE);
            holder.tvTotalTime.setText(videoMap.containsKey(path) ? videoMap.get(path) : "");
        } else {
            holder.vImageView.setVisibility(View.GONE);
            holder.tvTotalTime.setVisibility(View.GONE);
        }
        // With no disk cache, a changed file at the same path is read again. The same drawable
        // serves as both placeholder and error image.
        Glide.with(mContext).load(path)
                .placeholder(R.drawable.grid_pholder)
                .error(R.drawable.grid_pholder)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(holder.mImageView);
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Positions beyond gridList fall under header id 0.
        if (gridList.size() <= position) {
            return 0;
        }
        return gridList.get(position).getSection();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_time_header, null);
        }
        // Out-of-range positions leave whatever text the reused header view already had.
        if (gridList.size() > position) {
            ((TextView) convertView.findViewById(R.id.tv_time_header)).setText(gridList.get(position).getTime());
        }
        return convertView;
    }

    /**
     * Caches a cell's views in its tag, so a recycled cell skips the lookups.
     */
    public class Holder {
        public ImageView mImageView;
        public ImageView vImageView;
        public TextView tvTotalTime;
        public CheckBox ck_flag;
    }
}
