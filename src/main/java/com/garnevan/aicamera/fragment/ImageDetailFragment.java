/*
 * Shows the images in PhotoLocalFragment.dataList as swipeable, zoomable pages, each loaded by
 * Glide while a spinner is visible. A long press on a page encodes that image as base64 and posts
 * it, with the stored user id, to the share-URL endpoint. When the server answers with success,
 * the returned URL and the local path open a two-choice dialog: xiangce opens the OnekeyShare
 * panel with per-platform content, and xiangji checks the storage permission and then saves the
 * image. The save runs a Glide download on a background task, decodes the file, writes a JPEG,
 * adds it to MediaStore and asks the media scanner to index it. A single tap posts an event on the
 * default EventBus.
 */
package com.garnevan.aicamera.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.instagram.Instagram;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.youtube.Youtube;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garnevan.aicamera.PhotoView.PhotoView;
import com.garnevan.aicamera.R;
import com.garnevan.aicamera.base.BaseUrl;
import com.garnevan.aicamera.bean.GetImageUrlBean;
import com.garnevan.aicamera.eventBusEvent.ImagePagerActivityFinishMessageEvent;
import com.garnevan.aicamera.listener.CommentLintener;
import com.garnevan.aicamera.net.OkHttp3Utils;
import com.garnevan.aicamera.utils.CameraTools;
import com.garnevan.aicamera.utils.GsonObjectCallback;
import com.garnevan.aicamera.utils.LogUtils;
import com.garnevan.aicamera.utils.Mydialog;
import com.garnevan.aicamera.utils.NetWorkSpeedUtils;
import com.garnevan.aicamera.utils.ToastUtil;
import com.garnevan.aicamera.utils.Tools;
import com.garnevan.aicamera.utils.UtilSharedPreference;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * Builds its view in initView and keeps it in rootView, so later calls reuse the same view tree
 * and the adapter, dialogs and fields set up here.
 */
public class ImageDetailFragment extends BaseFragment {

    /**
     * Request code sent with the storage permission request in requestAlertWindowPermission.
     */
    private static final int REQUEST_CODE = 1;
    private ImageAdapter imageAdapter;

    /**
     * Set to the display width and height in pixels each time initView runs.
     */
    private int imageWidth;
    private int imageHeight;


    private ViewPager mPager;
    private String newBitmapPath = "";
    private ImageButton btn_share;
    private OnekeyShare oks;
    private ImageButton btn_delete;
    private String orderid = "123456";
    private View rootView;
    private Context mContext;
    /**
     * Starts from the "position" argument and is then updated by onPageScrolled while the user
     * swipes.
     */
    private int pagerPosition;

    private boolean isBeauty;
    private Bitmap img;
    private Bitmap dest;

    private Bitmap mainBitmap;
    private ImageView mSrcImgView;
    /**
     * The annotation applies to imageUrl below, which holds the last share URL returned by the
     * server in requestToService.
     */
    @SuppressLint("SdCardPath")

    private String imageUrl;
    /**
     * Loading dialog shown while the share request runs; it is created lazily, reused, and set
     * back to null in onDestroyView.
     */
    private Dialog HaoshiDialog;
    @Override
    public View initView() {
        Log.e("xdx","ImageDetailFragment");
        // Inflates the layout only once; later calls reuse the cached rootView.
        if (rootView == null) {
            rootView = View.inflate(context,
                    R.layout.image_detail_pager, null);
        }
        // A view can have only one parent, and adding a view that still has one throws
        // IllegalStateException, so the cached view is detached from its old parent before it is
        // returned again.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        imageWidth = dm.widthPixels;
        imageHeight = dm.heightPixels;

        // getArguments() must not be null here; a missing "position" key gives page 0.
        pagerPosition = getArguments().getInt("position", 0);
        mPager = (ViewPager) rootView.findViewById(R.id.pager);
        // 设置图片之间的间距
        mPager.setPageMargin((int) (getResources().getDisplayMetrics().density * 20));
        // The adapter keeps a reference to PhotoLocalFragment.dataList itself, so the pager shows
        // whatever that list holds when it counts and builds pages.
        imageAdapter = new ImageAdapter(getActivity(), PhotoLocalFragment.dataList);
        mPager.setAdapter(imageAdapter);
        // Must follow setAdapter, because before the adapter is set the pager has no items to move
        // to.
        mPager.setCurrentItem(pagerPosition);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i1) {
                // position is the index of the first visible page, so while swiping from page 3 to
                // page 4 this stays 3 until page 4 fills the screen.
                pagerPosition = position;
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
            @Override
            public void onPageSelected(int position) {

            }
        });
        return rootView;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    /**
     * These are fields because the dialog listener below is built only once and must read the
     * values of the latest long press.
     */
    private String showImageUrl = "";
    private String showFilepath = "";
    private Dialog dialog;

    /**
     * Stores the share URL and path for the dialog callbacks, then shows the shared choice dialog.
     */
    private void showTouxiangDialog(String imageUrl, String filepath) {
        showImageUrl = imageUrl;
        showFilepath = filepath;
        // The dialog is built on the first call only; later calls just refresh the two fields
        // above and show it again.
        if (dialog == null) {
            dialog = Mydialog.getInstance().CommentDialog(context, 0, new CommentLintener() {

                @Override
                public void xiangce() {
                    // Shares using both the server URL and the local file path, then closes the
                    // dialog.
                    showShare(showImageUrl, showFilepath);
                    dialog.dismiss();
                }

                @Override
                public void xiangji() {
                    // Saves from the local file path, not from the server URL.
                    CheckPermission(context, showFilepath);
                    dialog.dismiss();
                }
            });
        }
        dialog.show();

    }
    private void showShare(final String imageUrl, final String path) {
        // A fresh OnekeyShare is built on each call, so the settings below never carry over from
        // an earlier share.
        oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        //关闭sso授权
        oks.addHiddenPlatform(Youtube.NAME);
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                // Each platform is matched by name; Facebook receives the server image URL, and
                // the other listed platforms receive the local file path.
                if (SinaWeibo.NAME.equals(platform.getName())) {
                    paramsToShare.setText(getResources().getString(R.string.app_name) + getResources().getString(R.string.Share));
                    paramsToShare.setImagePath(path);
                    ToastUtil.showShort(context, getString(R.string.ssdk_oks_sharing));
                }
                if (QQ.NAME.equals(platform.getName())) {
                    paramsToShare.setImagePath(path);
                    ToastUtil.showShort(context, getString(R.string.ssdk_oks_sharing));
                }
                if (Wechat.NAME.equals(platform.getName()) || WechatMoments.NAME.equals(platform.getName())) {
                    // WeChat and WeChat Moments are set to image mode and given the app name plus
                    // the share text as both title and text.
                    paramsToShare.setShareType(Platform.SHARE_IMAGE);
                    paramsToShare.setTitle(getResources().getString(R.string.app_name) + getResources().getString(R.string.Share));
                    paramsToShare.setText(getResources().getString(R.string.app_name) + getResources().getString(R.string.Share));
                    paramsToShare.setImagePath(path);
                    ToastUtil.showShort(context, getString(R.string.ssdk_oks_sharing));
                }
                if (Instagram.NAME.equals(platform.getName())) {
                    paramsToShare.setText(getResources().getString(R.string.app_name) + getResources().getString(R.string.Share));
                    paramsToShare.setImagePath(path);
                    ToastUtil.showShort(context, getString(R.string.ssdk_oks_sharing));
                }
                if (Facebook.NAME.equals(platform.getName())) {
                    paramsToShare.setImageUrl(imageUrl);
                    ToastUtil.showShort(context, getString(R.string.ssdk_oks_sharing));
                }
                if (QZone.NAME.equals(platform.getName())) {
                    // For QZone the title, title URL and text are cleared, so only the image from
                    // path is sent.
                    paramsToShare.setTitle(null);
                    paramsToShare.setTitleUrl(null);
                    paramsToShare.setText(null);
                    paramsToShare.setImagePath(path);
                    ToastUtil.showShort(context, getString(R.string.ssdk_oks_sharing));
                }
            }
        });
        // Shows a toast for each outcome; on an error the platform name, action code and throwable
        // are also logged.
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                ToastUtil.showShort(getActivity(), getResources().getString(R.string.Share_Sucess));
            }
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                LogUtils.e("platform=" + platform.getName() + " ....i=" + i + ".....Throwable=" + throwable);
                ToastUtil.showShort(getActivity(), getResources().getString(R.string.Share_fail));
            }
            @Override
            public void onCancel(Platform platform, int i) {
                ToastUtil.showShort(getActivity(), getResources().getString(R.string.dialog_negative_button_cancel));
            }
        });
        oks.show(getActivity());

    }
    public static final int ACTION_REQUEST_EDITIMAGE = 9;
    public static final int SELECT_GALLERY_IMAGE_CODE = 7;
    private ImageButton bianji;
    private ImageButton beauty;
    /**
     * On API 23 and higher the storage permission is checked at run time; older versions grant it
     * at install, so the check is skipped there.
     */
    public void CheckPermission(final Context context, final String url) {
        // The permission request does not block. When permission is missing the save stops here
        // and can be repeated once it has been granted.
        if (Build.VERSION.SDK_INT >= 23) {
            //如果没有相关权限，就返回为-1
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                //请求相关权限
                requestAlertWindowPermission();
                return;
            }
        }
        // Runs the download and save on a background task, because Glide's blocking get() cannot
        // run on the main thread.
        new getImageCacheAsyncTask().execute(url);

    }

    private void requestAlertWindowPermission() {
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
    }

    /**
     * Writes bmp as a JPEG into a BEAUTY folder under a folder named after the app on external
     * storage, adds the file to MediaStore, and asks the media scanner to index it.
     */
    public void saveImageToGallery(Context context, Bitmap bmp) {
        // 首先保存图片
        File appDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.app_name), "BEAUTY");
        // mkdirs also creates any missing parent folders, such as the app-named folder.
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        // The current time in milliseconds gives each save its own name, for example
        // beauty123456789.jpg.
        String fileName = "beauty" + System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // Quality 100 is the highest JPEG quality setting.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // 其次把文件插入到系统图库
      String path =file.getAbsolutePath();
        try {
            // Adds the file to the system image store with fileName as its title; a
            // FileNotFoundException ends the save before the scan and the toast.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), path, fileName, null);
        } catch (FileNotFoundException no) {
            no.printStackTrace();
            return;
        }
        // 最后通知图库更新
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        context.sendBroadcast(intent);

        // The success toast is shown only when the write steps above did not fail.
        ToastUtil.showShort(context, getResources().getString(R.string.Save_success));

    }


    /**
     * Downloads the image in doInBackground and saves it in onPostExecute, which runs on the main
     * thread.
     */
    private class getImageCacheAsyncTask extends AsyncTask<String, Void, File> {
        @Override
        protected File doInBackground(String... params) {
            final String imageUrl = params[0];
            try {
                // Any exception from the download is caught and turned into a null result.
                FutureTarget<File> target = Glide.with(context)
                        .load(imageUrl)
                        .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE);
                // get() blocks until Glide has stored the file in its disk cache and returns that
                // file.
                final File imageFile = target.get();
                return imageFile;
            } catch (Exception e) {
                return null;
            }
        }
        @Override
        protected void onPostExecute(File result) {
            super.onPostExecute(result);
            // A failed download ends the save quietly, without a toast.
            if (result == null) {

                return;
            }
            // decodeFile returns null for data it cannot decode, and that null ends the save
            // here.
            Bitmap bmp = BitmapFactory.decodeFile(result.getPath());
            if (bmp == null) {
                return;
            }
            saveImageToGallery(context, bmp);
        }
    }



    /**
     * 图片浏览适配器
     */
    private class ImageAdapter extends PagerAdapter {
        /**
         * Page sources; each entry is a path or URL that Glide loads.
         */
        public List<String> lists;
        private LayoutInflater inflater;
        ImageAdapter(Context context, List<String> lists) {
            inflater = LayoutInflater.from(context);
            this.lists=lists;

        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem returned for this position.
            container.removeView((View) object);
        }
        @Override
        public int getCount() {
            return lists.size();
        }
        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // The layout is inflated without attaching it (false) because the ViewPager container
            // adds it below.
            View imageLayout = inflater.inflate(R.layout.image_page_item, view, false);
            final PhotoView photoView =
                    (PhotoView) imageLayout.findViewById(R.id.photoView);
            photoView.enable();
            photoView.enableRotate();
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
            // The spinner stays visible until one of the Glide listeners below hides it.
            spinner.setVisibility(View.VISIBLE);
            final String filePath = lists.get(position);
            Glide.with(getActivity())
                    .load(filePath)
                    .error(R.drawable.grid_pholder)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            spinner.setVisibility(View.GONE);
                            // Returning false lets Glide go on to show the grid_pholder error
                            // drawable.
                            return false;
                        }
                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            spinner.setVisibility(View.GONE);
                            // Returning false lets Glide set the loaded image on photoView itself.
                            return false;
                        }
                    })
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .fitCenter()
                    .into(photoView);
            // instantiateItem must add its view to the container; the same view is returned as the
            // page key.
            view.addView(imageLayout);
            /**
             * 长按上传图片获取分享链接，并弹出分享/保存选项
             */
            photoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // The user id is read from shared preferences under "USERUID" and turned into
                    // text by appending it to an empty string.
                    String  url = BaseUrl.getUrl("/version_1/app/getShareImageUrl");
                    // The image at filePath is encoded to base64 and sent; the path is passed
                    // along so that the later share or save can use it.
                    requestToService(url,base64(filePath), UtilSharedPreference.getIntValue(context, "USERUID")+"",filePath);
                    // Returning true consumes the long press.
                    return true;
                }
            });
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A single tap only posts the event; this class does nothing else with it.
                    EventBus.getDefault().post(new ImagePagerActivityFinishMessageEvent());
                }
            });
            return imageLayout;
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Works because instantiateItem returns the page view itself as the key object.
            return view.equals(object);
        }
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }
        @Override
        public Parcelable saveState() {
            // Returning null means no adapter state is saved, and restoreState above ignores what
            // it is given.
            return null;
        }
        /**
         * Replaces the list reference and redraws the pages.
         */
        public void setData(ArrayList<String> lists) {
            this.lists = lists;
            notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager destroy and rebuild every page on
            // notifyDataSetChanged.
            return POSITION_NONE;
        }
    }
    /**
     * 请求网络
     *
     * @param url
     * @param base64
     * @param userId 用户id
     */
    private void requestToService(String url, String base64, String userId, final String path) {
        // Shows the loading dialog, posts imageBase and userId as form parameters, and dismisses
        // the dialog on every result path.
        showDialog();
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("imageBase", base64);
        paramsMap.put("userId", userId);
        OkHttp3Utils.getInstance().doPost(url, paramsMap, new GsonObjectCallback<GetImageUrlBean>() {
            @Override
            public void onUi(GetImageUrlBean bean) {
                dismissDialog();
                // A null bean only closes the loading dialog, with no message.
                if (bean == null) {
                    return;

                }
                // A non-null error code takes priority over is_success, and the server message is
                // shown.
                if (bean.getErrorCode() != null) {
                    ToastUtil.customToastView(context, bean.getMessage());
                    return;

                }
                // Only is_success equal to 1 stores the URL and opens the choice dialog; any other
                // value shows the server message.
                if (bean.getIs_success() == 1) {
                    GetImageUrlBean.ImageUrlBean data = bean.getData();
                    imageUrl = data.getUrl();
                    showTouxiangDialog(imageUrl, path);
                } else {
                    ToastUtil.customToastView(context, bean.getMessage());
                }
            }

            @Override
            public void onFailed(Call call, IOException e) {
                dismissDialog();
                // The toast tells a missing connection apart from a request that failed while
                // connected.
                if (!NetWorkSpeedUtils.isConnected()) {
                    ToastUtil.customToastView(context, getResources().getString(R.string.no_net));
                } else {
                    ToastUtil.customToastView(context, getResources().getString(R.string.failed_to_request_data));
                }
            }
        });


    }

    private String base64(String filepath) {
        // Loads the image at filepath through CameraTools.getimage and converts the result to a
        // string with Tools.bitmaptoString.
        String s = Tools.bitmaptoString(CameraTools.getimage(filepath));
        return s;
    }

    private void showDialog() {
        // Built on the first call and reused after that, so repeated long presses do not stack
        // several dialogs.
        if (HaoshiDialog == null) {
            HaoshiDialog = Mydialog.getInstance().JuhuaDialog(context, getResources().getString(R.string.dialog_loading), getResources().getColor(R.color.text_black_lightblack));
        }
        HaoshiDialog.show();
    }

    private void dismissDialog() {
        // The null check covers a failed request before the dialog was ever created, or after
        // onDestroyView has cleared it.
        if (HaoshiDialog != null) {
            HaoshiDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the dialog and drops it, so the next view creates a new one for its own context.
        if (HaoshiDialog != null) {
            HaoshiDialog.dismiss();
            HaoshiDialog = null;
        }
    }


}
