/*
 * Profile screen that shows the saved nickname, username and avatar, opens the other profile
 * screens, and edits a one-tap emergency contact number. initView inflates the layout once, keeps
 * it in rootView and registers for EventBus; initData then attaches the click listeners to those
 * views; onResume reloads the displayed values and the account flag from shared preferences each
 * time the screen returns. onClick sends each tap by view id, and several targets open only when
 * account is 0. The emergency contact dialog posts the number to the server and, on success, saves
 * the number the server returns and updates the label. Camera and album results load the chosen
 * image into the avatar and convert it into the tupian string.
 */
package com.garnevan.aicamera.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garnevan.aicamera.R;
import com.garnevan.aicamera.activity.UsageInstructionActivity;
import com.garnevan.aicamera.base.BaseUrl;
import com.garnevan.aicamera.bean.AddEmergencyContactBean;
import com.garnevan.aicamera.eventBusEvent.HeadRefreshMessageEvent;
import com.garnevan.aicamera.net.OkHttp3Utils;
import com.garnevan.aicamera.utils.CameraTools;
import com.garnevan.aicamera.utils.GlideCircleTransform;
import com.garnevan.aicamera.utils.GsonObjectCallback;
import com.garnevan.aicamera.utils.JumpActivityManager;
import com.garnevan.aicamera.utils.Mydialog;
import com.garnevan.aicamera.utils.ScreenSwitch;
import com.garnevan.aicamera.utils.ToastUtil;
import com.garnevan.aicamera.utils.Tools;
import com.garnevan.aicamera.utils.UtilSharedPreference;
import com.garnevan.aicamera.view.CircleImageView;
import com.garnevan.aicamera.view.ClearEditText;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的
 *
 */
public class MyFragment extends BaseFragment implements View.OnClickListener {

    // 从相册寻找照片标志
    public static final int ALBUM_REQUEST_CODE = 1;
    // 拍照寻找照片标志
    public static final int CAMERA_REQUEST_CODE = 2;
    // 图片缓存目录
    public static String SAVED_IMAGE_DIR_PATH = Environment.getExternalStorageDirectory().getPath() + "/AppName/camera/";
    // 拍照图片的的路径
    public static String cameraPath;
    /**
     * Kept across view recreations: initView reuses it when it is non-null, and onDestroyView
     * detaches it from its old parent so it can be added to a new container without the "child
     * already has a parent" exception.
     */
    private View rootView;
    // 个人资料
    private TextView tv_son, login_out, name, camera_name, tv_feedback, tv_usage_instruction, tv_cyList, tv_zf, tv_sbList;
    //影视存放目录
    private File rootFolder;
    private File cacheFolder;
    private TextView tv_safety;
    private LinearLayout mTvAssistance;
    private TextView mTvSetEmergencyContact;
    private RelativeLayout rl_emergency_contact;
    private TextView ai_life;
    private CircleImageView userimg;
    private String absolutePath;
    private Dialog dialog = null;
    private String tupian;
    private Dialog touxiangdialog;
    private Dialog tokenDialog = null;
    /**
     * Parsed from the "ACCOUNT" preference in onResume; 0 opens the sub-account, focus, device
     * list and safety screens, and any other value shows the not-supported toast instead.
     */
    private int account = 0;
    private TextView mTvVersion;
    /**
     * Starts as "" so the field holds a value before the first onResume; it is read again from
     * preferences in onResume and each time the contact dialog opens.
     */
    private String mEmergencyNumber = "";

    @Override
    public void onResume() {
        super.onResume();
        // Only null is filtered out, so a stored empty string still replaces the label text.
        if (UtilSharedPreference.getStringValue(getActivity(), "NICKNAME") != null) {
            camera_name.setText(UtilSharedPreference.getStringValue(getActivity(), "NICKNAME"));
        }

        // A stored avatar value is loaded through Glide, with the default header image shown while
        // loading and on a load error.
        if (UtilSharedPreference.getStringValue(getActivity(), "HEAD") != null) {
            Glide.with(getActivity()).load(UtilSharedPreference.getStringValue(getActivity(), "HEAD"))
                    .placeholder(R.drawable.header_default)
                    .error(R.drawable.header_default)
                    .dontAnimate()
                    .into(userimg);
        } else {
            Glide.with(context).load(R.drawable.header_default).dontAnimate().into(userimg);
        }

        if (UtilSharedPreference.getStringValue(getActivity(), "USERNAME") != null) {
            name.setText(UtilSharedPreference.getStringValue(getActivity(), "USERNAME"));
        }

        // The stored number may be null; showSetEmergencyContactText treats null and "" the same
        // way.
        mEmergencyNumber = UtilSharedPreference.getStringValue(getActivity(), "emergency_contact_number");
        showSetEmergencyContactText(mEmergencyNumber);

        // Null and "" both give 0; any other value must parse as an int, otherwise parseInt throws
        // NumberFormatException. For example, "0" sets account to 0 and enables the gated screens,
        // while "3" gives 3 and makes them show a toast.
        if (UtilSharedPreference.getStringValue(context, "ACCOUNT") != null &&
                !UtilSharedPreference.getStringValue(context, "ACCOUNT").isEmpty()) {
            account = Integer.parseInt(UtilSharedPreference.getStringValue(context, "ACCOUNT"));
        } else {
            account = 0;
        }

    }

    /**
     * Runs on the main thread whenever a HeadRefreshMessageEvent is posted, from registration in
     * initView until onDestroy, and reloads the avatar from the "HEAD" preference.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainActivityRefreshMessageEvent(HeadRefreshMessageEvent event) {
        //刷新头像
        if (UtilSharedPreference.getStringValue(getActivity(), "HEAD") != null) {
            Glide.with(context).load(UtilSharedPreference.getStringValue(getActivity(), "HEAD"))
                    .placeholder(R.drawable.header_default)
                    .error(R.drawable.header_default)
                    .dontAnimate()
                    .into(userimg);
        } else {
            Glide.with(context).load(R.drawable.header_default).into(userimg);
        }
    }

    /**
     * Sets this fragment as the click handler for twelve views; onClick then tells them apart by
     * view id.
     */
    private void initEvent() {
        tv_son.setOnClickListener(this);
        login_out.setOnClickListener(this);
        userimg.setOnClickListener(this);
        rl_emergency_contact.setOnClickListener(this);
        tv_cyList.setOnClickListener(this);
        tv_zf.setOnClickListener(this);
        tv_sbList.setOnClickListener(this);
        tv_usage_instruction.setOnClickListener(this);
        tv_feedback.setOnClickListener(this);
        mTvAssistance.setOnClickListener(this);
        ai_life.setOnClickListener(this);
        tv_safety.setOnClickListener(this);
    }

    @Override
    public View initView() {
        // The layout is inflated only on the first call; later calls reuse the cached root and
        // look up the same child views again.
        if (rootView == null) {
            rootView = View.inflate(context, R.layout.fragment_me, null);
        }
        // Both folders are built under external storage using the app name string.
        rootFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.app_name) + "/VideoCache/");
        cacheFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.app_name) + "/FACE/cache");
        tv_son = (TextView) rootView.findViewById(R.id.tv_son);
        name = (TextView) rootView.findViewById(R.id.name);
        camera_name = (TextView) rootView.findViewById(R.id.camera_name);
        tv_feedback = (TextView) rootView.findViewById(R.id.tv_feedback);
        tv_usage_instruction = (TextView) rootView.findViewById(R.id.tv_usage_instruction);
        rl_emergency_contact = (RelativeLayout) rootView.findViewById(R.id.rl_emergency_contact);
        tv_cyList = (TextView) rootView.findViewById(R.id.tv_cyList);
        tv_zf = (TextView) rootView.findViewById(R.id.tv_zf);
        tv_sbList = (TextView) rootView.findViewById(R.id.tv_sbList);
        login_out = (TextView) rootView.findViewById(R.id.login_out);
        userimg = (CircleImageView) rootView.findViewById(R.id.userimg);
        mTvVersion = (TextView) rootView.findViewById(R.id.tv_version);
        tv_safety = (TextView) rootView.findViewById(R.id.tv_safety);
        mTvAssistance = (LinearLayout) rootView.findViewById(R.id.ll_my_police_assistance);
        mTvSetEmergencyContact = (TextView) rootView.findViewById(R.id.tv_set_emergency_contact);
        ai_life = (TextView) rootView.findViewById(R.id.ai_life);
        mTvVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        //APP当前版本号
        mTvVersion.setText("App version " + Tools.getVersionName(context));
        // The isRegistered check makes repeated initView calls on the same instance safe, because
        // EventBus throws if an object that is already registered is registered again.
        if (!EventBus.getDefault().isRegistered(this)) {
            //注册EventBus
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    @Override
    public void initData() {
        super.initData();
        // initEvent uses the view fields set in initView, so initView has to run before this
        // method.
        initEvent();
    }

    /**
     * 关于 是否显示已经设置
     *
     * @param contactNumber
     */
    private void showSetEmergencyContactText(String contactNumber) {
        // TextUtils.isEmpty returns true for both null and "", so either one shows the "go to set"
        // text.
        if (TextUtils.isEmpty(contactNumber)) {
            mTvSetEmergencyContact.setText(R.string.my_fragment_go_to_set);
        } else {
            mTvSetEmergencyContact.setText(R.string.my_fragment_has_been_set);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 个人资料
            case R.id.name:
            case R.id.camera_name:
            case R.id.userimg:
                JumpActivityManager.getInstance().jumPersonalInfoActivity(context);
                break;
//            我的警务协助
            case R.id.ll_my_police_assistance:
                showPoliceDialog();
                break;
//            点击一键直接拨打
            case R.id.rl_emergency_contact:
                showAddEmergencyContactDialog();
                break;
            // 我的子账号
            case R.id.tv_son:
                // Same gate as the other account-limited cases: only account 0 navigates.
                if (account == 0) {
                    JumpActivityManager.getInstance().jumSubaccountActivity(context);
                } else {
                    ToastUtil.customToastView(context, getResources().getString(R.string.not_support));
                }
                break;
            //我的关注
            case R.id.tv_cyList:
                if (account == 0) {
                    JumpActivityManager.getInstance().jumFocusActivity(context);
                } else {
                    ToastUtil.customToastView(context, getResources().getString(R.string.not_support));
                }
                break;
            //我的转发
            case R.id.tv_zf:
                JumpActivityManager.getInstance().jumCriminalActivity(context);
                break;
            //我的设备
            case R.id.tv_sbList:
                if (account == 0) {
                    JumpActivityManager.getInstance().jumSbListActivity(context);
                } else {
                    ToastUtil.customToastView(context, getResources().getString(R.string.not_support));
                }
                break;
            case R.id.tv_safety:
                if (account == 0) {
                    JumpActivityManager.getInstance().jumSafetyActivity(context);
                } else {
                    ToastUtil.customToastView(context, getResources().getString(R.string.not_support));
                }
                break;

            case R.id.tv_feedback:
                JumpActivityManager.getInstance().jumFeedBackActivity(context);
                break;
            case R.id.tv_usage_instruction:
                ScreenSwitch.startActivity(context, UsageInstructionActivity.class, null);
                break;
            // 切换AI人生页面
            case R.id.ai_life:
                JumpActivityManager.getInstance().jumAiLifeActivity(context);
                break;
            default:
                break;
        }
    }

    /**
     * 我的设备 打电话协助
     */
    private void showPoliceDialog() {
        // The dialog is built by the Mydialog singleton for the host activity and shown at once.
        Dialog policeDialog = Mydialog.getInstance().getCallingThePoliceDialog(getActivity());
        policeDialog.show();
    }

    /**
     * 添加一键呼叫
     */
    private void showAddEmergencyContactDialog() {
        // Read again here so the dialog is prefilled with the latest saved number, including one
        // saved after the last onResume.
        mEmergencyNumber = UtilSharedPreference.getStringValue(getActivity(), "emergency_contact_number");
        @SuppressLint({"MissingInflatedId", "LocalSuppress"})
        View faceView = LayoutInflater.from(getActivity()).inflate(R.layout.my_add_emergency_contact_dialog_layout, null);
        // This local dialog hides the field of the same name; it is final so the button listeners
        // can dismiss it.
        final Dialog dialog = new Dialog(context, R.style.no_title);
        dialog.setContentView(faceView);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
        // The width is 85% of the screen, cut to an int; a 1080 px wide screen gives 918 px.
        params.width = (int) (Tools.getScreenWidth(context) * 0.85);
        window.setAttributes(params);

        final ClearEditText etContact = (ClearEditText) faceView.findViewById(R.id.clear_edit_text_contact);
        TextView btnCancel = (TextView) faceView.findViewById(R.id.btn_cancel);
        TextView btnConfirm = (TextView) faceView.findViewById(R.id.btn_confirm);
        btnCancel.setText(context.getResources().getString(R.string.dialog_negative_button_cancel));
        btnConfirm.setText(context.getResources().getString(R.string.confirm));

        // When a number already exists it is prefilled and the cursor is placed after its last
        // character.
        if (!TextUtils.isEmpty(mEmergencyNumber)) {
            etContact.setText(mEmergencyNumber);
            //设置光标
            etContact.setSelection(mEmergencyNumber.length());
        }

        //取消
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked; any non-empty text is sent exactly as typed.
                String contact = etContact.getText().toString();
                if (TextUtils.isEmpty(contact)) {
                    ToastUtil.showShort(getActivity(), R.string.my_fragment_add_emergency_contact_hint);
                    return;
                }

                // The dialog closes at once, before the server answers; the result is reported
                // later by a toast.
                saveEmergencyContactNumber(contact);
                dialog.dismiss();
            }
        });

        /**
         * 让输入框自动获取焦点
         */
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            // The keyboard is requested in onShow, when the dialog window and the edit field are
            // on screen.
            @Override
            public void onShow(DialogInterface dialog) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(etContact, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });

        dialog.show();
    }

    /**
     * 添加紧急联系人
     *
     * @param emergencyContactNumber
     */
    private void saveEmergencyContactNumber(String emergencyContactNumber) {
        // userId is the integer "USERUID" preference converted to a string.
        HashMap<String, String> mParams = new HashMap<>();
        mParams.put("userId", String.valueOf(UtilSharedPreference.getIntValue(getActivity(), "USERUID")));
        mParams.put("phoneNumber", emergencyContactNumber);
        // The request runs asynchronously; the JSON reply is parsed into AddEmergencyContactBean
        // and passed to onUi, and network errors go to onFailed.
        OkHttp3Utils.getInstance().doPost(BaseUrl.getUrl("/version_1/app/addPhoneNumber"), mParams, new GsonObjectCallback<AddEmergencyContactBean>() {
            @Override
            public void onUi(AddEmergencyContactBean response) {
                // Skips the UI work when the fragment has no activity or its activity is
                // finishing, because the reply can arrive after the screen has closed.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // An is_success of 1 means the number was accepted. The value saved and shown
                // comes from data.getCallPhone(), not from the typed text; when data is null
                // nothing is saved and no toast appears.
                if (1 == response.getIs_success()) {
                    AddEmergencyContactBean.DataBean data = response.getData();
                    if (data != null) {
                        UtilSharedPreference.saveString(getActivity(), "emergency_contact_number", data.getCallPhone());
                        ToastUtil.showShort(getActivity(), R.string.my_fragment_add_emergency_contact_successfully);
                        showSetEmergencyContactText(data.getCallPhone());
                    }
                } else {
                    if (!isAdded()) {
                        return;
                    }
                    ToastUtil.showShort(getActivity(), response.getMessage());
                }
            }

            @Override
            public void onFailed(Call call, IOException e) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // Only transport failures reach this method; server-side rejections are handled in
                // onUi.
                ToastUtil.showShort(getActivity(), R.string.failed_to_request_data);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled picker, leave the avatar and tupian
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CAMERA_REQUEST_CODE) {
                // cameraPath was set in findCamera before the camera started; it is static, so it
                // still holds that path for as long as the process lives.
                paiZhao(cameraPath);
                Glide.with(context).load(cameraPath).transform(new GlideCircleTransform(context)).dontAnimate().into(userimg);
            }
            if (requestCode == ALBUM_REQUEST_CODE) {
                Uri uri = data.getData();
                // The content URI returned by the picker is turned into a file path so the same
                // path can be used for both Glide and xiangce.
                absolutePath = CameraTools.getPhotoPathFromContentUri(getActivity(), uri);
                Glide.with(context).load(absolutePath).transform(new GlideCircleTransform(context)).into(userimg);
                xiangce(absolutePath);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //解注册
        EventBus.getDefault().unregister(this);
        // Closes the token dialog if it is still showing and drops the reference so the dialog
        // does not outlive the fragment.
        if (tokenDialog != null) {
            tokenDialog.dismiss();
            tokenDialog = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // getParent is null once the fragment manager has taken the view out of its container.
        if (rootView != null && rootView.getParent() != null) {
            ViewGroup viewGroup = (ViewGroup) rootView.getParent();
            viewGroup.removeView(rootView);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    /**
     * 拍照
     */
    private void showXiangji() {
        findCamera(CAMERA_REQUEST_CODE);
    }

    /*
     * 选择图片
     */

    private void showXiangce() {
        findImages(ALBUM_REQUEST_CODE);
    }

    /**
     * 调用手機的照相机或者摄像机
     *
     * @param requestCode 调用相机的标志
     */
    public void findCamera(int requestCode) {
        String state = Environment.getExternalStorageState();
        // The camera is started only when external storage is mounted, because the photo is
        // written there; otherwise a toast is shown.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            // The file name is the current time in milliseconds plus ".png", so each capture gets
            // a new file.
            String fileName = System.currentTimeMillis() + ".png";
            cameraPath = SAVED_IMAGE_DIR_PATH + fileName;
            Intent intent1 = new Intent();
            intent1.setAction("android.media.action.IMAGE_CAPTURE");
            File mediaStorageDir = new File(SAVED_IMAGE_DIR_PATH);
            // The target directory is created if needed so the camera app can write the file.
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdirs();
            }
            Uri uri = Uri.fromFile(new File(cameraPath));
            // EXTRA_OUTPUT makes the camera write the full image to cameraPath instead of
            // returning a thumbnail in the result intent.
            intent1.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent1, requestCode);
        } else {
            ToastUtil.showShort(getActivity(), context.getResources().getString(R.string.NoCard));
        }
    }

    /**
     * 激活相册操作
     *
     * @param requestCode 调用系统相册的标志
     */
    public void findImages(int requestCode) {
        Intent innerIntent = new Intent(Intent.ACTION_PICK, null);
        innerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        innerIntent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(innerIntent, requestCode);
    }

    /**
     * 相册
     *
     * @param path
     */
    private void xiangce(String path) {
        // The image is decoded by CameraTools.getimage and converted by Tools.bitmaptoString; the
        // result overwrites tupian.
        Bitmap bm = CameraTools.getimage(path);
        tupian = Tools.bitmaptoString(bm);
    }

    /**
     * 拍照
     *
     * @param path
     */
    private void paiZhao(String path) {
        // Same conversion as xiangce, applied to the captured photo at cameraPath.
        Bitmap bm = CameraTools.getimage(path);
        tupian = Tools.bitmaptoString(bm);
    }
}
