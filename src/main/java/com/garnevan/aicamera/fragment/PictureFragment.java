/*
 * Shows the local album screen, which swaps one of three child fragments (photos, videos, beauty)
 * into a shared container and lets the user toggle between a browse bar and an edit bar. initView
 * inflates and wires the layout once and shows the photo album first. onClick then replaces the
 * child fragment and moves the gray highlight to the chosen tab. The root view is kept across view
 * recreation, so onDestroyView detaches it from its old parent.
 */
package com.garnevan.aicamera.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.garnevan.aicamera.R;

public class PictureFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Values stored in mode to record which album tab was last chosen.
	 */
	private static final int PICTURE_ALBM = 0;
	private static final int MIDIA_ALBM = 1;
	private static final int BEAUTY_ALBM = 2;
	private PhotoLocalFragment photoFragment;
	private VideoLocalFragment videoFragment;
	private BeautyLocalFragment beautyFragment;
	private View rootView;

	/**
	 * Starts as the photo album because initView shows that album first.
	 */
	private int mode = PICTURE_ALBM;
	/**
	 * Makes the view lookups, listener setup and first child transaction run once per fragment
	 * instance, even if initView is called again with the cached root view.
	 */
	private boolean hasInitData = false;
	private boolean isShow;
	private TextView beauty;
	private TextView picture;
	private TextView midia;
	private ImageView iv_edit;
	private ImageView iv_cancle;
	private RelativeLayout rl_moment_media_local;
	private RelativeLayout rl_moment_media_edit;

	@Override
	public View initView() {
		// The inflated root is cached so a later initView returns the same view tree.
		if (rootView == null) {
			rootView = View.inflate(context, R.layout.fragment_photo, null);
		}
		if (!hasInitData) {
			beauty = rootView.findViewById(R.id.btn_beauty);
			picture = rootView.findViewById(R.id.btn_local_picture);
			midia = rootView.findViewById(R.id.btn_local_media);
			iv_edit = rootView.findViewById(R.id.iv_edit);
			iv_cancle = rootView.findViewById(R.id.iv_cancle);
			rl_moment_media_local = rootView.findViewById(R.id.rl_moment_media_local);
			rl_moment_media_edit = rootView.findViewById(R.id.rl_moment_media_edit);
			initEvent();
			showPhotoAlbum();
			hasInitData = true;
		}

		return rootView;
	}

	private void initEvent() {
		beauty.setOnClickListener(this);
		picture.setOnClickListener(this);
		midia.setOnClickListener(this);
		iv_edit.setOnClickListener(this);
		iv_cancle.setOnClickListener(this);
	}

	/**
	 * Each show method builds a new child instance and replaces whatever occupies local_contianer,
	 * so the previous child fragment is removed instead of hidden.
	 */
	private void showPhotoAlbum() {
		photoFragment = new PhotoLocalFragment();
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.replace(R.id.local_contianer, photoFragment);
		ft.commit();
	}

	private void showVideoAlbum() {
		videoFragment = new VideoLocalFragment();
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.replace(R.id.local_contianer, videoFragment);
		ft.commit();
	}

	private void showBeautyAlbum() {
		beautyFragment = new BeautyLocalFragment();
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.replace(R.id.local_contianer, beautyFragment);
		ft.commit();
	}

	@Override
	public void onClick(View v) {
		// The three tab cases give the chosen tab the gray_shape background and clear the other
		// two, so only one tab is highlighted at a time.
		switch (v.getId()) {
		case R.id.btn_beauty:
			beauty.setBackground(getResources().getDrawable(R.drawable.gray_shape));
			midia.setBackground(null);
			picture.setBackground(null);
			showBeautyAlbum();
			mode = BEAUTY_ALBM;
			break;
		case R.id.btn_local_media:
			midia.setBackground(getResources().getDrawable(R.drawable.gray_shape));
			picture.setBackground(null);
			beauty.setBackground(null);
			showVideoAlbum();
			mode = MIDIA_ALBM;
			break;
		case R.id.btn_local_picture:
			showPhotoAlbum();
			mode = PICTURE_ALBM;
			picture.setBackground(getResources().getDrawable(R.drawable.gray_shape));
			midia.setBackground(null);
			beauty.setBackground(null);
			break;
		// Cancel and edit swap the two bar layouts; INVISIBLE keeps the hidden bar's space in the
		// layout.
		case R.id.iv_cancle:
			rl_moment_media_local.setVisibility(View.VISIBLE);
			rl_moment_media_edit.setVisibility(View.INVISIBLE);
			break;
		case R.id.iv_edit:
			rl_moment_media_local.setVisibility(View.INVISIBLE);
			rl_moment_media_edit.setVisibility(View.VISIBLE);
			break;
		}
	}

	private void hideFragment(FragmentTransaction beginTransaction) {
		if (videoFragment != null) {
			beginTransaction.hide(videoFragment);
		}
		if (photoFragment != null) {
			beginTransaction.hide(photoFragment);
		}

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
		// After a pause these references are null until a tab is chosen again, which creates a
		// fresh child fragment.
		videoFragment = null;
		photoFragment = null;
		beautyFragment = null;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDetach() {
		super.onDetach();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears Glide's in-memory image cache when this fragment is destroyed.
		Glide.get(getActivity()).clearMemory();

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Because rootView is reused, it must leave its old parent here; adding a view that
		// already has a parent to a new container throws IllegalStateException.
		if (rootView != null && rootView.getParent() != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			parent.removeView(rootView);
		}
	}
}
