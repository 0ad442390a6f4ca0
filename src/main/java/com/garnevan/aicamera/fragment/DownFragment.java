/*
 * Lists the downloaded skills. initView builds or reuses the root view and configures the
 * recycler. initData then attaches an adapter over mList and posts the stored user id to the list
 * endpoint. The reply comes back in onUi, which chooses one of three paths: an error code sends
 * the user to login, success refreshes the adapter, and any other outcome shows the server's
 * message.
 */
package com.garnevan.aicamera.fragment;

import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.adapter.DownAdapter;
import com.garnevan.aicamera.base.BaseUrl;
import com.garnevan.aicamera.bean.LoadListBean;
import com.garnevan.aicamera.net.OkHttp3Utils;
import com.garnevan.aicamera.utils.GsonObjectCallback;
import com.garnevan.aicamera.utils.JumpActivityManager;
import com.garnevan.aicamera.utils.ScreenSwitch;
import com.garnevan.aicamera.utils.ToastUtil;
import com.garnevan.aicamera.utils.UtilSharedPreference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * "Downloaded" tab of DownLoadActivity: the skills installed on the user's cameras, fetched from
 * /app/loadList for the stored user id.
 */
public class DownFragment extends BaseFragment {
    /**
     * Kept across view recreation. BaseFragment detaches it from any old parent before it is
     * returned again.
     */
    private View view;
    private RecyclerView recyclerVie;
    private DownAdapter adapter;
    private List<LoadListBean.SkillsBean> mList = new ArrayList<>();

    @Override
    public View initView() {
        if (view == null) {
            view = View.inflate(context, R.layout.fragment_skill, null);
        }
        // The lookup and recycler setup run on every call, whether the root view is new or reused.
        recyclerVie = view.findViewById(R.id.recyclerVie);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerVie.setLayoutManager(layoutManager);
        recyclerVie.setItemAnimator(new DefaultItemAnimator());
        return view;
    }

    @Override
    public void initData() {
        super.initData();
        adapter = new DownAdapter(context, mList);
        recyclerVie.setAdapter(adapter);
        // The stored integer uid is sent as text; UtilSharedPreference decides its value when none
        // is stored.
        getLoadList(BaseUrl.sServerUrl + "/app/loadList", String.valueOf(UtilSharedPreference.getIntValue(context, "USERUID")));
    }

    private void getLoadList(String url, String uid) {
        Map<String, String> params = new HashMap<>();
        params.put("uId", uid);
        OkHttp3Utils.getInstance().doPost(url, params, new GsonObjectCallback<LoadListBean>() {
            @Override
            public void onUi(LoadListBean bean) {
                // The reply can arrive after the fragment has left its activity, and getResources
                // and getActivity below need it attached.
                if (!isAdded()) {
                    return;
                }
                // An error code means the login is no longer valid.
                if (bean.getErrorCode() != null) {
                    ToastUtil.customToastView(context, getResources().getString(R.string.Log_in_again));
                    // Clears the stored uid to 0 before opening login and finishing the host
                    // activity, so the old session is not reused.
                    UtilSharedPreference.saveInt(context, "USERUID", 0);
                    JumpActivityManager.getInstance().jumLoginActivity(context);
                    ScreenSwitch.finish(getActivity());
                    return;
                }
                if (bean.getIs_success() == 1) {
                    // Builds a new list on each success. A null skills array gives an empty list,
                    // which the adapter shows as no rows.
                    mList = new ArrayList<>();
                    if (bean.getSkills() != null) {
                        mList.addAll(bean.getSkills());
                    }
                    adapter.setRefresh(mList);
                } else {
                    ToastUtil.customToastView(context, bean.getMessage());
                }
            }

            @Override
            public void onFailed(Call call, IOException e) {
                // Failures are only logged, and the list keeps whatever it already showed.
                Log.e("DownFragment", "onFailed:" + e.getMessage());
            }
        });
    }
}
