/*
 * Lists the current user's recorded mp4 videos from external storage in a date-sectioned grid,
 * lets the user select and delete them, and opens a player when an item is tapped outside edit
 * mode. initData scans the folder in the background and fills the static dataList. It then builds
 * date sections with getTimeList and starts getVideoTimeList, which fills mVideoMap with durations
 * on its own thread. The adapter holds these same lists and maps, so refreshing it shows their
 * current contents. Selection is tracked by grid position in mSelectMap, checkNum and the
 * adapter's static isSelected map, and isCompileStatus switches taps between playback and
 * selection. A sticky EventBus event sets a flag so the next onResume rescans.
 */
package com.garnevan.aicamera.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.activity.PlayVideo2Activity;
import com.garnevan.aicamera.eventBusEvent.VideoLocalFragmentRetrieveVideosMessageEvent;
import com.garnevan.aicamera.listener.TiJiaoLintener;
import com.garnevan.aicamera.presenter.AlbumGridViewAdapter;
import com.garnevan.aicamera.presenter.GridItem;
import com.garnevan.aicamera.presenter.GridItemVideo;
import com.garnevan.aicamera.presenter.StickyGridHeadersGridView;
import com.garnevan.aicamera.utils.LogUtils;
import com.garnevan.aicamera.utils.Mydialog;
import com.garnevan.aicamera.utils.SystemUtils;
import com.garnevan.aicamera.utils.UtilSharedPreference;
import com.garnevan.aicamera.view.ImageDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoLocalFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Static, so it outlives this fragment instance. Grid positions index into it, and those
	 * positions are the keys of mSelectMap and the value of the position extra sent to the player.
	 */
	public static List<String> dataList = new ArrayList<String>();
	
	/**
	 * Keyed by grid position. Deletion tests only whether a key is present, so deselecting an item
	 * must remove its key, not just store false.
	 */
	private HashMap<Integer, Boolean> mSelectMap = new HashMap<Integer, Boolean>();

	/**
	 * 全部按钮
	 */
	private ImageView iv_all_choose;

	/**
	 * 屏幕宽度
	 */
	private int width;
	private StickyGridHeadersGridView gridView;
	private AlbumGridViewAdapter albumGridViewAdapter;
	/**
	 * Static and never reset, so section numbers keep rising across rescans and fragment
	 * instances.
	 */
	private static int section = 1;
	private List<GridItem> mGirdList = new ArrayList<GridItem>();
	/**
	 * Never cleared, so a date seen in an earlier scan keeps the section number it got first.
	 */
	private Map<String, Integer> sectionMap = new HashMap<String, Integer>();
	/**
	 * Synchronized because the duration thread writes to it while the adapter reads it on the UI
	 * thread.
	 */
	Map<String, String> mVideoMap = Collections.synchronizedMap(new HashMap<String, String>());
	private View rootView;
	/**
	 * Set from the sticky event and consumed once in onResume.
	 */
	private boolean mNeedRetrieveVideos = false;

	@Override
	public View initView() {
		// The inflated view is reused when the view is recreated. onDestroyView detaches it from
		// its old parent so it can be attached again.
		if (rootView == null) {
			rootView = View.inflate(context, R.layout.fragment_video, null);
		}
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		gridView = (StickyGridHeadersGridView) rootView.findViewById(R.id.gridView_photo);

		// These controls are looked up in the activity's layout, not the fragment's. The activity
		// must contain these ids, or setting the listeners below throws.
		iv_all_choose = (ImageView) getActivity().findViewById(R.id.iv_library_select_all);
		iv_edit = (ImageView) getActivity().findViewById(R.id.iv_edit);
		iv_cancle = (ImageView) getActivity().findViewById(R.id.iv_cancle);
		iv_delete = (ImageView) getActivity().findViewById(R.id.iv_delete);
		rl_moment_media_local = (RelativeLayout) getActivity().findViewById(R.id.rl_moment_media_local);
		rl_moment_media_edit = (RelativeLayout) getActivity().findViewById(R.id.rl_moment_media_edit);
		tv_local_number_selecteds = (TextView) getActivity().findViewById(R.id.tv_library_selected);
		tv_local_number_selecteds_text = (TextView) getActivity().findViewById(R.id.tv_library_selected_text);

		iv_all_choose.setOnClickListener(this);
		iv_edit.setOnClickListener(this);
		iv_delete.setOnClickListener(this);
		iv_cancle.setOnClickListener(this);
		gridView.setOnItemClickListener(this);
		return rootView;
	}
	private ProgressDialog dialog = null;
	@SuppressLint("StaticFieldLeak")
	@Override
	public void initData() {
		new AsyncTask<Void, Void, ArrayList<String>>() {
			@Override
			protected void onPreExecute() {
				 super.onPreExecute();
			}
			@Override
			protected ArrayList<String> doInBackground(Void... params) {
				 ArrayList<String> filelist = new ArrayList<>();
				 // getResources and getActivity need an attached fragment. If it is detached, an
				 // empty list is returned.
				 if (isAdded()) {
					 try {
						 // The folder is external storage root, app name, "Record", then the saved
						 // USERNAME. For app name "A" and user "u" that gives "<root>/A/Record/u".
						 String filepath = Environment.getExternalStorageDirectory().toString() + "/"+getResources().getString(R.string.app_name)+"/Record"+"/"+UtilSharedPreference.getStringValue(getActivity(), "USERNAME");
						 File file = new File(filepath);
						 listAllfile(file,filelist);
					 } catch (Exception e) {
						e.printStackTrace();
					 }
				 }
				 return filelist;
			}
			@Override
			protected void onPostExecute(ArrayList<String> filelist) {
				// If the activity is gone, the scan result is dropped and dataList is left
				// unchanged.
				if(getActivity()==null||getActivity().isFinishing()){ return;}
				dataList.clear();
				dataList.addAll(filelist);
				// Sections are built synchronously before the adapter is created or refreshed.
				// Durations arrive later and trigger their own refresh.
				getTimeList();
				getVideoTimeList();
				// The adapter is created once with references to the shared collections. Later
				// rescans only clear and refill them, then notify.
				if (albumGridViewAdapter == null) {
					albumGridViewAdapter = new AlbumGridViewAdapter(getActivity(),mSelectMap,dataList,mGirdList,width,mVideoMap);
					gridView.setAdapter(albumGridViewAdapter);
				}else {
					albumGridViewAdapter.notifyDataSetChanged();
				}
			}
		}.execute();
	}
	public void updatePhotoListView() {
		albumGridViewAdapter.setDataLista();
	}

	/**
	 * 收集目录下的 mp4 文件路径，按修改时间从新到旧排列
	 */
	private ArrayList<String> listAllfile(File root,ArrayList<String> filelist) {
		// A missing folder is created, so listFiles then returns an empty array. It returns null
		// only when the path is not a readable directory.
		if (!root.exists()) {
			root.mkdirs();
		}
		File[] files = root.listFiles();
		if (files == null) {
			return filelist;
		}
		// Sorting comes before filtering, so the collected paths are newest first. Only the top
		// level is scanned, and only the exact suffixes ".mp4" and ".MP4" match.
		Arrays.sort(files, new FileComparator());
		for (File file : files) {

			if (file.getPath().endsWith(".mp4") || file.getPath().endsWith(".MP4")) {
				filelist.add(file.getPath());
			}

		}
		return filelist;
		
	}

	/**
	 * Orders files newest first by last-modified time. Files with equal times compare as equal.
	 */
	public class FileComparator implements Comparator<File> {
		@Override
		public int compare(File o1, File o2) {
			// The arguments are reversed. compare(1000 ms file, 2000 ms file) gives
			// Long.compare(2000, 1000) = 1, so the older file sorts after the newer one.
			return Long.compare(o2.lastModified(), o1.lastModified());
		}
	}



	/**
	 * 获取视频时长
	 */
	private void getVideoTimeList() {
		// The map is cleared at once, so durations reappear as the thread adds them.
		mVideoMap.clear();
		final List<String> paths = new ArrayList<String>(dataList);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Reads a copy of dataList taken on the calling thread, so later changes to the
				// shared list do not affect this loop.
				for (int i = 0; i < paths.size(); i++) {
					// The thread also accepts .mov, although the scan only collects mp4 files.
					if (paths.get(i).endsWith(".mov") || paths.get(i).endsWith(".MOV") || paths.get(i).endsWith(".mp4") || paths.get(i).endsWith(".MP4")) {
						MediaMetadataRetriever mmr = new MediaMetadataRetriever();
						try {
							mmr.setDataSource(paths.get(i));
							String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);// 视频时长（毫秒）
							// Milliseconds become whole seconds by integer division: "65432" gives
							// 65. If metadata is missing, parseInt throws, the exception is
							// caught, and that path gets no entry.
							String pts1 = SystemUtils.getTimerByPts(Integer.parseInt(duration) / 1000);
							new GridItemVideo(pts1);
							mVideoMap.put(paths.get(i), pts1);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							try {
								// Released in finally so the retriever is freed even when reading
								// the file fails.
								mmr.release();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				// The activity may be gone once the loop ends. In that case there is no refresh.
				if(getActivity()==null){return;}
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The grid is refreshed only when the list is not empty.
						if (mVideoMap != null && dataList.size() > 0) {
							albumGridViewAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Builds one GridItem per dataList entry at the same index, dated yyyy-MM-dd from the file's
	 * last-modified time. The second pass numbers each new date from the static counter. With
	 * dates A, A, B and section at 1, the items get 1, 1, 2 and the counter ends at 3. Because the
	 * scan sorts newest first, files from the same day sit next to each other.
	 */
	private void getTimeList() {
		mGirdList.clear();
		for (int i = 0; i < dataList.size(); i++) {
			String path = dataList.get(i);
			File file = new File(path);
			// 返回文件最后修改时间，是以个long型毫秒数
			long lastModified = file.lastModified();
			// 把毫秒数转为为字符串
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String dateString = sdf.format(Long.valueOf(lastModified));
			GridItem gridItem = new GridItem(dateString);
			mGirdList.add(gridItem);
		}
		ListIterator<GridItem> iterator = mGirdList.listIterator();
		while (iterator.hasNext()) {
			GridItem gridItem = iterator.next();
			String tempData = gridItem.getTime();
			if (!sectionMap.containsKey(tempData)) {
				gridItem.setSection(section);
				sectionMap.put(tempData, section);
				section++;
			} else {
				gridItem.setSection(sectionMap.get(tempData));
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared first, so one event causes exactly one rescan.
		if(mNeedRetrieveVideos){
			mNeedRetrieveVideos = false;
			initData();
		}
	}

	private ImageView iv_delete;
	private TextView tv_local_number_selecteds;
	private TextView tv_local_number_selecteds_text;
	private int checkNum; // 记录选中的条目数量
	private ImageView iv_cancle;
	private ImageView iv_edit;
	private RelativeLayout rl_moment_media_local;
	private RelativeLayout rl_moment_media_edit;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_edit:
			// Edit mode cannot start until the first scan has created the adapter.
			if (albumGridViewAdapter == null) {
				break;
			}
			rl_moment_media_local.setVisibility(View.INVISIBLE);
			rl_moment_media_edit.setVisibility(View.VISIBLE);
			isCompileStatus = true;
			albumGridViewAdapter.updateData(isCompileStatus);
			break;
		case R.id.iv_cancle:
			rl_moment_media_local.setVisibility(View.VISIBLE);
			rl_moment_media_edit.setVisibility(View.INVISIBLE);
			isCompileStatus = false;
			albumGridViewAdapter.updateData(isCompileStatus);
			mSelectMap.clear();
			checkNum = 0;
			setIvDeleteStatus();
			iv_all_choose.setSelected(false);
			dataChanged();
			break;
		case R.id.iv_delete:
			// A position counts as selected when its key is present in mSelectMap.
			List<String> mFileArray = new ArrayList<String>();
			for (int i = 0; i < dataList.size(); i++) {
				if(mSelectMap.containsKey(i)){
					mFileArray.add(dataList.get(i));
				}
			}
			if(mFileArray.size()>0){
				showDeleteDialog(mFileArray);
			}else{
				Toast.makeText(getActivity(), "没有选择的图片", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.iv_library_select_all:
			// Deselect all: each position the adapter marks selected is unset and lowers checkNum
			// by one. mSelectMap is emptied here too.
			if (iv_all_choose.isSelected()) {
				iv_all_choose.setSelected(false);
				for (int i = 0; i < dataList.size(); i++) {
					if (AlbumGridViewAdapter.getIsSelected().get(i)) {
						AlbumGridViewAdapter.getIsSelected().put(i, false);
						gridView.setItemChecked(i, false);
						mSelectMap.put(i, false);
						checkNum--;
						mSelectMap.clear();
					}
				}
			} else {
				iv_all_choose.setSelected(true);
				for (int i = 0; i < dataList.size(); i++) {
					AlbumGridViewAdapter.getIsSelected().put(i, true);
					gridView.setItemChecked(i, true);
					mSelectMap.put(i, true);
				}

				// Select all sets the count directly rather than incrementing it per item.
				checkNum = dataList.size();
			}
			setIvDeleteStatus();
			dataChanged();
			// Selecting or clearing all also puts the grid into edit mode.
			isCompileStatus = true;
			albumGridViewAdapter.updateData(isCompileStatus);
			break;
		default:
			break;
		}

	}


	/**
	 * 当前是否为编辑状态：true 不可跳转，false 可跳转
	 */
	private boolean isCompileStatus = false;
	/**
	 * 设置删除可点击状态
	 */
	private void setIvDeleteStatus() {
		// The delete button is enabled only while at least one item is counted as selected.
		if (checkNum > 0) {
			iv_delete.setSelected(true);
			iv_delete.setEnabled(true);
		} else {
			iv_delete.setSelected(false);
			iv_delete.setEnabled(false);
		}
	}
	private ImageDialog deleteDialog;
	/**
	 * 显示删除提示dialog
	 */
	private void showDeleteDialog(final List<String> list) {
		// On confirm, the paths leave dataList at once, file deletion runs on removeTask, the
		// selection resets, and initData rescans the folder. On cancel, only the selection and
		// edit mode are reset.
		Mydialog.getInstance().CommonDialog(getActivity(), getString(R.string.library_delete_video_prompt), R.string.delete, R.color.library_delete_dialog_confirm_color, new TiJiaoLintener() {
			@Override
			public void sure(Dialog dialog) {
				dialog.dismiss();
				dataList.removeAll(list);
				new removeTask().execute(list);
				isCompileStatus = false;
				albumGridViewAdapter.updateData(isCompileStatus);
				mSelectMap.clear();
				checkNum = 0;
				iv_all_choose.setSelected(false);
				setIvDeleteStatus();
				dataChanged();
				initData();
				rl_moment_media_local.setVisibility(View.VISIBLE);
				rl_moment_media_edit.setVisibility(View.INVISIBLE);
			}

			@Override
			public void cancel(Dialog dialog) {
				dialog.dismiss();
				rl_moment_media_local.setVisibility(View.VISIBLE);
				rl_moment_media_edit.setVisibility(View.INVISIBLE);
				isCompileStatus = false;
				albumGridViewAdapter.updateData(isCompileStatus);
				mSelectMap.clear();
				checkNum = 0;
				setIvDeleteStatus();
				iv_all_choose.setSelected(false);
				dataChanged();
			}
		}).show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		if (isCompileStatus) {
			// Relies on the adapter storing its Holder as each cell's tag.
			AlbumGridViewAdapter.Holder holder = (AlbumGridViewAdapter.Holder) view.getTag();
			holder.ck_flag.toggle();
			// The adapter's static map mirrors the checkbox so the cell redraws with the same
			// state.
			AlbumGridViewAdapter.getIsSelected().put(position, holder.ck_flag.isChecked());
			if (holder.ck_flag.isChecked()) {
				checkNum++;
				gridView.setItemChecked(position, true);
				mSelectMap.put(position, true);
				// The select-all icon turns on when the count reaches the list size.
				if (checkNum == dataList.size()) {
					iv_all_choose.setSelected(true);
				}
			} else {
				checkNum--;
				gridView.setItemChecked(position, false);
				mSelectMap.put(position, false);
				// The key is removed so that deletion, which checks for keys, no longer treats
				// this position as selected.
				mSelectMap.remove(position);
				if (checkNum<dataList.size()) {
					iv_all_choose.setSelected(false);
				}
			}
			setIvDeleteStatus();
			dataChanged();
		} else {
			// Outside edit mode a tap opens the player, passing only the grid position.
			Intent data = new Intent(getActivity(), PlayVideo2Activity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("position", position);
			data.putExtras(bundle);
			startActivity(data);
		}
	}

	/**
	 * 更新选中的控件和状态
	 */
	private void dataChanged() {
		// 通知listView刷新
		albumGridViewAdapter.notifyDataSetChanged();
		// Updates the selection label and the count shown in the activity's header.
		tv_local_number_selecteds.setText(getResources().getString(R.string.select));
		tv_local_number_selecteds_text.setText("" + checkNum);
	}
	class removeTask extends AsyncTask<List<String>, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The spinner is kept in the fragment's dialog field, and onPostExecute closes it
			// through that field.
			dialog = new ProgressDialog(getActivity());
			dialog.setCancelable(false);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage(getResources().getString(R.string.delete));
			dialog.show();
		}

		@Override
		protected Void doInBackground(List<String>... params) {
			List<String> elements = params[0];
			for(String path: elements){
				// Each path was removed from the shared list on the main thread before this task
				// started. The return value of delete is ignored.
				// 删除本地文件
				File file=new File(path);
				file.delete();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Refreshes the grid after the files are removed, then closes the spinner.
			dataChanged();
			dialog.cancel();
		}
	}


	/**
	 * Sticky, so an event posted while the fragment was stopped is delivered when onStart
	 * registers.
	 */
	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onRetrieveVideosMessageEvent(VideoLocalFragmentRetrieveVideosMessageEvent event) {
		mNeedRetrieveVideos = event.needRetrieved;
		// Removing the sticky event stops it from being delivered again at the next registration.
		EventBus.getDefault().removeStickyEvent(event);
		LogUtils.i("needRetrieve=" + event.needRetrieved);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registration in onStart is paired with unregistration in onStop, so events are received
		// only while the fragment is started.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The retained rootView must leave its old parent before initView can return it to be
		// attached again.
		if (rootView != null && rootView.getParent() != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			parent.removeView(rootView);
		}
	}
}
