/*
 * Shows and edits the signed-in user's profile: account name, a masked password, nickname and
 * avatar, all read from UtilSharedPreference keys when the screen is created. Tapping a row opens
 * a dialog that gathers input, and each change is posted with OkHttp3Utils to a server endpoint.
 * The response callbacks change the views and stored preferences only when is_success is 1. An
 * avatar change goes out to the camera or gallery through startActivityForResult and comes back in
 * onActivityResult. The image is then encoded into the tupian field and uploaded by updateHead,
 * which reads the cameraPath or absolutePath field to show the new picture. Each request first
 * shows the shared loading dialog, and a non-null error code in any reply resets USERUID to 0 and
 * sends the user to the login screen.
 */
package com.garnevan.aicamera.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.core.os.EnvironmentCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.garnevan.aicamera.R;
import com.garnevan.aicamera.base.ActivityManager;
import com.garnevan.aicamera.base.BaseActivity;
import com.garnevan.aicamera.base.BaseUrl;
import com.garnevan.aicamera.bean.BaseBean;
import com.garnevan.aicamera.eventBusEvent.HeadRefreshMessageEvent;
import com.garnevan.aicamera.filter.TextInputFilter;
import com.garnevan.aicamera.listener.CommentLintener;
import com.garnevan.aicamera.listener.TiJiaoLintener;
import com.garnevan.aicamera.net.OkHttp3Utils;
import com.garnevan.aicamera.utils.CameraTools;
import com.garnevan.aicamera.utils.GsonObjectCallback;
import com.garnevan.aicamera.utils.JumpActivityManager;
import com.garnevan.aicamera.utils.LanModeSafetyVerifyUtils;
import com.garnevan.aicamera.utils.Mydialog;
import com.garnevan.aicamera.utils.NetWorkSpeedUtils;
import com.garnevan.aicamera.utils.PermissionUtils;
import com.garnevan.aicamera.utils.ScreenSwitch;
import com.garnevan.aicamera.utils.ToastUtil;
import com.garnevan.aicamera.utils.Tools;
import com.garnevan.aicamera.utils.UtilSharedPreference;
import com.garnevan.aicamera.view.ClearEditText;
import com.garnevan.aicamera.view.TitleLayout;
import com.garnevan.aicamera.view.XCRoundRectImageView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * setOnClickListener(this) and the overridden onClick work because BaseActivity makes this
 * activity a View.OnClickListener, and context is also inherited from it; the title bar's left
 * view reaches onLeftViewClick, which closes the screen.
 */
public class PersonalInfoActivity extends BaseActivity implements TitleLayout.OnLeftViewClickListener {

    /**
     * ButterKnife.bind in onCreate fills these view fields, so they are null until that call has
     * run.
     */
    @BindView(R.id.tl_info)
    TitleLayout tl_info;
    @BindView(R.id.iv_avatar)
    XCRoundRectImageView iv_avatar;
    @BindView(R.id.tv_account)
    TextView account;
    @BindView(R.id.tv_psd)
    TextView psd;
    @BindView(R.id.tv_nickname)
    TextView nickName;
    @BindView(R.id.tv_exit)
    TextView exit;
    @BindView(R.id.tv_delete_data)
    TextView tv_delete_data;

    /**
     * The row layouts, not the text views inside them, are the click targets that onClick switches
     * on.
     */
    @BindView(R.id.avatarLayout)
    RelativeLayout avatarLayout;
    @BindView(R.id.accountLayout)
    RelativeLayout accountLayout;
    @BindView(R.id.nickNameLayout)
    RelativeLayout nickNameLayout;
    @BindView(R.id.passwdLayout)
    RelativeLayout passwdLayout;

    /**
     * Request codes passed to startActivityForResult; onActivityResult uses them to tell a camera
     * result (2) from a gallery result (1).
     */
    public static final int CAMERA_REQUEST_CODE = 2; //相机请求码
    public static final int ALBUM_REQUEST_CODE = 1; //相册请求码
    /**
     * Path of the file handed to the camera app. It is static, so it is shared by every instance
     * and outlives a recreated activity within the same process. onActivityResult decodes it and
     * updateHead displays it.
     */
    public static String cameraPath;
    /**
     * Evaluated once, when the class loads, to the root path of external storage.
     */
    public static String SAVED_IMAGE_DIR_PATH = Environment.getExternalStorageDirectory().getPath();
    /**
     * Camera-or-album chooser, built on first use by showAvatarDialog and then reused.
     */
    private Dialog dialog;
    /**
     * tupian holds the encoded image string that xiangce or paiZhao produce for updateHead;
     * absolutePath holds the gallery file path that updateHead shows after a successful upload.
     */
    private String tupian, absolutePath;
    /**
     * Nickname read from preferences each time the edit dialog opens, used to prefill the field.
     */
    private String mNickName;
    /**
     * Loading dialog shared by all requests: created lazily in showDialog and set back to null in
     * onDestroy.
     */
    private Dialog HaoshiDialog = null;
    /**
     * Code for the camera permission request; only results carrying it are handled in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSION_CAMERA = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_psersonal_info);
        // Binding must come before initView and initListener, because both write to or attach
        // listeners on the bound views.
        ButterKnife.bind(this);
        initView();
        initListener();
    }

    /**
     * Fills the rows from stored values; a missing key leaves the layout's default text in place.
     */
    private void initView() {
        if (UtilSharedPreference.getStringValue(PersonalInfoActivity.this, "USERNAME") != null) {
            account.setText(UtilSharedPreference.getStringValue(PersonalInfoActivity.this, "USERNAME"));
        }
        // The password row always shows a fixed mask of eight asterisks instead of any stored
        // value.
        psd.setText("********");
        if (UtilSharedPreference.getStringValue(this, "NICKNAME") != null) {
            nickName.setText(UtilSharedPreference.getStringValue(PersonalInfoActivity.this, "NICKNAME"));
        }
        // A stored HEAD value may be a server URL or a local file path saved by updateHead. Glide
        // shows head_default while loading and again if loading fails, and dontAnimate turns off
        // the transition effect.
        if (UtilSharedPreference.getStringValue(this, "HEAD") != null) {
            Glide.with(context).load(UtilSharedPreference.getStringValue(PersonalInfoActivity.this, "HEAD")).placeholder(R.drawable.head_default).error(R.drawable.head_default).dontAnimate().into(iv_avatar);
        } else {
            // With no HEAD stored, the bundled default avatar is shown directly.
            Glide.with(context).load(R.drawable.head_default).into(iv_avatar);
        }
    }

    private void initListener() {
        // Only these five rows and the title get listeners; accountLayout is bound but never given
        // a click listener.
        tl_info.setMiddleText(R.string.user_information);
        tl_info.setOnLeftViewClickListener(this);
        exit.setOnClickListener(this);
        tv_delete_data.setOnClickListener(this);
        avatarLayout.setOnClickListener(this);
        nickNameLayout.setOnClickListener(this);
        passwdLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One handler serves every registered row, dispatching on the clicked view's id.
        switch (v.getId()) {
            //修改头像
            case R.id.avatarLayout:
                showAvatarDialog();
                break;
            // 修改nickname
            case R.id.nickNameLayout:
                showEditNickNameDialog();
                break;
            //改密码
            case R.id.passwdLayout:
                // Changing the password is allowed only when ACCOUNT is null or empty. For
                // example, if ACCOUNT holds any non-empty text, the not_support toast appears and
                // the dialog does not open.
                if (UtilSharedPreference.getStringValue(context, "ACCOUNT") != null && !UtilSharedPreference.getStringValue(context, "ACCOUNT").isEmpty()) {
                    ToastUtil.customToastView(context, getResources().getString(R.string.not_support));
                } else {
                    showEditPsdDialog();
                }
                break;
            //清除数据
            case R.id.tv_delete_data:
                // Deleting data follows the same ACCOUNT rule as the password change.
                if (UtilSharedPreference.getStringValue(context, "ACCOUNT") != null && !UtilSharedPreference.getStringValue(context, "ACCOUNT").isEmpty()) {
                    ToastUtil.customToastView(context, getResources().getString(R.string.not_support));
                } else {
                    showDeleteDialog();
                }
                break;
            //退出登录
            case R.id.tv_exit:
                // USERUID is stored as an int and sent as text; an unset value, which reads back
                // as 0 here, is sent as "0".
                signOut(BaseUrl.sServerUrl + "/app/signOut", UtilSharedPreference.getStringValue(PersonalInfoActivity.this, "USERNAME"), String.valueOf(UtilSharedPreference.getIntValue(PersonalInfoActivity.this, "USERUID")));
                break;
            default:
                break;
        }
    }

    /**
     * 清除数据提示
     */
    private void showDeleteDialog() {
        // Confirmation dialog. Only the confirm callback starts deleteData, and it dismisses the
        // dialog first so the loading dialog shown by deleteData is not stacked over it.
        Mydialog.getInstance().TitleContentDialog(context, context.getResources().getString(R.string.delete_title), context.getResources().getString(R.string.delete_content),
                context.getResources().getString(R.string.delete), 1, new TiJiaoLintener() {
                    @Override
                    public void sure(Dialog dialog) {
                        dialog.dismiss();
                        deleteData(BaseUrl.sServerUrl + "/version_1/app/deleteUser", String.valueOf(UtilSharedPreference.getIntValue(PersonalInfoActivity.this, "USERUID")));
                    }

                    @Override
                    public void cancel(Dialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * 选择相机或者相册
     */
    private void showAvatarDialog() {
        // The listener refers to the dialog field rather than a local variable. That works because
        // the field has been assigned by the time a button can be tapped.
        if (dialog == null) {
            dialog = Mydialog.getInstance().ChoiceAvatorDialog(context, new CommentLintener() {
                @Override
                public void xiangji() {
                    // The camera route goes through the permission check; the gallery route below
                    // needs no runtime permission here.
                    requestCameraPermission();
                    dialog.dismiss();
                }

                @Override
                public void xiangce() {
                    showPhotoAlbum();
                    dialog.dismiss();
                }
            });
        }
        dialog.show();
    }

    private void requestCameraPermission() {
        // If CAMERA is already granted the camera opens at once. Otherwise the answer arrives
        // asynchronously in onRequestPermissionsResult with code 11.
        if (PermissionUtils.hasSelfPermissions(this, Manifest.permission.CAMERA)) {
            //权限已经有了
            showCamera();
        } else {
            PermissionUtils.requestPermissions(this, REQUEST_PERMISSION_CAMERA, Manifest.permission.CAMERA);
        }
    }

    private void showCamera() {
        findCamera(CAMERA_REQUEST_CODE);
    }

    private void showPhotoAlbum() {
        findImages(ALBUM_REQUEST_CODE);
    }

    /**
     * 相机
     *
     * @param i 请求码
     */
    public void findCamera(int i) {
        //应用程序可读可写
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // cameraPath comes from this first createImageFile call, and it is the path that
            // onActivityResult later decodes.
            try {
                File file = createImageFile();
                cameraPath = file.getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Implicit intent for the system camera. With EXTRA_OUTPUT set, the camera writes the
            // full image to the given Uri instead of returning a thumbnail.
            Intent intent = new Intent();
            //内置相机action:android.media.action.IMAGE_CAPTURE
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            // On API 24 and above, the Uri handed to the camera is built from the cameraPath
            // file through FileProvider. The authority is the package name plus
            // ".fileprovider" and must match the provider the app declares.
            //设置文件存储路径
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(this,
                            getPackageName() + ".fileprovider", new File(cameraPath))
                    : Uri.fromFile(new File(cameraPath)));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            //设置请求码
            startActivityForResult(intent, i);

        } else {
            // With no mounted external storage, only a toast is shown and no capture is started.
            ToastUtil.showShort(PersonalInfoActivity.this, context.getResources().getString(R.string.NoCard));
        }
    }

    /**
     * 手机相机路径
     */
    private File createImageFile() throws IOException {
        // Names the file JPEG_ followed by the current time to the second, in the yyyyMMdd_HHmmss
        // pattern, so two calls within the same second yield the same name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = String.format("JPEG_%s.jpg", timeStamp);
        // 创建属于自己的图片文件夹
        File externalStorageDir = new File(Environment.getExternalStorageDirectory() + "/SIMCAM/FACE/");
        if (!externalStorageDir.exists()) {
            externalStorageDir.mkdirs();
        }
        File image = new File(externalStorageDir, imageFileName);
        // Returns null when the storage holding the file is not mounted, even though the directory
        // step above has already run; an IOException is declared but never thrown here.
        if (!Environment.MEDIA_MOUNTED.equals(EnvironmentCompat.getStorageState(image))) {
            return null;
        }
        return image;
    }

    /**
     * 相册
     *
     * @param i 请求码
     */
    public void findImages(int i) {
        Intent intent = new Intent("android.intent.action.PICK", null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, i);
    }

    /**
     * Gallery path: decodes the file with CameraTools.getimage, rotates it by the stored
     * orientation when that is positive, and encodes the result into tupian for the upload.
     */
    private void xiangce(String path) {
        Bitmap bitmap = CameraTools.getimage(path);
        int degree = CameraTools.readPictureDegree(path);
        // A degree of 0 means no rotation; a value such as 90 makes rotateBitmap turn the bitmap
        // by that many degrees before encoding.
        if (degree > 0) {
            bitmap = CameraTools.rotateBitmap(bitmap, degree);
        }
        tupian = Tools.bitmaptoString(bitmap);
    }

    /**
     * Same decode, rotate and encode steps as xiangce, applied to the camera file at cameraPath.
     */
    private void paiZhao(String path) {
        Bitmap bitmap = CameraTools.getimage(path);
        int degree = CameraTools.readPictureDegree(path);
        if (degree > 0) {
            bitmap = CameraTools.rotateBitmap(bitmap, degree);
        }

        tupian = Tools.bitmaptoString(bitmap);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled camera or gallery returns leaves the avatar
        // and tupian unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CAMERA_REQUEST_CODE://相机

                    // The image is read from cameraPath, the file handed to the camera, not from
                    // data. tupian must be set here before updateHead reads it as the upload body.
                    paiZhao(cameraPath);
                    // The last argument tells updateHead which stored path to display on success.
                    // String.valueOf turns a missing LOGINNAMEKEY into the text "null" rather than
                    // a null parameter.
                    updateHead(BaseUrl.getUrl("/version_1/app/settingHeadPortrait"), tupian,
                            String.valueOf(UtilSharedPreference.getStringValue(context, "LOGINNAMEKEY")),
                            String.valueOf(UtilSharedPreference.getIntValue(context, "USERUID")),
                            "camera");
                    break;
                case ALBUM_REQUEST_CODE://相册
                    //修改头像
                    absolutePath = CameraTools.getPhotoPathFromContentUri(PersonalInfoActivity.this, data.getData());
                    xiangce(absolutePath);
                    updateHead(BaseUrl.getUrl("/version_1/app/settingHeadPortrait"), tupian,
                            String.valueOf(UtilSharedPreference.getStringValue(context, "LOGINNAMEKEY")),
                            String.valueOf(UtilSharedPreference.getIntValue(context, "USERUID")),
                            "file");
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Grant opens the camera. A denial that can still be explained shows a rationale dialog. A
        // denial with "do not ask again" shows a dialog pointing to system settings. Both dialog
        // listeners do nothing.
        if (requestCode == REQUEST_PERMISSION_CAMERA) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                //权限被授予，显示相机
                showCamera();
            } else if (PermissionUtils.shouldShowPermissionRationale(this, permissions)) {
                //用户曾拒绝权限，向用户解释为什么需要该权限
                PermissionUtils.showRationaleDialog(this,
                        REQUEST_PERMISSION_CAMERA, (dialog, which) -> {

                        }, getString(R.string.permission_camera),
                        getString(R.string.permission_storage), permissions);
            } else {
                /**
                 * 当用户检查Do not ask again后，返回的rationale为false,通知用户自行去权限页面手动设置
                 */
                PermissionUtils.showNeverAskRationaleDialog(this, false,
                        (dialog, which) -> {

                        }, getString(R.string.permission_camera),
                        getString(R.string.permission_storage));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back only finishes this activity; unfinished network callbacks are not cancelled.
        finish();
    }

    @Override
    public void onLeftViewClick(View view) {
        // The title bar's left view behaves exactly like the system back action.
        onBackPressed();
    }

    /**
     * 修改昵称
     */
    private void showEditNickNameDialog() {
        // A new dialog is built on every tap, so the text field always starts from the latest
        // stored nickname.
        mNickName = UtilSharedPreference.getStringValue(PersonalInfoActivity.this, "NICKNAME");
        View view = LayoutInflater.from(PersonalInfoActivity.this).inflate(R.layout.update_nickname_dialog_layout, null);
        Dialog nickNameDialog = new Dialog(context, R.style.no_title);
        nickNameDialog.setContentView(view);
        nickNameDialog.setCanceledOnTouchOutside(false);
        Window window = nickNameDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // Dialog width is 85% of the screen width, truncated to int; on a 1080 px wide screen that
        // is (int)(918.0) = 918 px.
        params.width = (int) (Tools.getScreenWidth(context) * 0.85);//设置dialog宽度
        window.setAttributes(params);
        final ClearEditText editText = view.findViewById(R.id.clear_edit_text_contact);
        TextView cancel = view.findViewById(R.id.btn_cancel);
        TextView confirm = view.findViewById(R.id.btn_confirm);

        // The prefill, cursor-at-end and TextInputFilter(10, ...) are applied only when a nickname
        // is already stored; with none, the field starts empty and gets no filter from this code.
        if (!TextUtils.isEmpty(mNickName)) {
            editText.setText(mNickName);
            editText.setSelection(mNickName.length());
            editText.setFilters(new InputFilter[]{new TextInputFilter(10, PersonalInfoActivity.this)});
        }

        cancel.setOnClickListener((View.OnClickListener) v -> nickNameDialog.dismiss());
        // Empty input shows a toast and keeps the dialog open. Otherwise updateNick is called and
        // the dialog closes at once, without waiting for the server reply.
        confirm.setOnClickListener((View.OnClickListener) v -> {
            String content = editText.getText().toString();
            if (TextUtils.isEmpty(content)) {
                ToastUtil.showShort(PersonalInfoActivity.this, R.string.enter_nickname);
                return;
            }
            updateNick(BaseUrl.getUrl("/version_1/app/settingNickname"), content,
                    String.valueOf(UtilSharedPreference.getIntValue(PersonalInfoActivity.this, "USERUID")));
            //关闭dialog
            nickNameDialog.dismiss();
        });

        //弹软键盘
        nickNameDialog.setOnShowListener(dialog -> {
            // Runs when the dialog appears, so the edit text is attached to a window and the soft
            // keyboard can be asked to show for it.
            InputMethodManager inputManager = (InputMethodManager) PersonalInfoActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        nickNameDialog.show();
    }

    /**
     * 修改密码
     */
    private void showEditPsdDialog() {
        // Built fresh on each tap, with the same centred, 85%-width layout as the nickname dialog.
        View view = LayoutInflater.from(PersonalInfoActivity.this).inflate(R.layout.update_psd_dialog_layout, null);
        Dialog psdDialog = new Dialog(context, R.style.no_title);
        psdDialog.setContentView(view);
        psdDialog.setCanceledOnTouchOutside(false);
        Window window = psdDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        params.width = (int) (Tools.getScreenWidth(context) * 0.85);//设置dialog宽度
        window.setAttributes(params);
        final ClearEditText editText_old = view.findViewById(R.id.clear_edit_old_psd);
        final ClearEditText editText_new = view.findViewById(R.id.clear_edit_new_psd);
        final ClearEditText editText_new_again = view.findViewById(R.id.clear_edit_new_psd_again);
        TextView cancel = view.findViewById(R.id.btn_cancel);
        TextView confirm = view.findViewById(R.id.btn_confirm);

        cancel.setOnClickListener((View.OnClickListener) v -> psdDialog.dismiss());
        confirm.setOnClickListener((View.OnClickListener) v -> {
            String oldPsd = editText_old.getText().toString();
            String newPsd = editText_new.getText().toString();
            String newPsdAgain = editText_new_again.getText().toString();

            // Fields are checked in order (old, new, repeat), and the first empty one produces its
            // own toast and stops the submission.
            if (TextUtils.isEmpty(oldPsd)) {
                ToastUtil.showShort(PersonalInfoActivity.this, R.string.enter_old_psd);
                return;
            }

            if (TextUtils.isEmpty(newPsd)) {
                ToastUtil.showShort(PersonalInfoActivity.this, R.string.enter_new_psd);
                return;
            }

            if (TextUtils.isEmpty(newPsdAgain)) {
                ToastUtil.showShort(PersonalInfoActivity.this, R.string.enter_new_psd_again);
                return;
            }

            // By this point both new fields are non-empty, so only equality decides. For example,
            // "abc12" against "abc13" shows passwords_do_not_match and sends nothing.
            if (!TextUtils.isEmpty(newPsd) && !TextUtils.isEmpty(newPsdAgain) && !newPsd.equals(newPsdAgain)) {
                ToastUtil.showShort(PersonalInfoActivity.this, getResources().getString(R.string.passwords_do_not_match));
                return;
            }

            // The old and new passwords are posted as typed; the dialog closes right after the
            // request is started.
            updatePsd(BaseUrl.getUrl("/version_1/app/updateUserPwd"), oldPsd, newPsd,
                    String.valueOf(UtilSharedPreference.getIntValue(PersonalInfoActivity.this, "USERUID")));
            //关闭dialog
            psdDialog.dismiss();
        });

        //弹软键盘
        psdDialog.setOnShowListener(dialog -> {
            InputMethodManager inputManager = (InputMethodManager) PersonalInfoActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.showSoftInput(editText_old, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        psdDialog.show();
    }

    /**
     * @param url      接口
     * @param username 手机号
     * @param userId   用户id
     */
    private void signOut(String url, String username, String userId) {
        // Shows the loading dialog before posting, with the phone number and uId taken from
        // preferences.
        showDialog();
        Map<String, String> params = new HashMap<>();
        params.put("phone", username);
        params.put("uId", userId);
        OkHttp3Utils.getInstance().doPost(url, params, new GsonObjectCallback<BaseBean>() {
            @Override
            public void onUi(BaseBean session) {
                // A null parsed response ends the callback with no toast.
                if (session == null) {
                    dismissDialog();
                    return;
                }

                // A non-null error code is treated as an invalid session: toast, USERUID reset to
                // 0, login screen opened, this screen finished.
                if (session.getErrorCode() != null) {
                    ToastUtil.customToastView(context, getResources().getString(R.string.Log_in_again));
                    UtilSharedPreference.saveInt(context, "USERUID", 0);
                    JumpActivityManager.getInstance().jumLoginActivity(context);
                    ScreenSwitch.finish(PersonalInfoActivity.this);
                    return;
                }

                // On success the login screen is started, the cached profile keys and USERUID are
                // cleared, and ActivityManager.exit runs after the dialog is dismissed. USERNAME
                // is kept, so it can still be read after signing out.
                if (session.getIs_success() == 1) {
                    JumpActivityManager.getInstance().jumLoginActivity(context);
                    UtilSharedPreference.cleanString(context, "HEAD");
                    UtilSharedPreference.cleanString(context, "NICKNAME");
                    UtilSharedPreference.cleanString(context, "ACCOUNT");
                    UtilSharedPreference.saveInt(context, "USERUID", 0);
                    dismissDialog();
                    ActivityManager.getInstance().exit();

                } else {
                    // The server's own message is shown for any other result, and the user stays
                    // on this screen.
                    ToastUtil.customToastView(context, session.getMessage());
                    dismissDialog();
                }
            }

            @Override
            public void onFailed(Call call, IOException e) {
                // NetWorkSpeedUtils.isConnected decides between the no-network text and the
                // generic request-failure text.
                if (!NetWorkSpeedUtils.isConnected()) {
                    ToastUtil.customToastView(PersonalInfoActivity.this, getResources().getString(R.string.no_net));
                } else {
                    ToastUtil.customToastView(PersonalInfoActivity.this, getResources().getString(R.string.failed_to_request_data));
                }
                dismissDialog();
            }
        });
    }

    /**
     * photoSource chooses which local path is displayed after success: "camera" uses cameraPath and
     * anything else uses absolutePath. imagebase is the encoded image from tupian.
     */
    private void updateHead(String url, String imagebase, String loginName, String userId, String photoSource) {
        showDialog();
        Map<String, String> params = new HashMap<>();
        params.put("imageBase", imagebase);
        params.put("loginName", loginName);
        params.put("userId", userId);
        OkHttp3Utils.getInstance().doPost(url, params, new GsonObjectCallback<BaseBean>() {
            @Override
            public void onUi(BaseBean session) {
                // The loading dialog is dismissed before any branch, so every reply, including a
                // null one, closes it.
                dismissDialog();
                if (session == null)
                    return;

                if (session.getErrorCode() != null) {
                    ToastUtil.customToastView(context, getResources().getString(R.string.Log_in_again));
                    UtilSharedPreference.saveInt(context, "USERUID", 0);
                    JumpActivityManager.getInstance().jumLoginActivity(context);
                    ScreenSwitch.finish(PersonalInfoActivity.this);
                    return;
                }

                if (session.getIs_success() == 1) {
                    ToastUtil.customToastView(context, getResources().getString(R.string.update_successful));
                    // HeadRefreshMessageEvent lets other EventBus subscribers reload the avatar.
                    // The local file is then shown and saved as HEAD, so initView loads that path
                    // next time instead of a remote image.
                    EventBus.getDefault().post(new HeadRefreshMessageEvent());
                    if (photoSource.equals("camera")) {
                        Glide.with(context).load(cameraPath).dontAnimate().into(iv_avatar);
                        UtilSharedPreference.saveString(PersonalInfoActivity.this, "HEAD", cameraPath);
                    } else {
                        Glide.with(context).load(absolutePath).dontAnimate().into(iv_avatar);
                        UtilSharedPreference.saveString(PersonalInfoActivity.this, "HEAD", absolutePath);
                    }
                } else {
                    ToastUtil.customToastView(context, session.getMessage());
                }
            }

            @Override
            public void onFailed(Call call, IOException e) {
                if (!NetWorkSpeedUtils.isConnected()) {
                    ToastUtil.customToastView(PersonalInfoActivity.this, getResources().getString(R.string.no_net));
                } else {
                    ToastUtil.customToastView(PersonalInfoActivity.this, getResources().getString(R.string.failed_to_request_data));
                }
                dismissDialog();
            }
        });
    }

    /**
     * Posts the new nickname. Only a successful reply updates the visible row and the stored
     * NICKNAME; other replies leave both as they were.
     */
    private void updateNick(String url, String newName, String userId) {
        showDialog();
        Map<String, String> params = new HashMap<>();
        params.put("nickname", newName);
        params.put("userId", userId);
        OkHttp3Utils.getInstance().doPost(url, params, new GsonObjectCallback<BaseBean>() {
            @Override
            public void onUi(BaseBean session) {
                dismissDialog();
                if (session == null)
                    return;
                if (session.getErrorCode() != null) {
                    ToastUtil.customToastView(context, getResources().getString(R.string.Log_in_again));
                    UtilSharedPreference.saveInt(context, "USERUID", 0);
                    JumpActivityManager.getInstance().jumLoginActivity(context);
                    ScreenSwitch.finish(PersonalInfoActivity.this);
                    return;
                }

                if (session.getIs_success() == 1) {
                    ToastUtil.customToastView(context, getResources().getString(R.string.update_successful));
                    // The text view and the stored value change together, so reopening the dialog
                    // prefills the name the server accepted.
                    nickName.setText(newName);
                    UtilSharedPreference.saveString(PersonalInfoActivity.this, "NICKNAME", newName);
                } else {
                    ToastUtil.customToastView(context, session.getMessage());
                }
            }

            @Override
            public void onFailed(Call call, IOException e) {
                if (!NetWorkSpeedUtils.isConnected()) {
                    ToastUtil.customToastView(PersonalInfoActivity.this, getResources().getString(R.string.no_net));
                } else {
                    ToastUtil.customToastView(PersonalInfoActivity.this, getResources().getString(R.string.failed_to_request_data));
                }
                dismissDialog();
            }
        });
    }

    /**
     * 修改登录密码
     */
    private void updatePsd(String url, String beforePwd, String newPwd, String userId) {
        showDialog();
        Map<String, String> params = new HashMap<>();
        params.put("beforePwd", beforePwd);
        params.put("newPwd", newPwd);
        params.put("userId", userId);
        OkHttp3Utils.getInstance().doPost(url, params, new GsonObjectCallback<BaseBean>() {
            @Override
            public void onUi(BaseBean session) {
                dismissDialog();
                if (session == null)
                    return;
                if (session.getErrorCode() != null) {
                    ToastUtil.customToastView(context, getResources().getString(R.string.Log_in_again));
                    UtilSharedPreference.saveInt(context, "USERUID", 0);
                    JumpActivityManager.getInstance().jumLoginActivity(context);
                    ScreenSwitch.finish(PersonalInfoActivity.this);
                    return;
                }
                if (session.getIs_success() == 1) {
                    ToastUtil.customToastView(context, getResources().getString(R.string.update_successful));
                } else {
                    ToastUtil.customToastView(context, session.getMessage());
                }
            }

            @Override
            public void onFailed(Call call, IOException e) {
                if (!NetWorkSpeedUtils.isConnected()) {
                    ToastUtil.customToastView(PersonalInfoActivity.this, getResources().getString(R.string.no_net));
                } else {
                    ToastUtil.customToastView(PersonalInfoActivity.this, getResources().getString(R.string.failed_to_request_data));
                }
                dismissDialog();
            }
        });
    }

    /**
     * Posts only the user id. Success leads to the login screen and clears the cached keys.
     */
    private void deleteData(String url, String userId) {
        showDialog();
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        OkHttp3Utils.getInstance().doPost(url, params, new GsonObjectCallback<BaseBean>() {
            @Override
            public void onUi(BaseBean session) {
                dismissDialog();
                if (session == null)
                    return;

                if (session.getErrorCode() != null) {
                    ToastUtil.customToastView(context, getResources().getString(R.string.Log_in_again));
                    UtilSharedPreference.saveInt(context, "USERUID", 0);
                    JumpActivityManager.getInstance().jumLoginActivity(context);
                    ScreenSwitch.finish(PersonalInfoActivity.this);
                    return;
                }

                // Besides the keys signOut clears, this also removes USERNAME and whatever
                // LanModeSafetyVerifyUtils.clearAllInfo holds. It finishes only this screen rather
                // than calling ActivityManager.exit, and it leaves USERUID as stored.
                if (session.getIs_success() == 1) {
                    JumpActivityManager.getInstance().jumLoginActivity(context);
                    UtilSharedPreference.cleanString(context, "HEAD");
                    UtilSharedPreference.cleanString(context, "NICKNAME");
                    UtilSharedPreference.cleanString(context, "ACCOUNT");
                    UtilSharedPreference.cleanString(context, "USERNAME");
                    LanModeSafetyVerifyUtils.clearAllInfo(context);
                    ScreenSwitch.finish(PersonalInfoActivity.this);
                    ToastUtil.customToastView(context, session.getMessage());
                } else {
                    ToastUtil.customToastView(context, session.getMessage());
                }
            }

            @Override
            public void onFailed(Call call, IOException e) {
                if (!NetWorkSpeedUtils.isConnected()) {
                    ToastUtil.customToastView(PersonalInfoActivity.this, getResources().getString(R.string.no_net));
                } else {
                    ToastUtil.customToastView(PersonalInfoActivity.this, getResources().getString(R.string.failed_to_request_data));
                }
                dismissDialog();
            }
        });
    }

    /**
     * Creates the loading dialog on first use and reuses it, so overlapping requests share a
     * single dialog.
     */
    private void showDialog() {
        if (HaoshiDialog == null) {
            HaoshiDialog = Mydialog.getInstance().JuhuaDialog(context, getResources().getString(R.string.dialog_loading), getResources().getColor(R.color.text_black_lightblack));
        }
        HaoshiDialog.show();
    }

    /**
     * Null-tolerant, so a callback may call it whether or not the dialog was ever created.
     */
    private void dismissDialog() {
        if (HaoshiDialog != null) {
            HaoshiDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing before the window goes away avoids a leaked-window error. Setting the field
        // to null means a later showDialog would build a new dialog instead of reusing the old
        // one.
        if (HaoshiDialog != null) {
            HaoshiDialog.dismiss();
            HaoshiDialog = null;
        }
    }
}
