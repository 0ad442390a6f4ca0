/*
 * Drives live playback of one camera channel into a VideoMonitor view and saves a thumbnail when
 * playback ends. setPlayerView must be called before startPlay, because initCamera dereferences
 * the monitor. startPlay stores the camera and ids, builds a per-login, per-UID thumbnail path,
 * registers the camera's listeners, reconnects and starts the channel. stopPlayAndReleaseMonitor
 * reverses this after capturing a snapshot and posting it as a sticky event.
 */
package com.tutk.MyIOTC;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.garnevan.aicamera.eventBusEvent.DeviceFragmentRetrieveVideosMessageEvent;
import com.garnevan.aicamera.utils.LogUtils;
import com.garnevan.aicamera.utils.Tools;
import com.garnevan.aicamera.utils.UtilSharedPreference;
import com.tutk.IOTC.VideoMonitor;
import com.tutk.IOTC.camera.InterfaceCtrl;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class VideoPlayer {

	Context context;
	private VideoMonitor mMonitor;
	private MyCamera mCamera;
	private int mSelectedChannel;

	private String mUUid = "";
	private String mUid = "";

	private boolean mAttachCamera = true;

	private File rootFolder;
	String snapFilePath;

	/**
	 * 摄像机监听回调接口
	 */
	private InterfaceCtrl.SimpleCameraListener mSimpleCameraListener = new InterfaceCtrl.SimpleCameraListener() {
		@Override
		public void OnSnapshotComplete() {
			MediaScannerConnection.scanFile(context, new String[] { snapFilePath },
					new String[] { "image/*" }, (path, uri) -> {
						context.sendBroadcast(new Intent(
								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
										.parse("file://" + path)));
						Log.i("BaseActivity", "VideoPlayer OnSnapshotComplete");
					});

		}

	};

	public VideoPlayer(Context context) {
		this.context = context;
	}

	public void setPlayerView(VideoMonitor mMonitor) {
		this.mMonitor = mMonitor;

	}

	public void startPlay(MyCamera camera, int selectedChannel, String mUUid, String mUid) {

		this.mCamera = camera;
		mSelectedChannel = selectedChannel;

		this.mUUid = mUUid;
		this.mUid = mUid;

		mAttachCamera = true;

		LogUtils.e("startPlay...camera=" + camera);
		LogUtils.e("startPlay...mMonitor=" + this.mMonitor);
		LogUtils.e("startPlay...mSelectedChannel=" + this.mSelectedChannel);

		// The thumbnail path is only set when the card check passes; otherwise snapFilePath keeps
		// its previous value, null on first use.
		if (Tools.isSDCardValid()) {
			rootFolder = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "//SIMCAM/" + "Thumbnail/"
					+ UtilSharedPreference.getStringValue(context, "LOGINNAMEKEY") + "/" + mCamera.getUID());
			if (!rootFolder.exists()) {
				try {
					// A SecurityException from mkdirs is swallowed, so the folder may still be
					// missing afterwards.
					rootFolder.mkdirs();
				} catch (SecurityException e) {
				}

			}
			snapFilePath = rootFolder.getAbsolutePath() + "/Thumbnail.png";
		}

		mCamera.TK_registerIOTCListener(mCamera.mSimpleIRegisterIOTCListener);
		mCamera.registerVideoDataListeners(mCamera.mIRegisterVideoDataListener);
		// Queued commands are dropped and any existing session is closed before reconnecting, so
		// each startPlay begins from a fresh connection with the listeners already registered.
		mCamera.TK_removeAllCmd();
		mCamera.TK_disconnect();
		mCamera.TK_connect(mCamera.getUID(), mCamera.getmAcc(), mCamera.getPassword());
		initCamera(mCamera);
	}

	private void initCamera(MyCamera camera) {
		if (camera != null) {
			// Detaching first unbinds the monitor from whatever it showed before; the channel is
			// then started and shown before the monitor is attached to it.
			mMonitor.TK_deattachCamera();
			mCamera.TK_start(mSelectedChannel);
			mCamera.TK_startShow(mSelectedChannel, false, false, false);
			mMonitor.TK_attachCamera(mCamera, mSelectedChannel);

		} else {
			LogUtils.e("Tutk", "Camera is null");
		}
	}

	public void stopPlayAndReleaseMonitor() {
		if (mCamera!= null && mMonitor != null) {
			// The current frame is written to snapFilePath and also sent as bytes in a sticky
			// event carrying both ids and the channel, all before teardown begins.
			mCamera.TK_setSnapshotByCurrentBitmap(mSelectedChannel, snapFilePath, 0L);
			EventBus.getDefault().postSticky(new DeviceFragmentRetrieveVideosMessageEvent(Tools.getByteArrayFromBitmap(mCamera.Snapshot(context, mUid)),mUUid,mUid,mSelectedChannel));
			if (mMonitor != null)
				mMonitor.TK_deattachCamera();
			mCamera.LastAudioMode = 0;
			mCamera.TK_unregisterIOTCListener(mCamera.mSimpleIRegisterIOTCListener);
			mCamera.unregisterVideoDataListeners(mCamera.mIRegisterVideoDataListener);
			mCamera.TK_stopShow();
			mCamera.disconnect();
		}
	}

	public void detachCamera() {
		mAttachCamera = false;
	}
}
