/*
 * Shows a vertical list of skills fetched from the server for the stored user id. onCreate binds
 * the views, and initData attaches an adapter to an empty list and then posts the request. The
 * parsed response then takes one of three paths. If an error code is present, the user is logged
 * out and sent to login. On success, the list is replaced. Otherwise the server's message is
 * shown. Both the title-bar back button and the system back button finish the screen through
 * ScreenSwitch.
 */
package com.garnevan.aicamera.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.adapter.DownAdapter;
import com.garnevan.aicamera.base.BaseActivity;
import com.garnevan.aicamera.base.BaseUrl;
import com.garnevan.aicamera.bean.LoadListBean;
import com.garnevan.aicamera.net.OkHttp3Utils;
import com.garnevan.aicamera.utils.GsonObjectCallback;
import com.garnevan.aicamera.utils.JumpActivityManager;
import com.garnevan.aicamera.utils.ScreenSwitch;
import com.garnevan.aicamera.utils.ToastUtil;
import com.garnevan.aicamera.utils.UtilSharedPreference;
import com.garnevan.aicamera.view.TitleLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class MagicDownActivity extends BaseActivity implements TitleLayout.OnLeftViewClickListener {

    /**
     * Filled by ButterKnife.bind and null before it runs.
     */
    @BindView(R.id.tl_magic_down)
    TitleLayout mTl;
    @BindView(R.id.recyclerVie)
    RecyclerView recyclerVie;
    private LinearLayoutManager layoutManager;
    /**
     * Starts empty so that the adapter has a list before any response arrives.
     */
    private List<LoadListBean.SkillsBean> mList = new ArrayList<>();

    private DownAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magic_down);
        // Must come after setContentView, because it looks up the views in the window.
        ButterKnife.bind(this);
        initData();
    }

    private void initData() {
        mTl.setOnLeftViewClickListener(this);

        layoutManager = new LinearLayoutManager(context);
        recyclerVie.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerVie.setItemAnimator(new DefaultItemAnimator());
        // The adapter starts with the empty list; data from the server reaches it later through
        // setRefresh.
        adapter = new DownAdapter(this, mList);
        recyclerVie.setAdapter(adapter);
        // The stored int id is sent as its decimal text, so 42 becomes "42".
        getLoadList(BaseUrl.sServerUrl + "/app/loadList", String.valueOf(UtilSharedPreference.getIntValue(context, "USERUID")));
    }

    private void getLoadList(String url, String uid) {
        Map<String, String> parmas = new HashMap<>();
        parmas.put("uId", uid);
        OkHttp3Utils.getInstance().doPost(url, parmas, new GsonObjectCallback<LoadListBean>() {
            @Override
            public void onUi(LoadListBean loadListBean) {
                // Any non-null error code is treated as an invalid login, whatever is_success
                // holds. The stored id is reset to 0, the login screen opens, this screen
                // finishes, and the return skips the list handling.
                if (loadListBean.getErrorCode() != null) {
                    ToastUtil.customToastView(context, getResources().getString(R.string.Log_in_again));
                    UtilSharedPreference.saveInt(MagicDownActivity.this, "USERUID", 0);
                    JumpActivityManager.getInstance().jumLoginActivity(context);
                    ScreenSwitch.finish(MagicDownActivity.this);
                    return;
                }
                // Only an is_success of 1 counts as success; any other value shows the server's
                // message.
                if (loadListBean.getIs_success() == 1) {
                    // A new list replaces the old one, so a repeated load does not add duplicates;
                    // setRefresh hands the adapter the new reference.
                    mList = new ArrayList<>();
                    mList.addAll(loadListBean.getSkills());
                    adapter.setRefresh(mList);
                } else {
                    ToastUtil.customToastView(context, loadListBean.getMessage());
                }
            }

            @Override
            public void onFailed(Call call, IOException e) {

            }
        });
    }

    @Override
    public void onLeftViewClick(View view) {
        // Sending this through onBackPressed makes the title-bar button behave exactly like the
        // system back button.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // This replaces the default back handling without calling super, so the screen is always
        // closed through ScreenSwitch.
        ScreenSwitch.finish(this);
    }
}
