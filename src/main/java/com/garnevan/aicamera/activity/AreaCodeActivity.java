/*
 * Lets the user pick a country and returns its phone area code to the calling screen through
 * setResult, then finishes. The full list is parsed from phoneareacode.json into UserEntity rows
 * in an indexable list. A header row shows a fixed short list of common countries, built from
 * three parallel arrays. Both paths put the code under "countryCode" and the Chinese name under
 * "countryCodeCN"; only the header path also adds "countryName". In onCreate, initAdapter must run
 * before onlisten, because onlisten attaches the click listener to mAdapter.
 */
package com.garnevan.aicamera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.garnevan.aicamera.R;
import com.garnevan.aicamera.adapter.CYBChangeCityListViewAdapter;
import com.garnevan.aicamera.adapter.ContactAdapter;
import com.garnevan.aicamera.base.BaseActivity;
import com.garnevan.aicamera.base.BaseApplication;
import com.garnevan.aicamera.bean.PhoneAreaCodeBean;
import com.garnevan.aicamera.bean.UserEntity;
import com.garnevan.aicamera.utils.ScreenSwitch;
import com.garnevan.aicamera.utils.Tools;
import com.garnevan.aicamera.view.QListView;
import com.garnevan.aicamera.view.TitleLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.yokeyword.indexablerv.IndexableAdapter;
import me.yokeyword.indexablerv.IndexableHeaderAdapter;
import me.yokeyword.indexablerv.IndexableLayout;

public class AreaCodeActivity extends BaseActivity {
    @BindView(R.id.indexableLayout)
    IndexableLayout indexableLayout;
    @BindView(R.id.tl_areacode)
    TitleLayout tl_areacode;

    private ContactAdapter mAdapter;
    private BannerHeaderAdapter mBannerHeaderAdapter;

    /**
     * Display names for the header list, resolved once when the activity object is built. Index i
     * here, in areacodeArray and in countryArrayCN describes the same country, e.g. index 3 gives
     * the korea string, "+82" and "韩国".
     */
    private String countryArray[] = {BaseApplication.getInstance().getString(R.string.china), BaseApplication.getInstance().getString(R.string.japan), BaseApplication.getInstance().getString(R.string.us),
            BaseApplication.getInstance().getString(R.string.korea), BaseApplication.getInstance().getString(R.string.australia), BaseApplication.getInstance().getString(R.string.singapore)
            , BaseApplication.getInstance().getString(R.string.canada), BaseApplication.getInstance().getString(R.string.france),
            BaseApplication.getInstance().getString(R.string.malaysia), BaseApplication.getInstance().getString(R.string.russia), BaseApplication.getInstance().getString(R.string.germany), BaseApplication.getInstance().getString(R.string.thailand)};
    private String areacodeArray[] = {"+86", "+81", "+1", "+82", "+61", "+65"
            , "+1", "+33", "+60", "+7", "+49", "+66"};
    private String countryArrayCN[] = {
            "中国", "日本", "美国", "韩国", "澳大利亚", "新加坡", "加拿大", "法国", "马来西亚", "俄罗斯", "德国", "泰国"
    };
    /**
     * Holds one map per common country, keyed countryName, countryCode and countryCodeCN;
     * initPopDatas fills it, and the header's list adapter and click handler read it.
     */
    private ArrayList<Map<String, String>> countryAreaCodeArray = new ArrayList<Map<String, String>>();

    private CYBChangeCityListViewAdapter cybChangeCityListViewAdapter;
    private UserEntity contactEntity = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_areacode);
        ButterKnife.bind(this);

        initTitle();
        initView();
        initPopDatas();
        initAdapter();
        onlisten();
    }

    private void initPopDatas() {
        // Loops over countryArray's length, so the other two arrays must be at least as long; all
        // three hold 12 entries.
        for (int i = 0; i < countryArray.length; i++) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("countryName", countryArray[i]);
            map.put("countryCode", areacodeArray[i]);
            map.put("countryCodeCN", countryArrayCN[i]);
            countryAreaCodeArray.add(map);
        }
    }

    private void initTitle() {
        tl_areacode.setOnLeftViewClickListener(new TitleLayout.OnLeftViewClickListener() {
            @Override
            public void onLeftViewClick(View view) {
                ScreenSwitch.finish(AreaCodeActivity.this);
            }
        });
    }

    /**
     * Gives the indexable layout its layout manager before initAdapter attaches the adapter.
     */
    private void initView() {
        // 设置布局管理器
        indexableLayout.setLayoutManager(new LinearLayoutManager(this));
    }

    @SuppressWarnings("all")
    private void onlisten() {
        // 设置点击Adapter
        mAdapter.setOnItemContentClickListener(new IndexableAdapter.OnItemContentClickListener<UserEntity>() {
            @Override
            public void onItemClick(View v, int originalPosition, int currentPosition, UserEntity entity) {
                // Only non-negative original positions send a result; any other click is ignored
                // and the screen stays open.
                if (originalPosition >= 0) {
                    Intent data = new Intent();
                    data.putExtra("countryCodeCN", entity.getCountryCN());
                    data.putExtra("countryCode", entity.getAreacode());
                    // The caller gets RESULT_OK with the entity's Chinese name and area code, but
                    // no countryName extra, unlike the header path.
                    setResult(Activity.RESULT_OK, data);
                    AreaCodeActivity.this.finish();
                }
            }
        });
    }

    private void initAdapter() {
        mAdapter = new ContactAdapter(this);
        indexableLayout.setAdapter(mAdapter);
        indexableLayout.setOverlayStyle_Center();
        // The rows are read and parsed here during onCreate, before the screen is shown.
        mAdapter.setDatas(initDatas());

        indexableLayout.setCompareMode(0);
        // The header's data list holds one placeholder entry so there is one item to bind; the
        // bind ignores it and shows every common country inside that single row.
        List list = new ArrayList();
        list.add("");
        mBannerHeaderAdapter = new BannerHeaderAdapter("", null, list);
        indexableLayout.addHeaderAdapter(mBannerHeaderAdapter);
    }

    /**
     * Header listing the common countries and their area codes
     */
    class BannerHeaderAdapter extends IndexableHeaderAdapter {
        private static final int TYPE = 1;

        public BannerHeaderAdapter(String index, String title, List datas) {
            super(index, title, datas);
        }

        @Override
        public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(AreaCodeActivity.this).inflate(R.layout.item_city_header, parent, false);
            return new VH(view);
        }

        @Override
        public void onBindContentViewHolder(RecyclerView.ViewHolder holder, Object entity) {
            VH vh = (VH) holder;
            // Each bind builds a new adapter over countryAreaCodeArray and replaces the one held
            // in cybChangeCityListViewAdapter.
            cybChangeCityListViewAdapter = new CYBChangeCityListViewAdapter(AreaCodeActivity.this, countryAreaCodeArray);
            vh.item_header_city_listview.setAdapter(cybChangeCityListViewAdapter);
            vh.item_header_city_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The clicked position indexes countryAreaCodeArray directly, since the nested
                    // list's adapter is built over that same list; e.g. position 3 returns the
                    // korea string, "+82" and "韩国".
                    Intent data = new Intent();
                    data.putExtra("countryName", countryAreaCodeArray.get(position).get("countryName"));
                    data.putExtra("countryCode", countryAreaCodeArray.get(position).get("countryCode"));
                    data.putExtra("countryCodeCN", countryAreaCodeArray.get(position).get("countryCodeCN"));
                    setResult(Activity.RESULT_OK, data);
                    AreaCodeActivity.this.finish();
                }

            });
        }

        @Override
        public int getItemViewType() {
            return TYPE;
        }

        private class VH extends RecyclerView.ViewHolder {
            QListView item_header_city_listview;

            public VH(View itemView) {
                super(itemView);
                // Finds the nested QListView in item_city_header that holds all the common-country
                // rows.
                item_header_city_listview = (QListView) itemView.findViewById(R.id.item_header_city_listview);
            }
        }
    }


    private List<UserEntity> initDatas() {
        List<UserEntity> datas = new ArrayList<>();
        // Parses the text that Tools.getJson returns for phoneareacode.json with Gson into
        // PhoneAreaCodeBean, whose getAreas list yields one UserEntity per area, in file order.
        PhoneAreaCodeBean phoneAreaCodeBeanJSONArray = new Gson().fromJson(Tools.getJson(context, "phoneareacode.json"), PhoneAreaCodeBean.class);
        for (int i = 0; i < phoneAreaCodeBeanJSONArray.getAreas().size(); i++) {
            // In a Chinese locale (Tools.isZh) the shown name is the Chinese one, otherwise the
            // English one; the phone code and the third argument, the Chinese name, are the same
            // in both branches.
            if (Tools.isZh(context)) {
                contactEntity = new UserEntity(phoneAreaCodeBeanJSONArray.getAreas().get(i).getAreaCn(), phoneAreaCodeBeanJSONArray.getAreas().get(i).getPhoneCode(), phoneAreaCodeBeanJSONArray.getAreas().get(i).getAreaCn());
            } else {
                contactEntity = new UserEntity(phoneAreaCodeBeanJSONArray.getAreas().get(i).getAreaEn(), phoneAreaCodeBeanJSONArray.getAreas().get(i).getPhoneCode(), phoneAreaCodeBeanJSONArray.getAreas().get(i).getAreaCn());
            }
            // contactEntity is only scratch space: each pass adds a new object, so earlier rows
            // are not overwritten.
            datas.add(contactEntity);
        }
        return datas;
    }
}
