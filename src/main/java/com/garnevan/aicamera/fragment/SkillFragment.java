/*
 * Lists the skills of one skill type in a vertical RecyclerView and opens a detail screen when one
 * is tapped. The type id comes from the host activity in onAttach and is posted to the server in
 * initData. The response either sends the user back to login, fills the adapter, or shows the
 * server's message. mList is shared between the adapter refresh and the click handler, which reads
 * items by position.
 */
package com.garnevan.aicamera.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.activity.DownLoadActivity;
import com.garnevan.aicamera.adapter.SkillAdapter;
import com.garnevan.aicamera.base.BaseUrl;
import com.garnevan.aicamera.bean.SkillsByTypeBean;
import com.garnevan.aicamera.listener.OnItemClickListener;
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

public class SkillFragment extends BaseFragment {

	private View view = null;
	private SkillAdapter adapter;
	private RecyclerView recyclerVie;
	private LinearLayoutManager layoutManager;
	/**
	 * Backing list for the adapter; it is replaced, not cleared, when new data arrives.
	 */
	private List<SkillsByTypeBean.SkillsBean> mList = new ArrayList<>();
	private String skillTypeId="";


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a DownLoadActivity; attaching to any other activity throws
		// ClassCastException on this cast.
		skillTypeId=((DownLoadActivity)activity).getData();
	}

	@Override
	public View initView() {
		if (view == null) {
			view = View.inflate(context, R.layout.fragment_skill, null);
		}
		// The view is cached, but the RecyclerView and a new layout manager are set up on every
		// initView call.
		recyclerVie =view. findViewById(R.id.recyclerVie) ;
		layoutManager = new LinearLayoutManager(context);
		recyclerVie.setLayoutManager(layoutManager);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerVie.setItemAnimator(new DefaultItemAnimator());
		return view;
	}

	@Override
	public void initData() {
		super.initData();
		// The adapter is created before the request so results have somewhere to go; this relies
		// on recyclerVie already being set by initView.
		initEvent();

		getAllskills(BaseUrl.sServerUrl + "/app/findAllSkillsByType",skillTypeId);
	}

	private void initEvent() {
		adapter = new SkillAdapter(context, mList);
		recyclerVie.setAdapter(adapter);
		adapter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				switch (view.getId()) {
					case R.id.layout_parent:
						Bundle bundle = new Bundle();
						// All values come from the tapped item in mList; skillId is turned into a
						// String so the whole bundle holds strings only.
						String cnName = mList.get(position).getSkillZhName();
						String enName = mList.get(position).getSkillName(context);
						String imagePath = BaseUrl.getImageUrl(mList.get(position).getIconIp(),
								mList.get(position).getIconName(),false);
						bundle.putString("describe", mList.get(position).getDescription(context));
						bundle.putString("skillId", String.valueOf(mList.get(position).getSkillId()));
						bundle.putString("imagePath", imagePath);
						bundle.putString("cnName", cnName);
						bundle.putString("enName", enName);
						JumpActivityManager.getInstance().junMagic2Activity(context, bundle);
						break;
				}

			}
		});
	}

	/**
	 * Posts skillTypeId as the only form field; the callback runs on the UI thread through onUi.
	 */
	private void getAllskills(String downloadFindSkillsByType, String skillTypeId) {
		Map<String, String> map= new HashMap<>();
		map.put("skillTypeId",skillTypeId);
		OkHttp3Utils.getInstance().doPost(downloadFindSkillsByType, map, new GsonObjectCallback<SkillsByTypeBean>() {
			@Override
			public void onUi(SkillsByTypeBean bean) {
				// A non-null error code while attached ends the session: USERUID is reset to 0,
				// login opens and the host activity finishes. If the fragment is not attached,
				// this branch is skipped and the success check below still runs.
				if(null!=bean.getErrorCode() && isAdded()){
					ToastUtil.customToastView(context, getResources().getString(R.string.Log_in_again));
					UtilSharedPreference.saveInt(context, "USERUID", 0);
					JumpActivityManager.getInstance().jumLoginActivity(context);
					ScreenSwitch.finish(getActivity());
					return;
				}
				if(bean.getIs_success()==1){
					// A new list is assigned so the click handler, which reads the mList field,
					// indexes the same items the adapter shows.
					mList=new ArrayList<>();
					mList.addAll(bean.getSkills())	;
					adapter.setRefresh(mList);

				}else {
					// The message is shown only while attached, since context may no longer be
					// usable after detach.
					if (isAdded()) {
						ToastUtil.customToastView(context, bean.getMessage());

					}
				}

			}

			@Override
			public void onFailed(Call call, IOException e) {
				// Network failure is only logged; the list keeps its previous contents.
				Log.e("TAG", "onFailed:"+e.getMessage() );
			}
		});
	}
}
