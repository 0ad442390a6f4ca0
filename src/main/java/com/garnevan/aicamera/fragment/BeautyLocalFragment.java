/*
 * Shows the signed-in user's beautified pictures from the server in a grid grouped by day, loaded
 * page by page, with optional filters for device and for that device's skill. Pull-to-refresh and
 * each filter change go through initData, which resets to page 1, while load-more asks for the
 * next page. Each reply fills the static dataList and picNameList in the same order, and
 * getTimeList then rebuilds the per-day GridItem sections handed to the adapter. Buttons in the
 * host activity switch on an edit mode in which taps select positions and delete posts the
 * selected names, then reloads. A single onItemClick serves the grid and both popups and tells
 * them apart by an integer tag.
 */
package com.garnevan.aicamera.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.garnevan.aicamera.R;
import com.garnevan.aicamera.activity.ImagePager2Activity;
import com.garnevan.aicamera.adapter.BeautyGridViewAdapter;
import com.garnevan.aicamera.base.BaseUrl;
import com.garnevan.aicamera.bean.BaseBean;
import com.garnevan.aicamera.bean.BeautyBean;
import com.garnevan.aicamera.bean.DevicesAndSkillsBean;
import com.garnevan.aicamera.listener.TiJiaoLintener;
import com.garnevan.aicamera.net.OkHttp3Utils;
import com.garnevan.aicamera.presenter.GridItem;
import com.garnevan.aicamera.presenter.StickyGridHeadersGridView;
import com.garnevan.aicamera.utils.GsonObjectCallback;
import com.garnevan.aicamera.utils.JumpActivityManager;
import com.garnevan.aicamera.utils.Mydialog;
import com.garnevan.aicamera.utils.ScreenSwitch;
import com.garnevan.aicamera.utils.ToastUtil;
import com.garnevan.aicamera.utils.Tools;
import com.garnevan.aicamera.utils.UtilSharedPreference;
import com.garnevan.aicamera.view.ChooseCameraPopupWindow;
import com.garnevan.aicamera.view.ChooseSkillsPopupWindow;
import com.garnevan.aicamera.view.ImageDialog;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import okhttp3.Call;

public class BeautyLocalFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, OnRefreshListener, OnLoadMoreListener {
    /**
     * Integer tags that onItemClick switches on: 0 is set on the grid here, and 1 and 2 are passed
     * to the camera and skill popup constructors.
     */
    private static final int SWIPE_TARGET_TAG = 0;
    private static final int CHOOSE_CAMERA_LIST_VIEW_TAG = 1;
    private static final int CHOOSE_SKILLS_LIST_VIEW_TAG = 2;
    private String TAG = "BeautyLocalFragment";
    /**
     * 所有选中拍照相集合
     */
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, Boolean> mSelectMap = new HashMap<Integer, Boolean>();
    /**
     * 选中的拍照相数量
     */
    private int checkNum; // 记录选中的条目数量
    /**
     * Screen width in pixels, read in initView and passed to the adapter.
     */
    private int width;


    private TextView mTvChooseCamera;
    private TextView mTvChooseSkills;


    private View rootView;

    /**
     * Static, so there is one list for every instance of this fragment and it outlives the view.
     * Each entry holds PicTime and PicPath, and index i matches picNameList index i and grid
     * position i.
     */
    public static List<Map<String, String>> dataList = new ArrayList<>();//存放美化相图片数据
    private BeautyGridViewAdapter albumGridViewAdapter;
    private StickyGridHeadersGridView swipe_target;
    public SwipeToLoadLayout swipeToLoadLayout;
    /**
     * Server image names in the same order as dataList. Delete turns selected positions into names
     * through this list.
     */
    private ArrayList<String> picNameList = new ArrayList<>();
    private ConstraintLayout mCLChoose;


    private ImageDialog deleteDialog;

    // 删除图片
    private ImageView iv_delete;
    private ImageView iv_all_choose;
    private TextView tv_local_number_selecteds, tv_local_number_selecteds_text;

    /**
     * One GridItem per dataList entry, in the same order, carrying its day key and section number.
     */
    private List<GridItem> mGirdList = new ArrayList<GridItem>();

    /**
     * Next section number to hand out. It is static and never reset, and sectionMap is never
     * cleared, so a day keeps its first number for as long as this fragment lives.
     */
    private static int section = 1;
    private Map<String, Integer> sectionMap = new HashMap<String, Integer>();
    /**
     * Passed to the adapter; nothing in this class writes to it.
     */
    Map<String, String> mVideoMap = new HashMap<>();
    private int PAGE_SIZE = 20;
    /**
     * Page of the last request or reply. It is 1 after initData, raised by onLoadMore, overwritten
     * from the server's page on a reply with rows, and lowered again by a failed load-more.
     */
    private int SAVA_PAGE = 1;


    private ImageView iv_edit, iv_cancle;
    private RelativeLayout rl_moment_media_local, rl_moment_media_edit;
    private boolean isCompileStatus = false;
    private List<DevicesAndSkillsBean.SkillsBean> mDevicesAndSkillsBeans;
    private List<DevicesAndSkillsBean.SkillsBean.SkillModelsBean> mSkillModelsBeans; // 当前设备的相机的特效技能
    private ChooseCameraPopupWindow mChooseCameraPopup;
    /**
     * Null until a camera is picked. While it is null no deviceId filter is sent and the skill
     * popup will not open.
     */
    private String mDeviceId;// 当前设备id
    private ChooseSkillsPopupWindow mChooseSkillsPopup;
    /**
     * 0 means no skill filter; only values above 0 are sent.
     */
    private int mSkillId;// 当前设备 相机的特效id
    /**
     * Starts at 0, the same value as the first camera's position.
     */
    private int mCurChooseCameraPosition;// 当前选择相机所在的位置position


    @Override
    public View initView() {
        if (rootView == null) {
            // 避免重复创建fragment填充布局内容
            rootView = View.inflate(context, R.layout.fragment_beauty_file, null);
        }
        // Width is read again on every call, even when the cached rootView is reused.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        width = displayMetrics.widthPixels;

        mCLChoose = rootView.findViewById(R.id.cl_beauty_choose_camera);
        mTvChooseCamera = rootView.findViewById(R.id.tv_beauty_choose_camera);
        mTvChooseSkills = rootView.findViewById(R.id.tv_beauty_choose_skill);
        swipeToLoadLayout = rootView.findViewById(R.id.swipeToLoadLayout);
        swipe_target = rootView.findViewById(R.id.swipe_target);
        // These controls belong to the host activity's layout, so this fragment needs a host that
        // contains them, or the setOnClickListener calls below get null.
        iv_all_choose = getActivity().findViewById(R.id.iv_library_select_all);
        iv_edit = getActivity().findViewById(R.id.iv_edit);
        iv_cancle = getActivity().findViewById(R.id.iv_cancle);
        iv_delete = getActivity().findViewById(R.id.iv_delete);
        rl_moment_media_local = getActivity().findViewById(R.id.rl_moment_media_local);
        rl_moment_media_edit = getActivity().findViewById(R.id.rl_moment_media_edit);
        tv_local_number_selecteds = getActivity().findViewById(R.id.tv_library_selected);
        tv_local_number_selecteds_text = getActivity().findViewById(R.id.tv_library_selected_text);

        mTvChooseCamera.setOnClickListener(this);
        mTvChooseSkills.setOnClickListener(this);
        iv_all_choose.setOnClickListener(this);
        iv_edit.setOnClickListener(this);
        iv_cancle.setOnClickListener(this);
        iv_delete.setOnClickListener(this);

        swipe_target.setOnItemClickListener(this);
        // Read back in onItemClick to tell grid taps apart from popup list taps.
        swipe_target.setTag(SWIPE_TARGET_TAG);
        // 设置下拉监听器
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);


        // The adapter gets the same map and list objects that this class changes in place, so
        // later edits show after notifyDataSetChanged or setDataList.
        albumGridViewAdapter = new BeautyGridViewAdapter(getActivity(), mSelectMap, dataList, mGirdList, width, mVideoMap);
        swipe_target.setAdapter(albumGridViewAdapter);
        // getDevicesAndSkills clears and refills this object rather than replacing it.
        mDevicesAndSkillsBeans = new ArrayList<>(16);

        return rootView;
    }

    @Override
    public void initData() {
        // Back to page 1 with empty local lists, so a refresh or a new filter starts from a blank
        // list before the page-1 reply fills it.
        SAVA_PAGE = 1;
        picNameList.clear();
        dataList.clear();
        mGirdList.clear();

        //网络请求
        getBeautyData(BaseUrl.sServerUrl + "/app/daywonderful", SAVA_PAGE, String.valueOf(UtilSharedPreference.getIntValue(getContext(), "USERUID")));


    }

    /**
     * 把文件按照最后修改时间倒序排列
     */
    public class FileComparator implements Comparator<File> {
        @Override
        public int compare(File lhs, File rhs) {
            // The arguments are swapped so the larger lastModified comes first. Files with times
            // 200 and 100 give Long.compare(100, 200) = -1, so the 200 file sorts ahead.
            return Long.compare(rhs.lastModified(), lhs.lastModified());
        }
    }

    /**
     * 获取本地所有图片路径
     */
    private ArrayList<String> listAllfile(File f, ArrayList<String> arrayList) {
        // A missing directory is created, so it exists after the call even if nothing is found.
        if (!f.exists()) {
            f.mkdirs();
        }
        File files[] = f.listFiles();
        // listFiles gives null for a path that is not a readable directory, and the list then
        // comes back unchanged.
        if (files == null) {
            return arrayList;
        }
        Arrays.sort(files, new FileComparator());
        for (File file : files) {
            // Only these four exact suffixes match, so a mixed-case name like x.Jpg is skipped.
            // Matches are appended to the caller's list, newest first.
            if (file.getPath().endsWith(".jpg")
                    || file.getPath().endsWith(".png")
                    || file.getPath().endsWith(".JPG")
                    || file.getPath().endsWith(".PNG")) {
                arrayList.add(file.getPath());
            }
        }
        return arrayList;
    }

    /**
     * 时间分组
     */
    private void getTimeList() {
        // Rebuilt from scratch on each call, one entry per dataList row.
        mGirdList.clear();
        // These are declared outside the loop, so a PicTime that fails to parse reuses the
        // previous row's date, or 0-0-0 for the first row, instead of getting a group of its own.
        int year = 0;
        int month = 0;
        int day = 0;
        for (int j = 0; j < dataList.size(); j++) {
            String timeData = dataList.get(j).get("PicTime");

            @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = null;
            try {
                date = sdf.parse(timeData);
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                year = cal.get(Calendar.YEAR);
                month = cal.get(Calendar.MONTH) + 1;
                day = cal.get(Calendar.DAY_OF_MONTH);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The month is 1-based and nothing is zero-padded, so a time on day 5 of the third
            // month of year Y gives Y-3-5. The key only has to be equal for equal days.
            String timeDatas = year + "-" + month + "-" + day;
            GridItem gridItem = new GridItem(timeDatas);
            mGirdList.add(gridItem);
        }
        ListIterator<GridItem> li = mGirdList.listIterator();
        while (li.hasNext()) {
            GridItem gi = li.next();
            String dt = gi.getTime();
            // The first row of a day takes the next section number and later rows of that day
            // reuse it. With section at 1 and rows on days A, A, B, the sections come out 1, 1, 2
            // and section ends at 3.
            if (!sectionMap.containsKey(dt)) {
                gi.setSection(section);
                sectionMap.put(dt, section);
                section++;
            } else {
                int num = sectionMap.get(dt);
                gi.setSection(num);
            }
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // Groups are rebuilt on every return to this screen because dataList is public and static
        // and can change outside this instance.
        if (dataList != null && albumGridViewAdapter != null) {
            getTimeList();
            albumGridViewAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Swaps the host toolbar to its edit bar and puts the adapter into selection mode.
            case R.id.iv_edit:
                //编辑点击事件
                rl_moment_media_local.setVisibility(View.INVISIBLE);
                rl_moment_media_edit.setVisibility(View.VISIBLE);
                isCompileStatus = true;
                albumGridViewAdapter.updateData(isCompileStatus);
                break;
            // Leaves edit mode and drops every selection, the count and the select-all state.
            case R.id.iv_cancle:
                //取消点击事件
                rl_moment_media_local.setVisibility(View.VISIBLE);
                rl_moment_media_edit.setVisibility(View.INVISIBLE);
                isCompileStatus = false;
                albumGridViewAdapter.updateData(isCompileStatus);
                mSelectMap.clear();
                checkNum = 0;
                iv_all_choose.setSelected(false);
                setIvDeleteStatus();
                dataChanged();
                break;
            case R.id.iv_delete:
                //删除点击事件
                List<String> delNum = new ArrayList<>();
                for (int i = 0; i < picNameList.size(); i++) {
                    // Only the presence of the key counts, not its value. onItemClick removes the
                    // key on uncheck, so only checked positions are left here.
                    if (mSelectMap.containsKey(i)) {
                        delNum.add(picNameList.get(i));
                    }
                }
                if (delNum.size() > 0) {
                    //删除
                    showDeleteDialog(delNum);
                } else {
                    ToastUtil.customToastView(getActivity(), getResources().getString(R.string.no_pictures));
                }
                break;
            case R.id.iv_library_select_all:
                //全选点击事件
                if (iv_all_choose.isSelected()) {
                    iv_all_choose.setSelected(false);
                    for (int i = 0; i < dataList.size(); i++) {
                        // A position missing from the adapter's static selection map, such as a
                        // row loaded after select-all, reads as not selected.
                        if (Boolean.TRUE.equals(BeautyGridViewAdapter.getIsSelected().get(i))) {
                            BeautyGridViewAdapter.getIsSelected().put(i, false);
                            swipe_target.setItemChecked(i, false);
                            mSelectMap.put(i, false);
                            checkNum--;
                            mSelectMap.clear();
                        }
                    }
                } else {
                    iv_all_choose.setSelected(true);
                    // Each current row is marked in three places (the adapter's static map, the
                    // grid's checked state and mSelectMap), and the count is set straight to the
                    // row count.
                    for (int i = 0; i < dataList.size(); i++) {
                        BeautyGridViewAdapter.getIsSelected().put(i, true);
                        swipe_target.setItemChecked(i, true);
                        mSelectMap.put(i, true);
                    }
                    checkNum = dataList.size();
                }
                dataChanged();
                setIvDeleteStatus();
                // Select-all also turns on edit mode in the adapter, but it leaves the toolbar
                // visibility as it is.
                isCompileStatus = true;
                albumGridViewAdapter.updateData(isCompileStatus);
                break;

            case R.id.tv_beauty_choose_camera:// 选择拍摄设备
                // The device list is fetched fresh on each tap, and the popup opens only from the
                // reply.
                requestDevicesAndSkills();
                break;
            case R.id.tv_beauty_choose_skill:// 选择拍摄设备对应的相机特效
                // A non-empty ACCOUNT preference refuses the skill filter with a toast; otherwise
                // the popup is tried.
                if (UtilSharedPreference.getStringValue(context, "ACCOUNT") != null && !UtilSharedPreference.getStringValue(context, "ACCOUNT").isEmpty()) {
                    ToastUtil.customToastView(context, getResources().getString(R.string.not_support));
                } else {
                    showChooseSkillPopup();
                }
                break;
        }
    }

    /**
     * Both dialog buttons dismiss it and reset edit mode and selection; only confirm sends the
     * delete.
     */
    private void showDeleteDialog(List<String> delNum) {
        Mydialog.getInstance().TijiaoInfoDialog(2, getActivity(), getString(R.string.confirm_deletion), new TiJiaoLintener() {
            @Override
            public void sure(Dialog dialog) {
                dialog.dismiss();
                // Names are joined with a trailing comma, so names a and b are sent as "a,b,".
                StringBuilder buffer = new StringBuilder();
                for (int i = 0; i < delNum.size(); i++) {
                    buffer.append(delNum.get(i)).append(",");
                }
                //网络请求
                deleteBeauty(BaseUrl.sServerUrl + "/app/delwonderful", buffer + "");

                // The screen leaves edit mode at once, before the server answers. The grid reloads
                // only when the delete reply reports success.
                rl_moment_media_local.setVisibility(View.VISIBLE);
                rl_moment_media_edit.setVisibility(View.INVISIBLE);
                isCompileStatus = false;
                albumGridViewAdapter.updateData(isCompileStatus);
                mSelectMap.clear();
                checkNum = 0;
                iv_all_choose.setSelected(false);
                setIvDeleteStatus();
                dataChanged();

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
                iv_all_choose.setSelected(false);
                setIvDeleteStatus();
                dataChanged();
            }
        }).show();
    }

    private void requestDevicesAndSkills() {
        getDevicesAndSkills(BaseUrl.getUrl("/app/getDeviceAndSkills"),
                String.valueOf(UtilSharedPreference.getIntValue(getContext(), "USERUID")));
    }

    private void showChooseCameraPopup() {
        // Built on first use with the current list, and later openings pass the list to
        // refreshData. It drops 5 dp below the filter bar, and the camera label's arrow turns up.
        if (mChooseCameraPopup == null) {
            initChooseCameraPopup();
        } else {
            mChooseCameraPopup.refreshData(mDevicesAndSkillsBeans);
        }
        mChooseCameraPopup.showAsDropDown(mCLChoose, 0, Tools.dp2px(context, 5.0F));
        mTvChooseCamera.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.beauty_ic_arrow_up_gray, 0);
    }

    private void initChooseCameraPopup() {
        // This fragment is the item listener, and the tag comes back as the parent's tag in
        // onItemClick.
        mChooseCameraPopup = new ChooseCameraPopupWindow(getContext(), mDevicesAndSkillsBeans, this, CHOOSE_CAMERA_LIST_VIEW_TAG);
        mChooseCameraPopup.setOnDismissListener(mTvChooseCamera);
    }

    private void showChooseSkillPopup() {
        // A skill list exists only after a camera is chosen, because chooseCameraItemClick sets
        // mDeviceId and mSkillModelsBeans together.
        if (mDeviceId == null) {
            ToastUtil.showLong(getContext(), R.string.please_choose_the_device_first_and_then_choose_the_skill);
        } else {
            if (mChooseSkillsPopup == null) {
                initChooseSkillPopup();
            } else {
                mChooseSkillsPopup.refreshData(mSkillModelsBeans);
            }
            mChooseSkillsPopup.showAsDropDown(mCLChoose, 0, Tools.dp2px(context, 5.0F));
            mTvChooseSkills.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.beauty_ic_arrow_up_gray, 0);
        }
    }

    private void initChooseSkillPopup() {
        mChooseSkillsPopup = new ChooseSkillsPopupWindow(getContext(), mSkillModelsBeans, this, CHOOSE_SKILLS_LIST_VIEW_TAG);
        mChooseSkillsPopup.setOnDismissListener(mTvChooseSkills);
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request goes out; a failed request rolls it back.
        SAVA_PAGE++;
        //请求下一页数据
        getBeautyData(BaseUrl.sServerUrl + "/app/daywonderful", SAVA_PAGE, String.valueOf(UtilSharedPreference.getIntValue(getContext(), "USERUID")));
    }

    @Override
    public void onRefresh() {
        initData();

    }

    private void setIvDeleteStatus() {
        // Delete is enabled only while at least one item is checked.
        if (checkNum > 0) {
            iv_delete.setSelected(true);
            iv_delete.setEnabled(true);
        } else {
            iv_delete.setSelected(false);
            iv_delete.setEnabled(false);
        }
    }

    private void dataChanged() {
        // 数据集变化后,通知adapter
        albumGridViewAdapter.notifyDataSetChanged();
        // Shows the select label and the current count next to it.
        tv_local_number_selecteds.setText(getResources().getString(R.string.select));
        tv_local_number_selecteds_text.setText(checkNum + "");
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Unboxes the list's tag, so every list routed here must carry an Integer tag.
        switch ((int) parent.getTag()) {
            case SWIPE_TARGET_TAG:
                if (isCompileStatus) {
                    //是否处于编辑状态
                    BeautyGridViewAdapter.Holder holder = (BeautyGridViewAdapter.Holder) view.getTag();
                    holder.ck_flag.toggle();
                    BeautyGridViewAdapter.getIsSelected().put(position, holder.ck_flag.isChecked());
                    if (holder.ck_flag.isChecked()) {
                        checkNum++;
                        swipe_target.setItemChecked(position, true);
                        mSelectMap.put(position, true);
                        // Select-all lights up only when the count reaches the row count, for
                        // example 20 checks out of 20 rows.
                        if (checkNum == dataList.size()) {
                            iv_all_choose.setSelected(true);
                        }
                    } else {
                        checkNum--;
                        swipe_target.setItemChecked(position, false);
                        mSelectMap.put(position, false);
                        // The key is removed, not just set to false, because delete treats any key
                        // that is present as selected.
                        mSelectMap.remove(position);
                        if (checkNum < dataList.size()) {
                            iv_all_choose.setSelected(false);
                        }
                    }
                    setIvDeleteStatus();
                    dataChanged();
                } else {
                    // Outside edit mode a tap opens the pager and passes only this position.
                    Intent intent = new Intent(getActivity(), ImagePager2Activity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", position);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            case CHOOSE_CAMERA_LIST_VIEW_TAG: // 选择相机
                chooseCameraItemClick(position);
                break;
            case CHOOSE_SKILLS_LIST_VIEW_TAG: // 选择特效功能
                chooseSkillsItemClick(position);
                break;
        }
    }

    private void chooseCameraItemClick(int position) {
        // Picking a camera swaps in its skill list and device id, which the skill popup and the
        // next request both use.
        mSkillModelsBeans = mDevicesAndSkillsBeans.get(position).getSkillModels(); // change skills list.
        DevicesAndSkillsBean.SkillsBean skillsBean = mDevicesAndSkillsBeans.get(position);
        mDeviceId = skillsBean.getDeviceId(); // specific device is mDeviceId.
        // A different camera clears the skill filter, because skill ids came from the previous
        // camera's list.
        if (mCurChooseCameraPosition != position) {
            mSkillId = 0;
        }
        // The reload runs after mDeviceId and mSkillId are set, so page 1 is requested with the
        // new filter.
        initData();
        mChooseCameraPopup.dismiss();

        // The label is sort-name when a sort value exists (sort 2 and name Cam give 2-Cam), and
        // just the name otherwise.
        if (TextUtils.isEmpty(skillsBean.getSort())) {
            mTvChooseCamera.setText(skillsBean.getDeviceName());
        } else {
            mTvChooseCamera.setText(skillsBean.getSort() + "-" + skillsBean.getDeviceName());
        }

        // Position starts at 0, so choosing the first camera the first time keeps any skill label
        // already shown; mSkillId is cleared above under the same condition.
        if (mCurChooseCameraPosition != position) {
            mTvChooseSkills.setText(getString(R.string.Choose_Magic));
            mCurChooseCameraPosition = position;
        }
    }

    private void chooseSkillsItemClick(int position) {
        DevicesAndSkillsBean.SkillsBean.SkillModelsBean skillModelsBean = mSkillModelsBeans.get(position);
        // Keeps the device and replaces only the skill filter before reloading page 1.
        mSkillId = skillModelsBean.getSkillId();
        initData();
        mChooseSkillsPopup.dismiss();
        mTvChooseSkills.setText(skillModelsBean.getSkillName(context));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // rootView outlives its view and initView reuses it. Detaching it from its old parent lets
        // it be added again, since Android will not add a child that already has a parent.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) (rootView.getParent())).removeView(rootView);
        }
    }

    //Delete specified Beauty request interface
    private void deleteBeauty(String deleteBeautyUrl, String imageNames) {
        Map<String, String> params = new HashMap<>();
        // Carries the comma-joined name string built in showDeleteDialog.
        params.put("imageNames", imageNames);
        OkHttp3Utils.getInstance().doPost(deleteBeautyUrl, params, new GsonObjectCallback<BaseBean>() {
            @Override
            public void onUi(BaseBean baseBean) {
                // A reply without is_success 1 does nothing. A non-null errorCode on a success
                // reply is treated as an ended session: the stored user id is set to 0, the login
                // screen opens and the host activity finishes.
                if (baseBean.getIs_success() == 1) {
                    if (baseBean.getErrorCode() != null && isAdded()) {
                        ToastUtil.customToastView(getActivity(), getResources().getString(R.string.Log_in_again));
                        UtilSharedPreference.saveInt(getActivity(), "USERUID", 0);
                        JumpActivityManager.getInstance().jumLoginActivity(getActivity());
                        ScreenSwitch.finish(getActivity());
                    } else if (isAdded()) {
                        // A reply that arrives after the tab is gone leaves its views alone.
                        isCompileStatus = false;
                        albumGridViewAdapter.updateData(isCompileStatus);
                        mSelectMap.clear();
                        checkNum = 0;
                        dataChanged();
                        initData();
                    }
                }
            }

            @Override
            public void onFailed(Call call, IOException e) {
                // A failure only shows a toast; the selection was already reset when the dialog
                // closed.
                if (isAdded()) {
                    ToastUtil.customToastView(getActivity(), getActivity().getResources().getString(R.string.failed_to_request_data));
                }
            }
        });
    }

    /**
     * Get the interface of all photo beautifying pictures.
     *
     * @param getAllJMHCUrl request url
     * @param page          page to load
     * @param uId           user id
     */
    private void getBeautyData(String getAllJMHCUrl, int page, String uId) {
        Map<String, String> params = new HashMap<>();
        // A fixed content value sent with every request.
        params.put("content", "WMRJC");
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(PAGE_SIZE));
        params.put("uId", uId);
        // Filters are added only when set: deviceId once a camera is picked, and skillId only
        // above 0.
        if (mDeviceId != null) {
            params.put("deviceId", mDeviceId);
        }
        if (mSkillId > 0) {
            params.put("skillId", String.valueOf(mSkillId));
        }

        OkHttp3Utils.getInstance().doPost(getAllJMHCUrl, params, new GsonObjectCallback<BeautyBean>() {
            @Override
            public void onUi(BeautyBean beautyBean) {
                // errorCode is checked here before is_success and leads to the same sign-out path
                // as in deleteBeauty.
                if (beautyBean.getErrorCode() != null && isAdded()) {
                    ToastUtil.customToastView(getActivity(), getResources().getString(R.string.Log_in_again));
                    UtilSharedPreference.saveInt(getActivity(), "USERUID", 0);
                    JumpActivityManager.getInstance().jumLoginActivity(getActivity());
                    ScreenSwitch.finish(getActivity());
                } else {
                    if (beautyBean.getIs_success() == 1) {
                        List<Map<String, String>> replaceData = new ArrayList<>();
                        // page is the captured argument, not SAVA_PAGE, so the check follows the
                        // request that this reply answers.
                        if (page == 1) {
                            picNameList.clear();
                        }
                        for (int i = 0; i < beautyBean.getResult().getRows().size(); i++) {
                            // The server's page overwrites SAVA_PAGE once per row. With no rows it
                            // keeps the requested value, so the next load-more asks for the page
                            // after the empty one.
                            SAVA_PAGE = beautyBean.getResult().getPage();
                            Map<String, String> item = new HashMap<>();
                            // PicPath is the image URL built from the row's address and name, and
                            // PicTime is the row's createTime, which getTimeList parses.
                            String PicPath = BaseUrl.getImageUrl(beautyBean.getResult().getRows().get(i).getImgAddress(), beautyBean.getResult().getRows().get(i).getImgName(), true);
                            item.put("PicTime", beautyBean.getResult().getRows().get(i).getCreateTime());
                            item.put("PicPath", PicPath);  // image url
                            replaceData.add(item);
                            picNameList.add(beautyBean.getResult().getRows().get(i).getImgName());
                        }
                        // Page 1 replaces dataList and picNameList, later pages append to them,
                        // so the two stay in step even when an earlier page-1 answer came first.
                        if (dataList != null && page == 1) {
                            dataList.clear();
                        }
                        dataList.addAll(replaceData);
                        // Sections are rebuilt over the whole list after every page, and then both
                        // lists go to the adapter.
                        getTimeList();
                        albumGridViewAdapter.setDataList(dataList, mGirdList);
                    } else {
                        if (isAdded()) {
                            ToastUtil.customToastView(getActivity(), beautyBean.getMessage());
                        }
                    }
                    // Both indicators stop whichever gesture started the request.
                    swipeToLoadLayout.setRefreshing(false);
                    swipeToLoadLayout.setLoadingMore(false);
                }
            }

            @Override
            public void onFailed(Call call, IOException e) {
                if (isAdded()) {
                    ToastUtil.customToastView(getActivity(), getActivity().getResources().getString(R.string.failed_to_request_data));
                }
                // The load-more step is undone only if no other reply has moved the page. A failed
                // request for page 3 brings SAVA_PAGE from 3 back to 2, so the next load-more asks
                // for 3 again. Page 1 is never lowered.
                if (page > 1 && SAVA_PAGE == page) {
                    SAVA_PAGE--;
                }
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
            }
        });
    }

    private void getDevicesAndSkills(String url, String uId) {
        Map<String, String> params = new HashMap<>();
        params.put("uId", uId);

        OkHttp3Utils.getInstance().doPost(url, params, new GsonObjectCallback<DevicesAndSkillsBean>() {
            @Override
            public void onUi(DevicesAndSkillsBean devicesAndSkillsBean) {
                if (devicesAndSkillsBean.getIs_success() == 1) {
                    if (devicesAndSkillsBean.getErrorCode() != null && isAdded()) {
                        ToastUtil.customToastView(getActivity(), getResources().getString(R.string.Log_in_again));
                        UtilSharedPreference.saveInt(getActivity(), "USERUID", 0);
                        JumpActivityManager.getInstance().jumLoginActivity(getActivity());
                        ScreenSwitch.finish(getActivity());
                        return;
                    }
                    // The list is emptied and refilled in place, keeping the object the camera
                    // popup was built with.
                    if (mDevicesAndSkillsBeans.size() > 0) {
                        mDevicesAndSkillsBeans.clear();
                    }
                    if (devicesAndSkillsBean.getSkills() != null) {
                        mDevicesAndSkillsBeans.addAll(devicesAndSkillsBean.getSkills());
                    }
                    // A missing or empty device list shows a prompt instead of the popup.
                    if (devicesAndSkillsBean.getSkills() == null || devicesAndSkillsBean.getSkills().size() <= 0) {
                        ToastUtil.customToastView(getActivity(), context.getResources().getString(R.string.device_no_camera_prompt));
                    } else {
                        showChooseCameraPopup();
                    }
                } else {
                    if (isAdded()) {
                        ToastUtil.customToastView(getActivity(), devicesAndSkillsBean.getMessage());
                    }
                }

            }

            @Override
            public void onFailed(Call call, IOException e) {
                if (isAdded()) {
                    ToastUtil.customToastView(getActivity(), getActivity().getResources().getString(R.string.failed_to_request_data));
                }
            }
        });
    }
}
