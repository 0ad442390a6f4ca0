/*
 * Collects a feedback form (contact email, phone model, device version, text) plus up to two
 * picked images, and posts it to the server. Taps go through onClick: the image slots open a
 * picker whose result arrives in onActivityResult and fills imageList, the delete icons shrink
 * that list and redraw both slots, and submit checks the fields in order. With images, sending
 * waits until Luban has compressed each file into an external-storage cache directory; only once
 * every compressed path is collected are they encoded and joined for custFeedBack. Without images,
 * custFeedBack is called at once with an empty image string. The server reply leads to a success
 * finish, a forced return to login, or a message toast.
 */
package com.garnevan.aicamera.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.donkingliang.imageselector.utils.ImageSelectorUtils;
import com.garnevan.aicamera.R;
import com.garnevan.aicamera.base.BaseActivity;
import com.garnevan.aicamera.base.BaseUrl;
import com.garnevan.aicamera.bean.BaseBean;
import com.garnevan.aicamera.net.OkHttp3Utils;
import com.garnevan.aicamera.utils.GsonObjectCallback;
import com.garnevan.aicamera.utils.JumpActivityManager;
import com.garnevan.aicamera.utils.LogUtils;
import com.garnevan.aicamera.utils.Mydialog;
import com.garnevan.aicamera.utils.ScreenSwitch;
import com.garnevan.aicamera.utils.ToastUtil;
import com.garnevan.aicamera.utils.Tools;
import com.garnevan.aicamera.utils.UtilSharedPreference;
import com.garnevan.aicamera.view.TitleLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Implements the title bar's left-button callback so the back arrow leads to the same exit as the
 * system back key.
 */
public class FeedBackActivity extends BaseActivity implements TitleLayout.OnLeftViewClickListener {
    private static final int REQUEST_CODE = 17;
    private static final String FACE_PATH = "/FACE/";
    @BindView(R.id.tl_feedback)
    TitleLayout mTl;
    @BindView(R.id.et_input)
    EditText et_input;
    @BindView(R.id.tv_tijiao)
    TextView tv_tijiao;
    @BindView(R.id.input_contact)
    EditText input_contact;
    @BindView(R.id.input_model)
    EditText input_model;
    @BindView(R.id.input_version)
    EditText input_version;
    @BindView(R.id.feedBackIvOne)
    ImageView feedBackIvOne;
    @BindView(R.id.feedbackDeleteOne)
    ImageView feedbackDeleteOne;
    @BindView(R.id.feedbackDeleteTwo)
    ImageView feedbackDeleteTwo;
    @BindView(R.id.feedBackIvTwo)
    ImageView feedBackIvTwo;
    @BindView(R.id.mainLayout)
    RelativeLayout mainLayout;
    @BindView(R.id.contentLayout)
    LinearLayout contentLayout;
    private Dialog HaoshiDialog = null;
    /**
     * Paths of the selected images in slot order: index 0 is shown in feedBackIvOne and index 1 in
     * feedBackIvTwo. onActivityResult keeps it at two entries at most.
     */
    private ArrayList<String> imageList = new ArrayList<>();
    /**
     * Replaced by each picker result, then copied into imageList.
     */
    private ArrayList<String> returnList = new ArrayList<>();
    private String imageBase64 = "";
    /**
     * Recreated on each compressImage call and filled by the compression callbacks; its size is
     * compared with imageList's size to tell when every image is done.
     */
    private List<String> mCompressedImagePaths;
    private static final String COMPRESSED_PICTURE_PATH = "cache";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 禁止软键盘遮挡输入框
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_feedback);
        // Binding must happen before initEvent, because the listeners are set on the bound view
        // fields.
        ButterKnife.bind(this);
        initEvent();
    }

    private void initEvent() {
        mTl.setOnLeftViewClickListener(this);
        // The activity itself is the listener for every tappable view; onClick dispatches by view
        // id.
        tv_tijiao.setOnClickListener(this);
        feedBackIvOne.setOnClickListener(this);
        feedBackIvTwo.setOnClickListener(this);
        feedbackDeleteOne.setOnClickListener(this);
        feedbackDeleteTwo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_tijiao:
                FeekBack();
                break;
            case R.id.feedbackDeleteOne:
                /* 删除第一张 */
                if (imageList.size() > 1) {
                    imageList.remove(0);
                    Glide.with(this).load(imageList.get(0)).into(feedBackIvOne);
                } else {
                    imageList.remove(0);
                    Glide.with(this).load(R.drawable.add_img).into(feedBackIvOne);
                    feedbackDeleteOne.setVisibility(View.INVISIBLE);
                    feedBackIvTwo.setVisibility(View.INVISIBLE);
                }
                // In both branches slot two ends up as the add placeholder with no delete icon,
                // because at most one image remains.
                feedBackIvTwo.setImageDrawable(null);
                Glide.with(this).load(R.drawable.add_img).into(feedBackIvTwo);
                feedbackDeleteTwo.setVisibility(View.INVISIBLE);
                break;
            case R.id.feedbackDeleteTwo:
                /* 删除第二张 */
                imageList.remove(1);
                Glide.with(this).load(imageList.get(0)).into(feedBackIvOne);
                feedbackDeleteTwo.setVisibility(View.INVISIBLE);
                feedBackIvTwo.setImageDrawable(null);
                Glide.with(this).load(R.drawable.add_img).into(feedBackIvTwo);
                break;
            case R.id.feedBackIvOne:
            case R.id.feedBackIvTwo:
                // Both slots open the same picker, and the chosen paths are appended to the list
                // rather than placed in the slot that was tapped.
                chosePhoto();
                break;
        }
    }

    /**
     * 调用接口提交反馈
     */
    private void FeekBack() {
        // Fields are checked in screen order, and the first empty or invalid one stops submission
        // with a toast; the contact must be non-empty and pass Tools.isEmail.
        String contact = input_contact.getText().toString().trim();
        String phoneType = input_model.getText().toString().trim();
        String mWareVersion = input_version.getText().toString().trim();
        String feekBack = et_input.getText().toString().trim();
        if (TextUtils.isEmpty(contact)) {
            ToastUtil.customToastView(context, getResources().getString(R.string.contact_information));
            return;
        }
        if (!TextUtils.isEmpty(contact) && !Tools.isEmail(contact)) {
            ToastUtil.showShort(context, getResources().getString(R.string.email_address_is_incorrect));
            return;
        }
        if (TextUtils.isEmpty(phoneType)) {
            ToastUtil.customToastView(context, getResources().getString(R.string.enter_your_cellphone_model));
            return;
        }
        if (TextUtils.isEmpty(mWareVersion)) {
            ToastUtil.customToastView(context, getResources().getString(R.string.enter_the_device_version));
            return;
        }
        if (TextUtils.isEmpty(feekBack)) {
            ToastUtil.customToastView(context, getResources().getString(R.string.enter_feedback));
            return;
        }
        /*
        有图片时先压缩，再转换成base64编码
         */
        if (imageList != null && imageList.size() > 0) {
            compressImage(contact, feekBack, mWareVersion, phoneType);
        } else {
            custFeedBack(contact, feekBack, mWareVersion, phoneType, Tools.getVersionName(context), "");
        }
    }

    /**
     * 压缩图片
     *
     * @param contact
     * @param feekback_content
     * @param device_version
     * @param phone_model
     */
    private void compressImage(final String contact, final String feekback_content, final String device_version, final String phone_model) {
        // Luban reports each compressed file through onSuccess. Submission starts from the
        // callback whose addition makes the compressed count equal imageList's size: with two
        // images, the second onSuccess sends both.
        final String compressedImageCacheDir = getCompressedImageCacheDir();
        mCompressedImagePaths = new ArrayList<>();
        Luban.with(this)
                .load(imageList)
                .setTargetDir(compressedImageCacheDir)
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        // Empty paths and paths ending in .gif, in any letter case, are left out
                        // of compression.
                        return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                    }
                })
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        LogUtils.i("onStart: ......compress");
                    }

                    @Override
                    public void onSuccess(File file) {
                        String absolutePath = file.getAbsolutePath();
                        mCompressedImagePaths.add(absolutePath);
                        if (mCompressedImagePaths.size() == imageList.size()) {
                            custFeedBack(contact, feekback_content, device_version, phone_model, Tools.getVersionName(context), image2base64(mCompressedImagePaths));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.i("onError: ......exception=" + e.toString());
                        ToastUtil.customToastView(context, getResources().getString(R.string.failed_to_request_data));
                    }
                }).launch();
    }

    /**
     * @return 外部存储下的 应用名/FACE/cache 目录
     */
    @NonNull
    private String getCompressedImageCacheDir() {
        // Builds external storage / app_name / FACE / cache and creates any missing parent
        // directories before the path is returned.
        String cachePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.app_name)
                + FACE_PATH + COMPRESSED_PICTURE_PATH;
        File file = new File(cachePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return cachePath;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the loading dialog if one was created, so it does not stay attached to a
        // window that is being destroyed.
        if (HaoshiDialog != null) {
            HaoshiDialog.dismiss();
            HaoshiDialog = null;
        }
    }

    private void chosePhoto() {
        // The selection comes back to onActivityResult under REQUEST_CODE.
        ImageSelectorUtils.openPhoto(FeedBackActivity.this, REQUEST_CODE, false, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's request code with non-null data is handled here.
        if (requestCode == REQUEST_CODE && null != data) {// 选择图片的请求码
            try {
                // The selector returns the chosen paths under the "select_result" extra.
                returnList = data.getStringArrayListExtra("select_result");
            } catch (NullPointerException e) {
                e.getStackTrace();
            }
            // New picks are appended after the images already kept; for example, one kept image
            // plus two new picks gives three entries.
            for (int i = 0; i < returnList.size(); i++) {
                imageList.add(returnList.get(i));
            }
            /* 最多保留两张图片 */
            while (imageList.size() >= 3) {
                imageList.remove(imageList.size() - 1);
            }
            // Size 1 shows the image and reveals slot two as the next add target; size 2 fills
            // both slots and also reveals the second delete icon.
            switch (imageList.size()) {
                case 1:
                    Glide.with(this).load(imageList.get(0)).into(feedBackIvOne);
                    feedBackIvTwo.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    /* 再次判断防止图片第二个是+号 */
                    feedbackDeleteTwo.setVisibility(View.VISIBLE);
                    feedBackIvTwo.setVisibility(View.VISIBLE);
                    Glide.with(this).load(imageList.get(0)).into(feedBackIvOne);
                    Glide.with(this).load(imageList.get(1)).into(feedBackIvTwo);
                    break;
                default:
                    break;
            }
            feedbackDeleteOne.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @param compressedImagePaths
     * @return 转换为字符串时，每个图片以逗号隔开
     */
    private String image2base64(List<String> compressedImagePaths) {
        // Each path is encoded with Tools.imageToBase64. For example, paths [a, b] give
        // "enc(a),enc(b)". For any other size the field keeps its previous value, which starts
        // empty.
        if (compressedImagePaths.size() == 1) {
            imageBase64 = Tools.imageToBase64(compressedImagePaths.get(0));
        } else if (compressedImagePaths.size() == 2) {
            imageBase64 = Tools.imageToBase64(compressedImagePaths.get(0)) + "," + Tools.imageToBase64(compressedImagePaths.get(1));
        }
        return imageBase64.trim().toString();
    }

    /**
     * 意见反馈，即反馈中心/帮助中心
     *
     * @param contact
     * @param feekBack
     * @param mWareVersion
     * @param phoneType
     * @param appVersion
     * @param imageBase64
     */
    private void custFeedBack(String contact, String feekBack, String mWareVersion, String phoneType, String appVersion, String imageBase64) {
        // All six values are sent as parameters to /app/custFeedBack; base64Codes is empty when no
        // images were attached.
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("contact", contact);
        paramsMap.put("content", feekBack);
        paramsMap.put("wareVersion", mWareVersion);
        paramsMap.put("phoneType", phoneType);
        paramsMap.put("appVersion", appVersion);
        paramsMap.put("base64Codes", imageBase64);
        OkHttp3Utils.getInstance().doPost(BaseUrl.getUrl("/app/custFeedBack"), paramsMap, new GsonObjectCallback<BaseBean>() {
            @Override
            public void onUi(BaseBean result) {
                // is_success of 1 with a non-null errorCode is handled as an ended login: the
                // stored USERUID is reset to 0, the login screen opens and this screen closes.
                // Without an errorCode it counts as success. Any other is_success toasts the
                // server's message.
                if (result.getIs_success() == 1) {
                    if (result.getErrorCode() != null) {
                        ToastUtil.customToastView(context, getResources().getString(R.string.Log_in_again));
                        // 状态码改为已经退出状态
                        UtilSharedPreference.saveInt(FeedBackActivity.this, "USERUID", 0);
                        JumpActivityManager.getInstance().jumLoginActivity(context);
                        ScreenSwitch.finish(FeedBackActivity.this);
                    } else {
                        ToastUtil.showShort(context, context.getResources().getString(R.string.feedback_success));
                        ScreenSwitch.finish(FeedBackActivity.this);
                    }
                } else {
                    ToastUtil.customToastView(context, result.getMessage());
                }
            }

            @Override
            public void onFailed(Call call, IOException e) {
                // A network or IO failure shows a generic request-failed toast and leaves the form
                // filled in so it can be sent again.
                ToastUtil.customToastView(FeedBackActivity.this, getResources().getString(R.string.failed_to_request_data));
            }
        });
    }

    private void showDialog() {
        // The dialog is built on first use and the same instance is reused after that.
        if (HaoshiDialog == null) {
            HaoshiDialog = Mydialog.getInstance().JuhuaDialog(FeedBackActivity.this, getResources().getString(R.string.dialog_loading), getResources().getColor(R.color.text_black_lightblack));
        }
        HaoshiDialog.show();
    }

    @Override
    public void onLeftViewClick(View v) {
        // Delegates to onBackPressed so the title bar and the back key share one exit path.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Closes through ScreenSwitch.finish instead of the default back handling.
        ScreenSwitch.finish(this);
    }
}
