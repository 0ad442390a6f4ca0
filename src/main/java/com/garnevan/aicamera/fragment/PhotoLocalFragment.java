/*
 * Lists the image files in a per-user Snapshot folder on external storage and shows them newest
 * first in a sticky-header grid grouped by day. An edit mode lets the user pick images and delete
 * them. Loading runs in an AsyncTask that fills the static dataList. getTimeList then builds a
 * parallel mGirdList of day sections, in the same index order, for the adapter. Selection is kept
 * in three places that must agree: mSelectMap, the count checkNum and the adapter's static
 * isSelected map, all keyed by grid position. A sticky EventBus event can flag a reload, and
 * onResume acts on that flag.
 */
package com.garnevan.aicamera.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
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

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.activity.ImagePagerActivity;
import com.garnevan.aicamera.eventBusEvent.PhotoLocalFragmentRetrievePicturesMessageEvent;
import com.garnevan.aicamera.listener.TiJiaoLintener;
import com.garnevan.aicamera.presenter.AlbumGridViewAdapter;
import com.garnevan.aicamera.presenter.GridItem;
import com.garnevan.aicamera.presenter.StickyGridHeadersGridView;
import com.garnevan.aicamera.utils.DataHandler;
import com.garnevan.aicamera.utils.LogUtils;
import com.garnevan.aicamera.utils.Mydialog;
import com.garnevan.aicamera.utils.ToastUtil;
import com.garnevan.aicamera.utils.UtilSharedPreference;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PhotoLocalFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Inflated only once and reused across view recreation, which is why onDestroyView detaches it
     * from its old parent.
     */
    private View rootView;
    private StickyGridHeadersGridView gridView;
    // 分辨率
    private int width;
    /**
     * Number of currently selected positions. It enables the delete button and decides the
     * select-all icon state.
     */
    private int checkNum;
    /**
     * Position to selected flag. Delete only checks whether a key is present, so deselecting must
     * remove the key, not just store false.
     */
    private HashMap<Integer, Boolean> mSelectMap = new HashMap<>();
    private AlbumGridViewAdapter albumGridViewAdapter;
    private List<GridItem> mGirdList = new ArrayList<>();
    /**
     * Maps a day string to its section number. It is not cleared between loads, so a day keeps the
     * number it was first given.
     */
    private Map<String, Integer> sectionMap = new HashMap<String, Integer>();
    Map<String, String> mVideoMap = new HashMap<String, String>();
    private TextView tv_local_number_selecteds;
    private TextView tv_local_number_selecteds_text;
    /**
     * Static next section number, shared by every instance. It only grows.
     */
    private static int section = 1;
    private RelativeLayout rl_moment_media_local;
    private RelativeLayout rl_moment_media_edit;
    private ImageView iv_edit;
    private ImageView iv_all_choose;
    private ImageView iv_cancle;
    private ImageView iv_delete;

    private boolean mNeedRetrievePictures = false;

    private ProgressDialog dialog = null;

    /**
     * Edit mode: while true, tapping an item toggles its selection instead of opening the pager.
     */
    private boolean isCompileStatus = false;

    @Override
    public View initView() {
        if (rootView == null) {
            rootView = View.inflate(context, R.layout.fragment_picture, null);
        }
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Screen width in pixels, handed to the adapter when it is created.
        width = dm.widthPixels;
        gridView = rootView.findViewById(R.id.gridView_photo);

        // 获取控件
        iv_all_choose = getActivity().findViewById(R.id.iv_library_select_all);
        iv_edit = getActivity().findViewById(R.id.iv_edit);
        iv_cancle = getActivity().findViewById(R.id.iv_cancle);
        iv_delete = getActivity().findViewById(R.id.iv_delete);
        rl_moment_media_local = (RelativeLayout) getActivity().findViewById(R.id.rl_moment_media_local);
        rl_moment_media_edit = (RelativeLayout) getActivity().findViewById(R.id.rl_moment_media_edit);
        tv_local_number_selecteds = (TextView) getActivity().findViewById(R.id.tv_library_selected);
        tv_local_number_selecteds_text = (TextView) getActivity().findViewById(R.id.tv_library_selected_text);

        // 设置监听
        iv_all_choose.setOnClickListener(this);
        iv_edit.setOnClickListener(this);
        iv_cancle.setOnClickListener(this);
        iv_delete.setOnClickListener(this);

        gridView.setOnItemClickListener(this);
        return rootView;
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void initData() {
        new AsyncTask<Void, Void, ArrayList<String>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected ArrayList<String> doInBackground(Void... voids) {
                ArrayList<String> arrayList = new ArrayList<>();
                // The background thread checks isAdded because getResources and getActivity need
                // an attached fragment.
                if (isAdded()) {
                    try {
                        // The folder is external storage root / app name / Snapshot / saved
                        // USERNAME value.
                        String path = Environment.getExternalStorageDirectory().toString() + "/"
                                + getResources().getString(R.string.app_name) + "/Snapshot/"
                                + UtilSharedPreference.getStringValue(getActivity(), "USERNAME");
                        File file = new File(path);
                        // Only the folder's direct entries are examined. Subfolders are not
                        // walked.
                        listAllfile(file, arrayList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return arrayList;
            }

            @Override
            protected void onPostExecute(ArrayList<String> arrayList) {
                // A result that arrives after the activity is gone or finishing is dropped without
                // touching views.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // The static list is cleared and refilled in place rather than reassigned.
                // getTimeList must follow immediately, because mGirdList has to match dataList
                // index for index.
                dataList.clear();
                dataList.addAll(arrayList);
                getTimeList();
                // The adapter is created on the first load. Later loads only notify it.
                if (albumGridViewAdapter == null) {
                    albumGridViewAdapter = new AlbumGridViewAdapter(getActivity(), mSelectMap, dataList, mGirdList,
                            width, mVideoMap);
                    gridView.setAdapter(albumGridViewAdapter);
                } else {
                    albumGridViewAdapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }

    private ArrayList<String> listAllfile(File file, ArrayList<String> lists) {
        // A missing folder is created, so the first run lists an empty folder instead of failing.
        if (!file.exists()) {
            file.mkdirs();
        }
        File[] files = file.listFiles();
        if (files == null) {
            return lists;
        }
        Arrays.sort(files, new FileComparator());
        for (File file1 : files) {
            // Only these four exact suffixes count, so a name ending in ".Jpg" is skipped.
            if (file1.getPath().endsWith(".jpg") || file1.getPath().endsWith(".png") || file1.getPath().endsWith(".JPG")
                    || file1.getPath().endsWith(".PNG")) {
                lists.add(file1.getPath());
            }
        }
        return lists;
    }

    public class FileComparator implements Comparator<File> {
        public int compare(File file, File newFile) {
            // The arguments are compared in reverse, so a later lastModified sorts first, giving
            // newest-first order.
            return Long.compare(newFile.lastModified(), file.lastModified());
        }
    }

    /**
     * Builds one GridItem per path, in the same order, carrying its modification day as
     * yyyy-MM-dd. Each item then gets a section number: a day not seen before takes the next
     * number, a known day reuses its stored one. With section at 1 and paths dated day A, day A,
     * day B, the sections are 1, 1, 2; a later call keeps 1 for A and 2 for B.
     */
    private void getTimeList() {
        mGirdList.clear();
        for (int i = 0; i < dataList.size(); i++) {
            long time = new File(dataList.get(i)).lastModified();
            String time_current = new SimpleDateFormat("yyyy-MM-dd").format(time);
            GridItem item = new GridItem(time_current);
            mGirdList.add(item);
        }
        ListIterator<GridItem> listIterator = mGirdList.listIterator();
        while (listIterator.hasNext()) {
            GridItem gridItem = listIterator.next();
            String iterator_time = gridItem.getTime();
            if (!sectionMap.containsKey(iterator_time)) {
                gridItem.setSection(section);
                sectionMap.put(iterator_time, section);
                section = section + 1;
            } else {
                gridItem.setSection(sectionMap.get(iterator_time));
            }
        }
    }

    /**
     * Unlike initData, this swaps in a new list object from DataHandler and hands both lists to
     * the adapter, so the adapter must already exist.
     */
    public void updatePhotoListView() {
        ArrayList<String> newDataList = DataHandler.getNewLists();
        dataList = newDataList;
        getTimeList();
        albumGridViewAdapter.setDataList(newDataList, mGirdList);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before reloading, so a reload triggers only once per event.
        if (mNeedRetrievePictures) {
            //重新获取一遍图片
            mNeedRetrievePictures = false;
            initData();
        }
    }

    /**
     * Public and static, so the same paths are reachable by index outside this fragment; the pager
     * intent below carries only the position.
     */
    public static List<String> dataList = new ArrayList<>();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_library_select_all:
                // Deselect branch: every position currently marked in the adapter map is unchecked
                // and checkNum drops by one for each.
                if (iv_all_choose.isSelected()) {
                    // 当前全选状态，去除选中
                    iv_all_choose.setSelected(false);
                    for (int i = 0; i < dataList.size(); i++) {
                        if (AlbumGridViewAdapter.getIsSelected().get(i)) {
                            AlbumGridViewAdapter.getIsSelected().put(i, false);
                            gridView.setItemChecked(i, false);
                            mSelectMap.put(i, false);
                            checkNum -= 1;
                            mSelectMap.clear();
                        }
                    }
                } else {
                    // 当前全不选状态，全部选中
                    iv_all_choose.setSelected(true);
                    for (int i = 0; i < dataList.size(); i++) {
                        AlbumGridViewAdapter.getIsSelected().put(i, true);
                        gridView.setItemChecked(i, true);
                        mSelectMap.put(i, true);
                    }
                    // Select branch: every position is marked, so the count is simply the list
                    // size.
                    checkNum = dataList.size();
                }
                // 改变底部删除按钮状态
                setIvDeleteStatus();
                // 刷新数据
                dataChanged();
                // 是否进入编辑状态隐藏图片右下角选择框和进入详情
                isCompileStatus = true;
                albumGridViewAdapter.updateData(true);
                break;

            case R.id.iv_edit:
                rl_moment_media_local.setVisibility(View.INVISIBLE);
                rl_moment_media_edit.setVisibility(View.VISIBLE);
                // 是否进入编辑状态隐藏图片右下角选择框和进入详情
                isCompileStatus = true;
                albumGridViewAdapter.updateData(true);
                break;

            // Cancel leaves edit mode and resets all selection state together, so counter, map,
            // delete button and select-all icon agree again.
            case R.id.iv_cancle:
                rl_moment_media_local.setVisibility(View.VISIBLE);
                rl_moment_media_edit.setVisibility(View.INVISIBLE);
                // 是否进入编辑状态隐藏图片右下角选择框和进入详情
                isCompileStatus = false;
                albumGridViewAdapter.updateData(false);
                mSelectMap.clear();
                checkNum = 0;
                // 改变底部删除按钮状态
                setIvDeleteStatus();
                iv_all_choose.setSelected(false);
                dataChanged();
                break;

            case R.id.iv_delete:
                List<String> deletePaths = new ArrayList<String>();
                // Positions index into dataList, so a key present in mSelectMap means that path is
                // chosen for deletion.
                for (int i = 0; i < dataList.size(); i++) {
                    if (mSelectMap.containsKey(i)) {
                        deletePaths.add(dataList.get(i));
                    }
                }
                // With nothing selected, only a toast is shown and no confirmation dialog opens.
                if (deletePaths.size() <= 0) {
                    ToastUtil.customToastView(getActivity(), getResources().getString(R.string.no_pictures));
                    return;
                }
                // 执行删除操作
                showDeleteDialog(deletePaths);
                break;
        }
    }

    /**
     * The delete button is selected and enabled only while at least one item is chosen.
     */
    private void setIvDeleteStatus() {
        if (checkNum > 0) {
            iv_delete.setSelected(true);
            iv_delete.setEnabled(true);
        } else {
            iv_delete.setSelected(false);
            iv_delete.setEnabled(false);
        }
    }

    private void showDeleteDialog(final List<String> list) {
        Mydialog.getInstance().CommonDialog(getActivity(), getString(R.string.library_delete_picture_prompt),
                R.string.delete, R.color.library_delete_dialog_confirm_color, new TiJiaoLintener() {
                    @Override
                    public void sure(Dialog dialog) {
                        dialog.dismiss();
                        // 执行删除操作
                        dataList.removeAll(list);
                        new removeTask().execute(list);
                        // 是否进入编辑状态隐藏图片右下角选择框和进入详情
                        isCompileStatus = false;
                        albumGridViewAdapter.updateData(false);
                        mSelectMap.clear();
                        checkNum = 0;
                        iv_all_choose.setSelected(false);
                        // 改变底部删除按钮状态
                        setIvDeleteStatus();
                        dataChanged();
                        //刷新缩略图
                        initData();
                        rl_moment_media_local.setVisibility(View.VISIBLE);
                        rl_moment_media_edit.setVisibility(View.INVISIBLE);
                    }

                    // Cancelling the prompt also leaves edit mode and clears the selection without
                    // deleting anything.
                    @Override
                    public void cancel(Dialog dialog) {
                        dialog.dismiss();
                        rl_moment_media_local.setVisibility(View.VISIBLE);
                        rl_moment_media_edit.setVisibility(View.INVISIBLE);
                        // 是否进入编辑状态隐藏图片右下角选择框和进入详情
                        isCompileStatus = false;
                        albumGridViewAdapter.updateData(false);
                        mSelectMap.clear();
                        checkNum = 0;
                        // 改变底部删除按钮状态
                        setIvDeleteStatus();
                        iv_all_choose.setSelected(false);
                        dataChanged();
                    }
                }).show();
    }

    // 刷新数据
    private void dataChanged() {
        albumGridViewAdapter.notifyDataSetChanged();
        // The label text and the count are shown in two separate views, with the count taken from
        // checkNum.
        tv_local_number_selecteds.setText(getResources().getString(R.string.select));
        tv_local_number_selecteds_text.setText("" + checkNum);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped view's tag must be the adapter's Holder; its checkbox is flipped and its new
        // state copied into the adapter map.
        if (isCompileStatus) {
            // 判断是否在编辑状态下，如果时，则选择图片，标记出要删除的图片
            AlbumGridViewAdapter.Holder holder = (AlbumGridViewAdapter.Holder) view.getTag();
            // 改变CheckBox状态
            holder.ck_flag.toggle();
            // 将CheckBox的选中状况记录下来
            AlbumGridViewAdapter.getIsSelected().put(position, holder.ck_flag.isChecked());
            if (holder.ck_flag.isChecked()) {
                // 若是选中状态
                checkNum += 1;
                gridView.setItemChecked(position, true);
                mSelectMap.put(position, true);
                // 判断是否是全选
                if (checkNum == dataList.size()) {
                    iv_all_choose.setSelected(true);
                }
            } else {
                // 若是取消状态
                checkNum -= 1;
                gridView.setItemChecked(position, false);
                mSelectMap.put(position, false);
                // Removing the key is what deselects the item for delete, which only checks key
                // presence.
                mSelectMap.remove(position);
                // 当前是全选，改变为非全选
                if (checkNum < dataList.size()) {
                    iv_all_choose.setSelected(false);
                }
            }
            // 改变底部删除按钮状态
            setIvDeleteStatus();
            // 刷新数据
            dataChanged();
        } else {
            // Outside edit mode a tap opens the full-screen pager at the tapped position.
            Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * This deletes each file off the main thread; the paths were already removed from the
     * shared dataList on the main thread.
     * The progress dialog cannot be cancelled while it runs.
     */
    class removeTask extends AsyncTask<List<String>, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is kept in a fragment field so onPostExecute can close it.
            dialog = new ProgressDialog(getActivity());
            dialog.setCancelable(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage(getResources().getString(R.string.delete));
            dialog.show();
        }

        @Override
        protected Void doInBackground(List<String>... params) {
            // Each file is deleted only while the fragment is still attached. The result of delete
            // is not checked.
            if (isAdded()) {
                for (String item : params[0]) {
                    File file = new File(item);
                    file.delete();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // 刷新数据
            dataChanged();
            dialog.cancel();
        }
    }

    /**
     * Sticky events reach a subscriber when it registers, even if they were posted earlier.
     * Delivery on the main thread lets the flag be set safely before onResume reads it.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onRetrievePicturesMessageEvent(PhotoLocalFragmentRetrievePicturesMessageEvent event) {
        mNeedRetrievePictures = event.needRetrieved;
        // 移除黏性事件，避免重复接收
        EventBus.getDefault().removeStickyEvent(event);
        LogUtils.i("needRetrieve=" + event.needRetrieved);
    }

    /**
     * 注册事件
     */
    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart means an event posted while the fragment was stopped is delivered
        // at the next start, before onResume checks the flag.
        EventBus.getDefault().register(this);
    }

    /**
     * 注销事件
     */
    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached rootView is detached from its container here so initView can return it and
        // have it added again.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }
}
