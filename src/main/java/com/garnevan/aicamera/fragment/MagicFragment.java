/*
 * Shows a skills screen: a banner carousel, four category tiles and a scrolling list of skills,
 * all filled from server responses. onResume picks between loading every skill and re-running a
 * name search, depending on the search box text. getAllSkills fills the list, the tiles and the
 * banner data; skillSearch hides the banner and replaces only the list. Taps on list rows, banner
 * pages and tiles open other screens through JumpActivityManager, passing Bundles built from the
 * shared lists. The list and list_js fields are read by position in the click handlers, so they
 * must stay in step with what the adapter and banner show.
 */
package com.garnevan.aicamera.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.garnevan.aicamera.R;
import com.garnevan.aicamera.adapter.MagicAdapter;
import com.garnevan.aicamera.base.BaseUrl;
import com.garnevan.aicamera.bean.AllSkillsBean;
import com.garnevan.aicamera.net.OkHttp3Utils;
import com.garnevan.aicamera.utils.GsonObjectCallback;
import com.garnevan.aicamera.utils.JumpActivityManager;
import com.garnevan.aicamera.utils.ScreenSwitch;
import com.garnevan.aicamera.utils.ToastUtil;
import com.garnevan.aicamera.utils.Tools;
import com.garnevan.aicamera.utils.UtilSharedPreference;
import com.garnevan.aicamera.view.MyListView;
import com.garnevan.aicamera.view.TitleLayout;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class MagicFragment extends BaseFragment implements OnBannerListener, TitleLayout.OnRightViewClickListener, View.OnClickListener {
    /**
     * Inflated once and kept, so repeated initView calls rebind the same view tree instead of
     * building a new one.
     */
    private View rootView;

    TitleLayout mTl;

    EditText input_search;
    RelativeLayout top_layout;//标题条
    LinearLayout bottom_layout;//功能图标 + 分类
    MyListView listView;//功能列表
    Banner banner;
    LinearLayout layout_top;//轮播图
    ImageView iv_pic;//轮播图
    LinearLayout list_Layout;//功能 + 轮播分类

    //四个导航栏
    LinearLayout llPets/*宠物*/, llElderly/*老人*/, llChild/*小孩*/, llSecurity/*安防*/;

    //四个分类图标
    ImageView ivPets, ivElderly, ivChild, ivSecurity;

    //四个分类ID值
    TextView m1_skillTypeId, m2_skillTypeId, m3_skillTypeId, m4_skillTypeId;

    /**
     * Banner image URLs, index-aligned with list_title; replaced with new lists on each successful
     * getAllSkills.
     */
    private ArrayList<String> list_path = new ArrayList<>();
    private ArrayList<String> list_title = new ArrayList<>();
    /**
     * Banner entries read by page position in OnBannerClick; the first entries follow the same
     * order as list_path.
     */
    private ArrayList<AllSkillsBean.SkillsTimesBean> list_js = new ArrayList<>();//将list集合的内容转移到全局

    TextView tvPets, tvElderly, tvChild, tvSecurity;//四个导航栏文字
    LinearLayout recommended_layout;//推荐


    private MagicAdapter adapter;
    /**
     * Data behind the skills list; item clicks read it by position, so it must match what the
     * adapter shows. getAllSkills swaps in a new list and hands it to the adapter, while
     * skillSearch clears and refills the current one.
     */
    private List<AllSkillsBean.SkillsBean> list = new ArrayList<>();


    /**
     * initView must run before initTitle, because initTitle reads mTl, which initView binds.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initTitle();

    }

    /**
     * Binds every view, attaches the adapter, and builds three parallel four-item lists in tile
     * order (pets, elderly, child, security), so server type i fills tile i in getAllSkills.
     */
    @Override
    public View initView() {
        if (rootView == null) {
            rootView = View.inflate(context, R.layout.activity_magic, null);
        }

        mTl = rootView.findViewById(R.id.tl_magic);

        input_search = rootView.findViewById(R.id.et_search);

        top_layout = rootView.findViewById(R.id.top_layout);//标题栏
        bottom_layout = rootView.findViewById(R.id.bottom_layout);
        listView = rootView.findViewById(R.id.listView);
        banner = rootView.findViewById(R.id.banner);

        llPets = rootView.findViewById(R.id.m1_layout);
        ivPets = rootView.findViewById(R.id.iv_magic_pets);
        tvPets = rootView.findViewById(R.id.tv_magic_pets);

        llElderly = rootView.findViewById(R.id.m2_layout);
        ivElderly = rootView.findViewById(R.id.iv_magic_elderly);
        tvElderly = rootView.findViewById(R.id.tv_magic_elderly);

        llChild = rootView.findViewById(R.id.m3_layout);
        ivChild = rootView.findViewById(R.id.iv_magic_child);
        tvChild = rootView.findViewById(R.id.tv_magic_child);

        llSecurity = rootView.findViewById(R.id.m4_layout);
        ivSecurity = rootView.findViewById(R.id.iv_magic_security);
        tvSecurity = rootView.findViewById(R.id.tv_magic_security);

        m1_skillTypeId = rootView.findViewById(R.id.m1_skillTypeId);
        m2_skillTypeId = rootView.findViewById(R.id.m2_skillTypeId);
        m3_skillTypeId = rootView.findViewById(R.id.m3_skillTypeId);
        m4_skillTypeId = rootView.findViewById(R.id.m4_skillTypeId);

        layout_top = rootView.findViewById(R.id.layout_top);
        iv_pic = rootView.findViewById(R.id.iv_pic);
        list_Layout = rootView.findViewById(R.id.list_Layout);
        recommended_layout = rootView.findViewById(R.id.recommended_layout);

        adapter = new MagicAdapter(getContext(), list);
        listView.setAdapter(adapter);

        mTvSkillTypeNames = new ArrayList<>(4);
        mIvSkillTypeImgs = new ArrayList<>(4);
        mTvSkillTypeIds = new ArrayList<>(4);
        mTvSkillTypeNames.add(tvPets);
        mTvSkillTypeNames.add(tvElderly);
        mTvSkillTypeNames.add(tvChild);
        mTvSkillTypeNames.add(tvSecurity);
        mIvSkillTypeImgs.add(ivPets);
        mIvSkillTypeImgs.add(ivElderly);
        mIvSkillTypeImgs.add(ivChild);
        mIvSkillTypeImgs.add(ivSecurity);
        mTvSkillTypeIds.add(m1_skillTypeId);
        mTvSkillTypeIds.add(m2_skillTypeId);
        mTvSkillTypeIds.add(m3_skillTypeId);
        mTvSkillTypeIds.add(m4_skillTypeId);
        return rootView;
    }

    /**
     * Listeners are attached here rather than in initView, so views must already be bound when
     * this runs.
     */
    @Override
    public void initData() {
        super.initData();
        initEvent();
    }

    /**
     * Makes the title bar's right icon wrap its content, sit vertically centred and keep a 15 dp
     * right margin; the cast assumes the icon's parent is a RelativeLayout.
     */
    private void initTitle() {
        ImageView rightImageView = mTl.getRightImageView();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rightImageView.getLayoutParams();
        layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        // Converts 15 dp to pixels for the current screen density.
        layoutParams.rightMargin = Tools.dp2px(getContext(), 15.0F);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rightImageView.setLayoutParams(layoutParams);
    }

    /**
     * Wires the title icon, the four category tiles, the search box and list row taps.
     */
    private void initEvent() {
        mTl.setOnRightViewClickListener(this);

        llPets.setOnClickListener(this);
        llElderly.setOnClickListener(this);
        llChild.setOnClickListener(this);
        llSecurity.setOnClickListener(this);

        //添加文本监听
        input_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                String et = s.toString();

                // When the box becomes empty, reloads the full skill list and shows the banner and
                // category area again, undoing what skillSearch hid. The text is not trimmed here,
                // so a box holding only spaces does not trigger this.
                if (et.equals("")) {
                    getAllSkills(BaseUrl.sServerUrl + "/app/getAllSkills");
                    list_Layout.setVisibility(View.VISIBLE);
                    layout_top.setVisibility(View.VISIBLE);
                }
            }
        });

        //搜索功能
        input_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A search runs only on IME_ACTION_NEXT; returning false leaves the action
                // unconsumed, so the default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    skillSearch(BaseUrl.sServerUrl + "/app/searchSkill", input_search.getText().toString().trim());
                }
                return false;
            }
        });

        //listView 子项点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                //绑定适配器中的holder,进行控件跳转
                MagicAdapter.ViewHolder holder = (MagicAdapter.ViewHolder) view.getTag();

                String img = BaseUrl.getImageUrl(list.get(position).getIconIp(), list.get(position).getIconName(), false);
                String describe = holder.tv_describe.getText().toString().trim();
                String skillId = String.valueOf(list.get(position).getSkillId());
                String cnName = list.get(position).getSkillZhName();
                String enName = list.get(position).getSkillName(context);


                // Uses the same keys as OnBannerClick, so the same target screen can handle both
                // entry points.
                Bundle bundle = new Bundle();
                bundle.putString("describe", describe);
                bundle.putString("skillId", skillId);
                bundle.putString("imagePath", img);
                bundle.putString("imagePath", img);
                bundle.putString("enName", enName);
                bundle.putString("cnName", cnName);
                JumpActivityManager.getInstance().junMagic2Activity(context, bundle);
            }
        });

    }

    //页面刷新获取数据
    @Override
    public void onResume() {
        super.onResume();
        // Returning to the screen refreshes whichever view was showing: trimmed empty text loads
        // all skills, otherwise the search is re-run with the trimmed text.
        if (input_search.getText().toString().trim().equals("")) {
            getAllSkills(BaseUrl.sServerUrl + "/app/getAllSkills");
        } else {
            skillSearch(BaseUrl.sServerUrl + "/app/searchSkill", input_search.getText().toString().trim());
        }
    }


    //模糊搜索功能名称;
    private void skillSearch(String url, String skillName) {
        // The banner area is hidden before the request, so search results show without the
        // carousel.
        Map<String, String> map = new HashMap<>();
        map.put("skillName", skillName);
        layout_top.setVisibility(View.GONE);

        OkHttp3Utils.getInstance().doPost(url, map, new GsonObjectCallback<AllSkillsBean>() {
            @Override
            public void onUi(AllSkillsBean skillsBean) {
                // The response can arrive after the fragment is detached; getResources and context
                // use would then fail, so the callback stops early.
                if (!isAdded()) {
                    return;
                }
                // A non-null error code is treated as an expired session: the stored USERUID is
                // reset to 0, the login screen opens and the host activity is finished.
                if (skillsBean.getErrorCode() != null) {
                    ToastUtil.customToastView(context, getResources().getString(R.string.Log_in_again));
                    UtilSharedPreference.saveInt(getContext(), "USERUID", 0);
                    JumpActivityManager.getInstance().jumLoginActivity(context);
                    ScreenSwitch.finish(getActivity());
                    return;
                }
                int is_success = skillsBean.getIs_success();
                if (is_success == 1) {
                    // Cleared and refilled in place, so the list object shared with the item-click
                    // handler stays the same.
                    list.clear();
                    list.addAll(skillsBean.getSkills());
                    adapter.setRefresh(list);

                    // An empty result still replaces the list, then shows a no-such-skills toast.
                    if (list.size() <= 0) {
                        ToastUtil.customToastView(context, getResources().getString(R.string.no_such_skills));
                    }
                } else {
                    // On failure the list area becomes INVISIBLE, which keeps its space, and the
                    // server's message is shown.
                    list_Layout.setVisibility(View.INVISIBLE);
                    String message = skillsBean.getMessage();
                    ToastUtil.customToastView(context, message);
                }
            }

            @Override
            public void onFailed(Call call, IOException e) {
                if (!isAdded()) {
                    return;
                }
                ToastUtil.customToastView(getContext(), getResources().getString(R.string.failed_to_request_data));

            }
        });
    }

    //初始化轮播图
    private void initBanner(List<String> list_path, List<String> list_title) {
        //设置banner样式
        banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR_TITLE_INSIDE);
        //设置图片加载器
        banner.setImageLoader(new MyLoader());
        //设置图片集合
        banner.setImages(list_path);
        //设置banner动画效果
        banner.setBannerAnimation(Transformer.Default);
        //设置标题集合（当banner样式有显示title时）
        banner.setBannerTitles(list_title);
        //设置轮播间隔时间
        banner.setDelayTime(3000);
        //设置自动播放，默认为true
        banner.isAutoPlay(true);
        //设置指示器位置（当banner模式中有指示器时）
        banner.setIndicatorGravity(BannerConfig.CENTER).setOnBannerListener(this)
                //必须最后调用的方法，启动轮播图。
                .start();

    }

    //设置轮播图的监听
    @Override
    public void OnBannerClick(int i) {
        Bundle bundle = new Bundle();
        bundle.putString("describe", list_js.get(i).getDescription(context));
        bundle.putString("skillId", String.valueOf(list_js.get(i).getSkillId()));
        bundle.putString("imagePath", BaseUrl.getImageUrl(list_js.get(i).getIconIp(), list_js.get(i).getIconName(), false));
        bundle.putString("enName", list_js.get(i).getSkillName(context));
        bundle.putString("cnName", list_js.get(i).getSkillZhName());

        JumpActivityManager.getInstance().junMagic2Activity(context, bundle);
    }

    //设置banner加载图片
    private class MyLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
                // Loads with the fragment's context rather than the context passed in.
                Glide.with(getContext()).load((String) path).into(imageView);
        }
    }

    @Override
    public void onRightViewClick(View v) {
        JumpActivityManager.getInstance().jumMagicDownActivity(getContext());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m1_layout://点击分类,进入对应分类的界面
                Bundle bundle1 = new Bundle();
                bundle1.putString("skillTypeId", m1_skillTypeId.getText().toString().trim());
                JumpActivityManager.getInstance().jumDownLoadActivity(context, bundle1);
                break;
            case R.id.m2_layout:
                Bundle bundle2 = new Bundle();
                bundle2.putString("skillTypeId", m2_skillTypeId.getText().toString().trim());
                JumpActivityManager.getInstance().jumDownLoadActivity(context, bundle2);
                break;
            case R.id.m3_layout:
                Bundle bundle3 = new Bundle();
                bundle3.putString("skillTypeId", m3_skillTypeId.getText().toString().trim());
                JumpActivityManager.getInstance().jumDownLoadActivity(context, bundle3);
                break;
            case R.id.m4_layout:
                Bundle bundle4 = new Bundle();
                bundle4.putString("skillTypeId", m4_skillTypeId.getText().toString().trim());
                JumpActivityManager.getInstance().jumDownLoadActivity(context, bundle4);
                break;
        }
    }

    //获取数据
    private void getAllSkills(String url) {
        Map<String, String> map = new HashMap<>();
        map.put("", "");
        OkHttp3Utils.getInstance().doPost(url, map, new GsonObjectCallback<AllSkillsBean>() {
            @Override
            public void onUi(AllSkillsBean skillsBean) {
                if (!isAdded()) {
                    return;
                }
                // Same session-expiry handling as skillSearch, except that the host activity is
                // not finished here.
                if (skillsBean.getErrorCode() != null) {
                    ToastUtil.customToastView(context, getResources().getString(R.string.Log_in_again));
                    UtilSharedPreference.saveInt(getContext(), "USERUID", 0);
                    JumpActivityManager.getInstance().jumLoginActivity(context);
                    return;
                }
                int is_success = skillsBean.getIs_success();
                if (is_success == 1) {//判断数据是否请求成功
                    // A new list replaces the field and goes to the adapter through setRefresh, so
                    // later row taps read this list.
                    list = new ArrayList<>();
                    list.addAll(skillsBean.getSkills());
                    adapter.setRefresh(list);

                    // A null types list gives size 0, so no tiles are updated.
                    List<AllSkillsBean.TypesBean> types = skillsBean.getTypes();
                    int size = 0;
                    if (types != null) {
                        size = types.size();
                    }
                    for (int i = 0; i < size; i++) {
                        // The first type's image also fills the header picture iv_pic, cropped to
                        // fill it.
                        if (i == 0) {
                            Glide.with(MagicFragment.this.getActivity()).load(BaseUrl.getImageUrl(types.get(i).getImgIp(), types.get(i).getSkillTypeUrl(), false)).centerCrop().into(iv_pic);
                        }
                        // Type i fills tile i through the parallel lists built in initView.
                        setSkillTypeData(types.get(i), mTvSkillTypeNames.get(i), mIvSkillTypeImgs.get(i), mTvSkillTypeIds.get(i));
                    }

                    //将数据写入轮播图集合上；
                    list_title = new ArrayList<>();
                    // Fresh lists are made on each load, so the banner receives new collections
                    // rather than ones it already holds.
                    list_path = new ArrayList<>();
                    list_js = new ArrayList<>();
                    List<AllSkillsBean.SkillsTimesBean> skillsTimes = skillsBean.getSkillsTimes();//拿到轮播图实体类集合
                    //拿到轮播图的功能名和图片路径，加到集合中
                    if (skillsTimes != null) {
                        // Titles use the localized skill name; banner images use imgIp and
                        // imageName, while the click handler builds its image from iconIp and
                        // iconName.
                        for (int i = 0; i < skillsTimes.size(); i++) {
                            list_title.add(skillsTimes.get(i).getSkillName(context));
                            String img = BaseUrl.getImageUrl(skillsTimes.get(i).getImgIp(), skillsTimes.get(i).getImageName(), false);
                            list_path.add(img);
                            list_js.addAll(skillsTimes);//将list集合内容转移到全局集合上去
                        }
                    }

                    // Runs after each successful load, so the carousel is reconfigured and
                    // restarted with the new pages.
                    initBanner(list_path, list_title);
                } else {
                    String message = skillsBean.getMessage();
                    ToastUtil.customToastView(context, message);
                }
            }

            @Override
            public void onFailed(Call call, IOException e) {
                if (!isAdded()) {
                    return;
                }
                ToastUtil.customToastView(getContext(), getResources().getString(R.string.failed_to_request_data));

            }
        });
    }

    /**
     * Filled in initView in tile order; indexes 0 to 3 match the four category tiles.
     */
    private ArrayList<TextView> mTvSkillTypeNames;
    private ArrayList<ImageView> mIvSkillTypeImgs;
    private ArrayList<TextView> mTvSkillTypeIds;

    /**
     * Maps the server's lowercase type key to a display name in Chinese or English, chosen by
     * Tools.isZh, with an empty label for any unknown key. For example, "elderly" with isZh false
     * becomes "Elderly". It then loads the type's icon URL and writes the numeric type id as text.
     */
    private void setSkillTypeData(AllSkillsBean.TypesBean typesBean, TextView tvSkillTypeName, ImageView ivSkillTypeIcon, TextView tvSkillTypeId) {
        String skillTypeName;
        boolean zh = Tools.isZh(getContext());
        if (zh) {
            switch (typesBean.getSkillTypeName()) {
                case "pets":
                    skillTypeName = "宠物";
                    break;
                case "elderly":
                    skillTypeName = "老人";
                    break;
                case "child":
                    skillTypeName = "小孩";
                    break;
                case "security":
                    skillTypeName = "安防家居";
                    break;
                default:
                    skillTypeName = "";
            }
        } else {
            switch (typesBean.getSkillTypeName()) {
                case "pets":
                    skillTypeName = "Pets";
                    break;
                case "elderly":
                    skillTypeName = "Elderly";
                    break;
                case "child":
                    skillTypeName = "Child";
                    break;
                case "security":
                    skillTypeName = "Security";
                    break;
                default:
                    skillTypeName = "";
            }
        }
        if (typesBean != null) {
            tvSkillTypeName.setText(skillTypeName);
            String icon = typesBean.getIcon();//从typesBean中获取到各个模块的图片名字传入工具类中获取完整URL
            String iconUrl = BaseUrl.getImageUrl(typesBean.getIconIp(), icon, false);
            // fitCenter keeps the whole icon visible inside the tile image.
            Glide.with(getActivity()).load(iconUrl).fitCenter().into(ivSkillTypeIcon);
            // The id is stored as text, for example 3 becomes "3", so onClick can read it back as
            // a string for the Bundle.
            tvSkillTypeId.setText(typesBean.getSkillTypeId() + "");
        }
    }

}
