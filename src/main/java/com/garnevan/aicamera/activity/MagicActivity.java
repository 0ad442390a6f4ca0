/*
 * Shows a skill catalogue screen that posts to the server on every resume, either for all skills
 * or, when the search box holds text, for skills matching that text. The AllSkillsBean reply fills
 * a list, a banner of recommended skills and four category tiles. Both requests share the field
 * list: the adapter shows it and the item click handler indexes it by position, so each success
 * path refreshes the adapter with the same list it stores. A reply carrying an error code clears
 * the stored USERUID, opens login and ends the screen. Tapping a list item or banner slide passes
 * the skill's details to junMagic2Activity, and tapping a category tile passes its type id to
 * jumDownLoadActivity.
 */
package com.garnevan.aicamera.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.garnevan.aicamera.R;
import com.garnevan.aicamera.adapter.MagicAdapter;
import com.garnevan.aicamera.base.BaseActivity;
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
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class MagicActivity extends BaseActivity implements OnBannerListener, TitleLayout.OnLeftViewClickListener, TitleLayout.OnRightViewClickListener {
    @BindView(R.id.tl_magic)
    TitleLayout mTl;
    @BindView(R.id.banner)
    Banner banner;
    @BindView(R.id.listView)
    MyListView listView;

    @BindView(R.id.tv_magic_pets)
    TextView tvPets;
    @BindView(R.id.tv_magic_elderly)
    TextView tvElderly;
    @BindView(R.id.tv_magic_child)
    TextView tvChild;
    @BindView(R.id.tv_magic_security)
    TextView tvSecurity;
    @BindView(R.id.iv_magic_pets)
    ImageView ivPets;
    @BindView(R.id.iv_magic_elderly)
    ImageView ivElderly;
    @BindView(R.id.iv_magic_child)
    ImageView ivChild;
    @BindView(R.id.iv_magic_security)
    ImageView ivSecurity;
    /**
     * The four m*_skillTypeId views hold each tile's type id as text, written by setSkillTypeData
     * and read back in onClick.
     */
    @BindView(R.id.m1_skillTypeId)
    TextView m1_skillTypeId;
    @BindView(R.id.m2_skillTypeId)
    TextView m2_skillTypeId;
    @BindView(R.id.m3_skillTypeId)
    TextView m3_skillTypeId;
    @BindView(R.id.m4_skillTypeId)
    TextView m4_skillTypeId;
    /**
     * Banner image URLs and captions, rebuilt on each getAllSkills success and passed to
     * initBanner.
     */
    private ArrayList<String> list_path = new ArrayList<>();
    private ArrayList<String> list_title = new ArrayList<>();
    /**
     * Parallel lists for the four category tiles; index i in each refers to the same tile.
     */
    private ArrayList<TextView> mTvSkillTypeNames, mTvSkillTypeIds;
    private ArrayList<ImageView> mIvSkillTypeImgs;

    /**
     * Recommended skills behind the banner; OnBannerClick reads it by slide position.
     */
    private ArrayList<AllSkillsBean.SkillsTimesBean> list_js = new ArrayList<>();
    @BindView(R.id.et_search)
    EditText input_search;
    @BindView(R.id.m1_layout)
    LinearLayout llPets;
    @BindView(R.id.m2_layout)
    LinearLayout llElderly;
    @BindView(R.id.m3_layout)
    LinearLayout llChild;
    @BindView(R.id.m4_layout)
    LinearLayout llSecurity;
    @BindView(R.id.bottom_layout)
    LinearLayout bottom_layout;
    @BindView(R.id.top_layout)
    RelativeLayout top_layout;
    @BindView(R.id.recommended_layout)
    LinearLayout recommended_layout;
    @BindView(R.id.iv_pic)
    ImageView iv_pic;
    @BindView(R.id.layout_top)
    LinearLayout layout_top;
    @BindView(R.id.list_Layout)
    LinearLayout list_Layout;
    /**
     * Skills shown by the adapter; replaced or refilled by the two requests and read by position
     * on item click.
     */
    private List<AllSkillsBean.SkillsBean> list = new ArrayList<>();
    private MagicAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magic);
        ButterKnife.bind(this);
        // No data is fetched here, because onResume always follows onCreate and makes the first
        // request.
        initView();
        initTitle();
        initEvent();
    }

    private void initView() {
        adapter = new MagicAdapter(this, list);
        listView.setAdapter(adapter);
        // The tiles are added in pets, elderly, child, security order, but getAllSkills fills slot
        // i from the server's i-th type whatever its name, so the label comes from the type, not
        // the slot.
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
    }

    private void initTitle() {
        ImageView rightImageView = mTl.getRightImageView();
        // The cast needs the title's right image to sit inside a RelativeLayout; the image is then
        // sized to its content, given a 15 dp right margin and centred vertically.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rightImageView.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.rightMargin = Tools.dp2px(this, 15);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        rightImageView.setLayoutParams(lp);
    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        mTl.setOnLeftViewClickListener(this);
        mTl.setOnRightViewClickListener(this);
        // The tile layouts use this activity as click listener, so taps land in the onClick
        // override below.
        llPets.setOnClickListener(this);
        llElderly.setOnClickListener(this);
        llChild.setOnClickListener(this);
        llSecurity.setOnClickListener(this);
        input_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the search box reloads all skills and shows the list and top areas
                // again, undoing the hiding done by skillSearch and its failure path.
                if (s.toString().equals("")) {
                    getAllSkills(BaseUrl.sServerUrl + "/app/getAllSkills");
                    list_Layout.setVisibility(View.VISIBLE);
                    layout_top.setVisibility(View.VISIBLE);
                }
            }
        });
        input_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME "next" action starts a search; returning false leaves the editor's
                // default handling in place.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    String skillName = input_search.getText().toString().trim();
                    skillSearch(BaseUrl.sServerUrl + "/app/searchSkill", skillName);
                }
                return false;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The description comes from the tapped row's ViewHolder text, while the other
                // values are read from list at the same position.
                MagicAdapter.ViewHolder vh = (MagicAdapter.ViewHolder) view.getTag();
                String imagePath = BaseUrl.getImageUrl(list.get(position).getIconIp(), list.get(position).getIconName(), false);
                String describe = vh.tv_describe.getText().toString().trim();
                String skillId = String.valueOf(list.get(position).getSkillId());
                String cnName = list.get(position).getSkillZhName();
                String enName = list.get(position).getSkillName(context);
                Bundle bundle = new Bundle();
                bundle.putString("describe", describe);
                bundle.putString("skillId", skillId);
                bundle.putString("imagePath", imagePath);
                bundle.putString("imagePath", imagePath);
                bundle.putString("enName", enName);
                bundle.putString("cnName", cnName);
                JumpActivityManager.getInstance().junMagic2Activity(context, bundle);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to the screen repeats whatever query matches the current box text, so the
        // list stays in step with the search field.
        if (input_search.getText().toString().trim().equals("")) {
            getAllSkills(BaseUrl.sServerUrl + "/app/getAllSkills");
        } else {
            String skillName = input_search.getText().toString().trim();
            skillSearch(BaseUrl.sServerUrl + "/app/searchSkill", skillName);
        }
    }

    private void skillSearch(String url, String skillName) {
        Map<String, String> map = new HashMap<>();
        map.put("skillName", skillName);
        // Searching hides the top area (banner and tiles) before the reply arrives; it only
        // reappears when the box is emptied.
        layout_top.setVisibility(View.GONE);
        OkHttp3Utils.getInstance().doPost(url, map, new GsonObjectCallback<AllSkillsBean>() {
            @Override
            public void onUi(AllSkillsBean bean) {
                // Any non-null error code is handled as a lost login: USERUID is stored as 0,
                // login is opened and this screen is finished.
                if (bean.getErrorCode() != null) {
                    ToastUtil.customToastView(MagicActivity.this.context, getResources().getString(R.string.Log_in_again));
                    UtilSharedPreference.saveInt(MagicActivity.this, "USERUID", 0);
                    //跳转到登录
                    JumpActivityManager.getInstance().jumLoginActivity(context);
                    ScreenSwitch.finish(MagicActivity.this);//结束该activity
                } else {
                    if (bean.getIs_success() == 1) {
                        // Unlike getAllSkills, the search refills the existing list object instead
                        // of replacing it.
                        list.clear();
                        list.addAll(bean.getSkills());
                        adapter.setRefresh(list);
                        // A successful search with no results still clears the list and then shows
                        // the no-such-skills toast.
                        if (list.size() <= 0) ToastUtil.customToastView(MagicActivity.this.context, getResources().getString(R.string.no_such_skills));
                    } else {
                        // A server-side failure hides the list area and shows the server's
                        // message.
                        list_Layout.setVisibility(View.INVISIBLE);
                        ToastUtil.customToastView(MagicActivity.this.context, bean.getMessage());
                    }
                }
            }

            @Override
            public void onFailed(Call call, IOException e) {
                // Network failure only shows a toast; the list keeps its previous contents.
                ToastUtil.customToastView(MagicActivity.this, getResources().getString(R.string.failed_to_request_data));
            }
        });
    }

    /**
     * Banner image loader; it casts each path to String, so the banner's image list must hold URL
     * strings as built in getAllSkills.
     */
    private class MyLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            // Glide is given the application context rather than the activity.
            Glide.with(getApplicationContext())
                    .load((String) path)
                    .into(imageView);
        }
    }

    //设置轮播图片样式
    private void initBanner(List<String> list_Path, List<String> list_Title) {
        //设置banner样式
        banner.setBannerStyle(5);
        //设置Image加载器
        banner.setImageLoader(new MyLoader());
        //设置图片集合
        banner.setImages(list_Path);
        //设置banner动画效果
        banner.setBannerAnimation(Transformer.Default);
        //设置标题集合(当banner样式有显示title时)
        banner.setBannerTitles(list_Title);
        //设置自动轮播
        banner.isAutoPlay(true);
        banner.setDelayTime(3000);
        //设置指示器位置(当banner模式中有指示器时)
        banner.setIndicatorGravity(6).setOnBannerListener(this).start();
    }

    @Override
    public void OnBannerClick(int position) {
        Bundle bundle = new Bundle();
        bundle.putString("describe", list_js.get(position).getDescription(context));
        bundle.putString("skillId", String.valueOf(list_js.get(position).getSkillId()));
        bundle.putString("imagePath", BaseUrl.getImageUrl(list_js.get(position).getIconIp(), list_js.get(position).getIconName(), false));
        bundle.putString("enName", list_js.get(position).getSkillName(context));
        bundle.putString("cnName", list_js.get(position).getSkillZhName());
        JumpActivityManager.getInstance().junMagic2Activity(context, bundle);
    }

    @Override
    public void onLeftViewClick(View v) {
        // The title's back button goes through the same result path as the system back key.
        onBackPressed();
    }

    @Override
    public void onRightViewClick(View v) {
        JumpActivityManager.getInstance().jumMagicDownActivity(this);
    }

    @Override
    public void onBackPressed() {
        // Back does not use the default behaviour; it always returns result code 2 to the caller
        // and finishes.
        setResult2Main();
    }

    private void setResult2Main() {
        setResult(2);
        finish();
    }

    @Override
    public void onClick(View v) {
        // The base class sees the click first; the switch then handles only the four tile layouts.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.m1_layout:
                Bundle bundle1 = new Bundle();
                // The type id is whatever setSkillTypeData last wrote into the tile's id view,
                // trimmed.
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

    /**
     * 获取所有技能
     */
    private void getAllSkills(String url) {
        Map<String, String> map = new HashMap<>();
        map.put("", "");
        OkHttp3Utils.getInstance().doPost(url, map, new GsonObjectCallback<AllSkillsBean>() {
            @Override
            public void onUi(AllSkillsBean bean) {
                // Replies arriving after isDestroy is set are dropped so no views are touched.
                if (isDestroy) return;
                if (bean.getErrorCode() != null) {
                    ToastUtil.customToastView(MagicActivity.this.context, getResources().getString(R.string.Log_in_again));
                    UtilSharedPreference.saveInt(MagicActivity.this, "USERUID", 0);
                    //跳转到登录
                    JumpActivityManager.getInstance().jumLoginActivity(context);
                    ScreenSwitch.finish(MagicActivity.this);//结束该activity
                } else {
                    if (bean.getIs_success() == 1) {
                        // A new list object is assigned and handed to the adapter, keeping the
                        // field and the adapter's data the same for position lookups.
                        list = new ArrayList<>();
                        list.addAll(bean.getSkills());
                        adapter.setRefresh(list);
                        List<AllSkillsBean.TypesBean> types = bean.getTypes();
                        if (types != null) {
                            int size = types.size();
                            for (int i = 0; i < size; i++) {
                                // The first type's image also fills the large top picture,
                                // centre-cropped.
                                if (i == 0) {
                                    Glide.with(MagicActivity.this)
                                            .load(BaseUrl.getImageUrl(types.get(i).getImgIp(), types.get(i).getSkillTypeUrl(), false))
                                            .centerCrop()
                                            .into(iv_pic);
                                }
                                // Type i goes into tile slot i, so the reply is expected to carry
                                // at most four types, matching the four-entry lists from initView.
                                setSkillTypeData(types.get(i), mTvSkillTypeNames.get(i), mIvSkillTypeImgs.get(i), mTvSkillTypeIds.get(i));
                            }
                        }
                        //解析轮播图数据
                        list_title = new ArrayList<>();
                        list_path = new ArrayList<>();
                        list_js = new ArrayList<>();
                        // Each recommended entry gives a caption from its own name and its image
                        // URL from its own image.
                        List<AllSkillsBean.SkillsTimesBean> recommend_morst_list = bean.getSkillsTimes();
                        if (recommend_morst_list != null) {
                            for (int i = 0; i < recommend_morst_list.size(); i++) {
                                list_title.add(recommend_morst_list.get(i).getSkillName(MagicActivity.this.context));
                                String iconName = recommend_morst_list.get(i).getImageName();
                                String ip = recommend_morst_list.get(i).getImgIp();
                                String icon = BaseUrl.getImageUrl(ip, iconName, false);
                                list_path.add(icon);
                                list_js.addAll(recommend_morst_list);
                            }
                        }
                        // The banner is rebuilt with the fresh lists on every successful load,
                        // including one with no recommended entries.
                        initBanner(list_path, list_title);
                    } else {
                        // A server-side failure here only shows the message; list, tiles and
                        // banner keep their earlier state.
                        ToastUtil.customToastView(MagicActivity.this.context, bean.getMessage());
                    }
                }
            }

            @Override
            public void onFailed(Call call, IOException e) {
                ToastUtil.customToastView(MagicActivity.this, getResources().getString(R.string.failed_to_request_data));
            }
        });

    }

    private void setSkillTypeData(AllSkillsBean.TypesBean typesBean, TextView tvSkillTypeName, ImageView ivSkillTypeImg, TextView tvSkillTypeId) {
        String typeName = "";
        // The label is picked by the device language from the type's skillTypeName; a name outside
        // the four known values leaves the label empty.
        if (Tools.isZh(this)) {
            switch (typesBean.getSkillTypeName()) {
                case "pets":
                    typeName = "宠物";
                    break;
                case "elderly":
                    typeName = "老人";
                    break;
                case "child":
                    typeName = "小孩";
                    break;
                case "security":
                    typeName = "安防居家";
                    break;
            }
        } else {
            switch (typesBean.getSkillTypeName()) {
                case "pets":
                    typeName = "Pets";
                    break;
                case "elderly":
                    typeName = "Elderly";
                    break;
                case "child":
                    typeName = "Child";
                    break;
                case "security":
                    typeName = "Security";
                    break;
            }
        }

        if (typesBean != null) {
            tvSkillTypeName.setText(typeName);
            // The tile icon is loaded with fitCenter, unlike the top picture's centreCrop.
            Glide.with(this).load(BaseUrl.getImageUrl(typesBean.getIconIp(), typesBean.getIcon(), false)).fitCenter()
                    .into(ivSkillTypeImg);
            // The numeric id is stored as text so onClick can pass it on without keeping the bean.
            tvSkillTypeId.setText(typesBean.getSkillTypeId() + "");
        }
    }
}
