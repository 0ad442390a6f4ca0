/*
 * Collects a person's name, role and up to four face photos, then registers them with a camera
 * device and a server. Photos come from a capture screen, which returns paths plus feature values,
 * or from the gallery, where BitmapAsyncTask extracts features through getface and drops photos
 * that fail. On submit, the features go to the device over MQTT on a 5 s Timer; a FACE_REPLY
 * carrying the same fId, delivered through EventBus, lets the Handler compress the photos with
 * Luban and post them as Base64 to the add or modify endpoint. The fields imageList, nccm, fId and
 * deviceId are shared along that whole path.
 */
package com.garnevan.aicamera.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.donkingliang.imageselector.utils.ImageSelectorUtils;
import com.example.lei.testopencvjni.getface;
import com.garnevan.aicamera.R;
import com.garnevan.aicamera.adapter.AddpersonAdapter;
import com.garnevan.aicamera.base.BaseActivity;
import com.garnevan.aicamera.base.BaseUrl;
import com.garnevan.aicamera.bean.BaseBean;
import com.garnevan.aicamera.bean.RoleNameBean;
import com.garnevan.aicamera.eventBusEvent.FocusActivityRefreshDataMessageEvent;
import com.garnevan.aicamera.filter.TextInputFilter;
import com.garnevan.aicamera.mqtt.MqttHelper;
import com.garnevan.aicamera.net.OkHttp3Utils;
import com.garnevan.aicamera.utils.EditFilterUtils;
import com.garnevan.aicamera.utils.GsonObjectCallback;
import com.garnevan.aicamera.utils.JumpActivityManager;
import com.garnevan.aicamera.utils.LogUtils;
import com.garnevan.aicamera.utils.Mydialog;
import com.garnevan.aicamera.utils.PermissionUtils;
import com.garnevan.aicamera.utils.ScreenSwitch;
import com.garnevan.aicamera.utils.ToastUtil;
import com.garnevan.aicamera.utils.Tools;
import com.garnevan.aicamera.utils.UtilSharedPreference;
import com.garnevan.aicamera.view.SpinerPopWindow;
import com.garnevan.aicamera.view.TitleLayout;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * @desc 添加人脸
 */
public class AddPersonActivity extends BaseActivity implements TitleLayout.OnLeftViewClickListener {

    /**
     * Name of the subfolder under the FACE folder that Luban writes compressed copies into;
     * getCompressedImageCacheDir builds the full path from it.
     */
    private static final String COMPRESSED_PICTURE_PATH = "cache";
    public static final String DIR_FACE_TRACKING = "FaceTracking";
    public static final String DIR_MODELS = "/FaceTracking/models";
    /**
     * The what codes below are only posted to mMyHandler, so the work they start runs on the main
     * thread.
     */
    private static final int HANDLER_CODE = 291;//提取特征值
    private static final int REQUESTCODE = 2;//从相机
    private static final int REQUEST_CODE = 17;//从相册
    private static final int HANDLER_CODE_DEVICE_NO_RESPONSE = 292;
    private static final int HANDLER_CODE_DEVICE_SUCCESS = 293;
    private static final int REQUEST_PERMISSION_CAMERA = 11;
    private GridView gridView;
    private TitleLayout mTl;
    private ImageView choseVedio;
    private ImageView choseCamera;
    private TextView iv_sub;
    private AddpersonAdapter adapter;
    private File rootFolder = null;
    String sdcardPath = "";
    /**
     * Feature vector from the latest getSqueezeNcnn call; doInBackground reads it right after each
     * call, so the two must stay in that order.
     */
    private float[] ncnn = null;
    private ArrayList<String> imageList = new ArrayList<>();
    /**
     * Feature values of all accepted photos as strings, flattened one image after another; it is
     * sent to the device as is, and a size of zero means no new photos were added.
     */
    private ArrayList<String> nccm = new ArrayList<String>();
    /**
     * 0 opens the screen to edit an existing person, 1 to add a new one; it picks the infoList
     * layout in getData and the submit and upload path.
     */
    private int index = 0;
    /**
     * With index 0 the entries are name, comma-joined image paths, fId, deviceId, roleId and
     * roleName; with index 1 only entry 0 is read, as deviceId.
     */
    private ArrayList<String> infoList;
    private EditText input_name;
    private TextView input_jiaose;
    private LinearLayout llRole;
    private TextView input_roleId;
    private ImageView iv_jiantou;
    private SpinerPopWindow spinerPopWindow;
    private static final String FACE_PATH = "/FACE/";
    private int width;
    /**
     * titleMsg and roleId are parallel lists filled by PersonList in the same order, so a spinner
     * position picks both the shown name and the id that is sent.
     */
    private List<String> titleMsg = new ArrayList<>();
    private List<String> roleId = new ArrayList<>();
    /**
     * Keeps its last value between calls, because image2base64 only overwrites it for one to four
     * paths.
     */
    private String imageBase64 = "";
    private String deviceId;
    private Timer mTimer;
    /**
     * Ticks sent by the Timer task; the third unanswered tick leads to the failure message.
     */
    private int mSendMqttCount;
    /**
     * Set on the main thread by messageEventBus and read on the Timer thread in
     * sendMqttInstructionToDevice.
     */
    private volatile boolean mDeviceReturnSuccess;
    private String fId;
    private String roleId1;
    private String roleName;
    private int mSelectedImageNum;//选择的照片数量
    private int mExtractionFailedImageNum;//特征提取失败的图片数量

    /**
     * Loading dialog that showDialog replaces each time; while it shows, dispatchKeyEvent swallows
     * the back key.
     */
    private Dialog pDialog = null;

    @SuppressLint("HandlerLeak")
    private Handler mMyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_CODE:
                    // Started after a gallery pick; the task fills nccm and prunes imageList.
                    new BitmapAsyncTask().execute();
                    break;
                case HANDLER_CODE_DEVICE_NO_RESPONSE:
                    //设备无响应
                    if (pDialog != null) {
                        pDialog.dismiss();
                    }
                    ToastUtil.customToastView(AddPersonActivity.this
                            , getString(R.string.add_person_upload_failed));
                    break;
                case HANDLER_CODE_DEVICE_SUCCESS:
                    //设备接收成功
                    compressImage();
                    break;
            }
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //添加人脸界面
        setContentView(R.layout.activity_addperson);
        // Root of the copied model files, e.g. <external storage>/<app_name>; InitModelFiles and
        // initSqueezeNcnn both build on it.
        sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + getString(R.string.app_name);
        // Must come before initSqueezeNcnn, which loads the models from the folder this copies;
        // initView must come before getData, which fills the views.
        InitModelFiles();
        initSqueezeNcnn();
        initView();
        iv_jiantou.setImageResource(R.drawable.mdown_icon);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        getData();
    }

    /**
     * 导入模型文件
     */
    private void InitModelFiles() {
        // With no usable external storage nothing is copied and rootFolder stays null.
        if (Tools.isSDCardValid()) {
            // Copies the FaceTracking asset tree to sdcardPath/FaceTracking, which puts the models
            // at the DIR_MODELS path that initSqueezeNcnn reads.
            copyFilesFromAssets(this, DIR_FACE_TRACKING, sdcardPath
                    + File.separator + DIR_FACE_TRACKING);
            rootFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/" + getString(R.string.app_name) + FACE_PATH);
            if (!rootFolder.exists()) {
                try {
                    rootFolder.mkdirs();
                } catch (SecurityException se) {
                    se.getMessage();
                }
            }
        }
    }

    /**
     * 将资产文件复制到SD卡路径
     */
    public void copyFilesFromAssets(Context context, String oldPath, String newPath) {
        try {
            // Recurses through the asset tree: a name that lists children is taken as a folder and
            // walked, anything else is copied as a file.
            String[] fileNames = context.getAssets().list(oldPath);
            // An asset folder with no entries also lists zero names, so it takes the file branch;
            // opening it then throws an IOException, which the catch below prints.
            if (fileNames.length > 0) {//如果是目录
                File file = new File(newPath);
                // mkdirs returns false when the folder already exists, so this line is also logged
                // on every run after the first.
                if (!file.mkdirs()) {
                    Log.d("mkdir", "can't make folder");
                }
                for (String fileName : fileNames) {
                    // With an empty oldPath the child name is used alone, so no leading separator
                    // is added to the asset path.
                    if (oldPath.equals("")) {//资料根目录
                        copyFilesFromAssets(context, fileName, newPath + File.separator + fileName);
                    } else {
                        copyFilesFromAssets(context, oldPath + File.separator + fileName, newPath
                                + File.separator + fileName);
                    }

                }
            } else {//如果是文件
                // Files are streamed in 1024-byte chunks and overwrite whatever is already at
                // newPath.
                InputStream is = getAssets().open(oldPath);
                FileOutputStream fos = new FileOutputStream(new File(newPath));
                byte[] buffer = new byte[1024];
                int byteCount = 0;
                while ((byteCount = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, byteCount);
                }
                fos.flush();
                is.close();
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 人脸特征值初始化
     */
    private void initSqueezeNcnn() {
        // Loads the face models from the folder copied by InitModelFiles; getSqueezeNcnn depends
        // on this having run first.
        getface.Init(sdcardPath + DIR_MODELS);
    }

    /**
     * 人脸特征值获取
     */
    private boolean getSqueezeNcnn(Bitmap bmp) {
        // The vector is kept in ncnn for the caller; a result of all zeros is read as no face
        // found.
        ncnn = getface.DetectAndGetFeatures(bmp);//获取特征值
        boolean isExtractAction = false;//特征值不全为0时视为提取成功
        // Stops at the first nonzero value, e.g. [0, 0, 0.3] gives true and [0, 0, 0] gives false.
        for (int i = 0; i < ncnn.length; i++) {
            if (ncnn[i] != 0) {
                isExtractAction = true;
                break;
            }

        }
        return isExtractAction;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Results for other request codes are ignored here.
        if (requestCode == REQUEST_PERMISSION_CAMERA) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                jumpToRegistFaceActivity();
            } else {
                // If the user can still be asked again, a rationale dialog is shown; otherwise the
                // never-ask dialog is shown. Both click handlers do nothing.
                if (PermissionUtils.shouldShowPermissionRationale(this, permissions)) {
                    PermissionUtils.showRationaleDialog(
                            this,
                            REQUEST_PERMISSION_CAMERA,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            },
                            getString(R.string.permission_camera),
                            getString(R.string.permission_camera_desc),
                            permissions);
                } else {
                    PermissionUtils.showNeverAskRationaleDialog(
                            this,
                            false,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            },
                            getString(R.string.permission_camera),
                            getString(R.string.permission_camera_desc));
                }
            }
        }
    }

    /**
     * 获取人名信息
     */
    private void getData() {
        // The role request is asynchronous, so the spinner lists fill in later, once PersonList's
        // callback runs.
        titleMsg.clear();
        // The intent checks come after this request, so the role list is asked for even when the
        // screen then finishes for lack of extras.
        PersonList(BaseUrl.getUrl("/app/getAllRoleName"));
        imageList.clear();
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            finish();
            return;
        }
        infoList = extras.getStringArrayList("INFO");
        index = extras.getInt("INDEX");
        // Edit mode: imageList comes from the stored comma-joined paths, e.g. "a.jpg,b.jpg" gives
        // two grid cells.
        if (index == 0) {//修改信息界面
            input_name.setText("" + infoList.get(0));
            // Splitting yields at least one element, so an empty path string still gives one empty
            // cell.
            String[] split = infoList.get(1).split(",");
            fId = infoList.get(2).toString().trim();
            deviceId = infoList.get(3).toString().trim();
            roleId1 = infoList.get(4).toString().trim();
            roleName = infoList.get(5).toString().trim();
            input_jiaose.setText(roleName);
            input_roleId.setText(roleId1);
            for (int i = 0; i < split.length; i++) {
                LogUtils.i("imgPath=" + split[i]);
                imageList.add(split[i]);
            }
        } else if (index == 1) {//添加人脸界面：[0]是deviceId
            deviceId = infoList.get(0);
            // Four empty paths give the adapter four blank cells, matching the limit of four
            // photos.
            imageList.add("");
            imageList.add("");
            imageList.add("");
            imageList.add("");
            // In add mode fId comes from the device id; the MQTT message and the FACE_REPLY check
            // both use this value.
            fId = BaseUrl.getFld(deviceId);
        }
        // The adapter gets the current imageList; later lists reach it through refreshList.
        adapter = new AddpersonAdapter(context, imageList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                requestCameraPermission();
            }
        });//与initView中的点击逻辑保持一致
    }

    /**
     * 已有相机权限则去拍照，否则申请权限
     */
    private void requestCameraPermission() {
        // Tapping a grid cell, the camera button or a granted permission all end in
        // jumpToRegistFaceActivity.
        if (PermissionUtils.hasSelfPermissions(this, Manifest.permission.CAMERA)) {
            jumpToRegistFaceActivity();
        } else {
            PermissionUtils.requestPermissions(this, REQUEST_PERMISSION_CAMERA, Manifest.permission.CAMERA);
        }
    }

    private void jumpToRegistFaceActivity() {
        //进新建登记照界面去拍照
        Bundle bundle = new Bundle();
        // The capture screen gets the device id, and its result comes back under REQUESTCODE with
        // "photo" and "ncnn" extras.
        bundle.putString("DeviceId", deviceId);
        JumpActivityManager.getInstance().jumRegistFaceActivity(context, bundle, REQUESTCODE);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mTl = (TitleLayout) findViewById(R.id.tl_add_person);
        input_roleId = (TextView) findViewById(R.id.input_roleId);
        llRole = (LinearLayout) findViewById(R.id.ll_add_person_role);
        input_jiaose = (TextView) findViewById(R.id.input_jiaose);
        iv_jiantou = (ImageView) findViewById(R.id.iv_jiantou);
        input_name = (EditText) findViewById(R.id.input_name);
        input_name.setFilters(new InputFilter[]{new TextInputFilter(10, this)});
        gridView = (GridView) findViewById(R.id.gridView);
        iv_sub = (TextView) findViewById(R.id.iv_sub);
        choseVedio = (ImageView) findViewById(R.id.choseVedio);
        choseCamera = (ImageView) findViewById(R.id.choseCamera);
        mTl.setOnLeftViewClickListener(this);
        // The activity's own onClick handles these views, switching on the view id.
        iv_sub.setOnClickListener(this);
        choseVedio.setOnClickListener(this);
        choseCamera.setOnClickListener(this);
        llRole.setOnClickListener(this);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                requestCameraPermission();
            }
        });
        // Runs once after the first layout, so that the grid's first child has a measured width,
        // then removes itself.
        gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.
                OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                gridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int width = Tools.getScreenWidth(AddPersonActivity.this);
                int columnWidth = gridView.getChildAt(0).getWidth();
                // Centres the columns, e.g. width 1080, column width 240, 4 columns and spacing 20
                // give (1080 - 960 - 20) / 2 = 50 px on each side.
                int columnSpace = (width - columnWidth * gridView.getNumColumns()
                        - gridView.getHorizontalSpacing()) / 2;
                gridView.setPadding(columnSpace, 0, columnSpace, 0);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the Timer first so that no new Handler messages are posted after the activity is
        // gone.
        cancelSendMqttInstructionTimer();

        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
        // Drops pending messages so that a queued task start or compress step cannot run on a
        // destroyed activity.
        if (mMyHandler != null) {
            //移除所有还在队列中的消息，及runable
            mMyHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled results and results without data leave both lists unchanged.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == REQUESTCODE) {
                // The capture screen returns paths and ready features, so no extraction step is
                // needed; both lists are replaced outright.
                imageList = data.getStringArrayListExtra("photo");
                nccm = data.getStringArrayListExtra("ncnn");
                adapter.refreshList(imageList);
            }
            if (requestCode == REQUEST_CODE) {//从相册
                // Features from earlier photos are cleared, because the task below rebuilds nccm
                // for the new selection.
                nccm.clear();
                try {
                    imageList = data.getStringArrayListExtra("select_result");
                } catch (NullPointerException e) {
                    e.getStackTrace();
                }
                // Extraction is started through the Handler instead of being run here directly.
                mMyHandler.sendEmptyMessage(HANDLER_CODE);
            }
        }
    }

    @Override
    public void onLeftViewClick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {//回到之前的界面
        ScreenSwitch.finish(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_add_person_role://点击显示角色列表
                iv_jiantou.setImageResource(R.drawable.mup_icon);
                showSpinnerPopupWindow();
                break;
            case R.id.iv_sub://提交
                //修改信息
                if (index == 0) {
                    // Edit mode with no new photos only changes name and role, so the server call
                    // goes straight out with no MQTT step and an empty Base64 string.
                    if (nccm.size() <= 0) {//在没有重新添加照片时
                        if (!isEmpty()) {
                            ToastUtil.customToastView(context, context.getResources().getString(R.string.input_nickname));
                            return;
                        }
                        if (!isJiaose()) {
                            ToastUtil.customToastView(context, context.getResources().getString(R.string.select_a_role));
                            return;
                        }
                        if (EditFilterUtils.isSpecial(input_name.getText().toString().trim()) || EditFilterUtils.isEmoji(input_name.getText().toString().trim())) {
                            ToastUtil.customToastView(context, context.getResources().getString(R.string.special_char));
                            return;
                        }
                        // After the checks above both conditions already hold, so the else toast
                        // is not reached from here.
                        if (isEmpty() && isJiaose()) {
                            showDialog();
                            // The empty imageBase64 argument makes modifySpeicalFace leave
                            // base64Codes out of the request.
                            modifySpeicalFace(BaseUrl.getUrl("/app/modifySpeicalFace"),
                                    deviceId,
                                    fId,
                                    input_name.getText().toString().trim(),
                                    input_roleId.getText().toString().trim(),
                                    "");
                        } else {
                            ToastUtil.customToastView(context, context.getResources().getString(R.string.input_nickname));
                            return;
                        }
                    } else {//在重新添加了照片时
                        // New photos in edit mode pass the same name checks and then go straight
                        // to the device handshake.
                        if (isEmpty() && isJiaose()) {
                            if (EditFilterUtils.isSpecial(input_name.getText().toString().trim()) || EditFilterUtils.isEmoji(input_name.getText().toString().trim())) {
                                ToastUtil.customToastView(context, context.getResources().getString(R.string.special_char));
                                return;
                            }
                            //MQTT消息发送
                            showDialog();
                            sendMqttInstructionToDevice();
                        } else {
                            ToastUtil.customToastView(context, context.getResources().getString(R.string.input_nickname));
                            return;
                        }
                    }
                } else {//添加页面
                    if (!isEmpty()) {
                        ToastUtil.customToastView(context, context.getResources().getString(R.string.input_nickname));
                        return;
                    }
                    if (!isJiaose()) {
                        ToastUtil.customToastView(context, context.getResources().getString(R.string.select_a_role));
                        return;
                    }
                    if (EditFilterUtils.isSpecial(input_name.getText().toString().trim()) || EditFilterUtils.isEmoji(input_name.getText().toString().trim())) {
                        ToastUtil.customToastView(context, context.getResources().getString(R.string.special_char));
                        return;
                    }

                    // Add mode needs features for at least one photo, since they are what the
                    // device receives.
                    if (nccm.size() <= 0) {
                        ToastUtil.customToastView(context, getString(R.string.please_take_at_least_one_photo_before_submitting));
                        return;
                    }
                    //MQTT消息发送
                    showDialog();
                    sendMqttInstructionToDevice();
                }
                break;
            case R.id.choseCamera://相机
                requestCameraPermission();
                break;
            case R.id.choseVedio://照片
                chosePhoto();
                break;
        }
    }

    /**
     * 显示自定义下拉列表
     */
    private void showSpinnerPopupWindow() {
        // The popup is built once on first use and then reused.
        if (spinerPopWindow == null) {
            initSpinnerPopupWindow();
        }
        spinerPopWindow.showAsDropDown(input_jiaose);
    }

    private void initSpinnerPopupWindow() {
        // Gets titleMsg itself, so roles that arrive before the first open appear in the list.
        spinerPopWindow = new SpinerPopWindow<>(context, titleMsg,
                itemClickListener, onClickListener);
        spinerPopWindow.setAnimationStyle(R.style.pop_animation);
        spinerPopWindow.setOnDismissListener(dismissListener);
        // Full screen width, measured in onCreate.
        spinerPopWindow.setWidth(width);
    }

    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            iv_jiantou.setImageResource(R.drawable.mdown_icon);
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The same position indexes titleMsg and roleId; the hidden input_roleId holds the id
            // sent to the server.
            input_jiaose.setText(titleMsg.get(position).toString().trim());
            input_roleId.setText(roleId.get(position).toString().trim());
            spinerPopWindow.dismiss();
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            spinerPopWindow.dismiss();
        }
    };


    /**
     * 选择照片
     */
    private void chosePhoto() {
        // The false argument and the limit of 4 match the four grid cells; the result arrives in
        // onActivityResult under REQUEST_CODE.
        ImageSelectorUtils.openPhoto(this, REQUEST_CODE, false, 4);//从相册选择，最多4张
    }


    /**
     * 压缩图片
     */
    private void compressImage() {
        String cachePath = getCompressedImageCacheDir();
        // A fresh list per run, so that the count checked in onSuccess only covers this run.
        mCompressedImagePaths = new ArrayList<>();
        Luban.with(this)
                .load(imageList)
                .setTargetDir(cachePath)
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        // Empty paths, such as blank placeholder cells, and GIFs are kept out of
                        // compression.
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
                        LogUtils.i("onSuccess: absolutePath=" + absolutePath);
                        // Luban reports each file on its own, so the paths are collected until the
                        // count matches.
                        mCompressedImagePaths.add(absolutePath);
                        // Upload waits until the number of compressed files equals
                        // imageList.size(), e.g. the third of three; files are then joined in the
                        // order they finished.
                        if (mCompressedImagePaths.size() == imageList.size()) {//全部压缩完成后上传数据到服务器
                            if (index == 0) {
                                //修改人脸
                                modifySpeicalFace(BaseUrl.getUrl("/app/modifySpeicalFace"),
                                        deviceId,
                                        fId,
                                        input_name.getText().toString().trim(),
                                        input_roleId.getText().toString().trim(),
                                        image2base64(mCompressedImagePaths).toString().trim());
                            } else {
                                //添加人脸
                                addPersonFace(BaseUrl.getUrl("/app/addSpecialFace"),
                                        deviceId,
                                        fId,
                                        input_name.getText().toString().trim(),
                                        input_roleId.getText().toString().trim(),
                                        image2base64(mCompressedImagePaths).toString().trim());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.i("onError: ......exception=" + e.toString());
                        if (pDialog != null) {
                            pDialog.dismiss();
                        }
                        ToastUtil.customToastView(AddPersonActivity.this
                                , getString(R.string.add_person_upload_failed));
                    }
                })
                .launch();
    }

    @NonNull
    private String getCompressedImageCacheDir() {
        // For example <external storage>/<app_name>/FACE/cache; FACE_PATH ends with a slash, so no
        // separator is needed before the subfolder.
        String cachePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + getString(R.string.app_name) + FACE_PATH + COMPRESSED_PICTURE_PATH;
        File file = new File(cachePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return cachePath;
    }

    /**
     * 姓名不为空时返回true
     */
    private boolean isEmpty() {
        return !TextUtils.isEmpty(input_name.getText().toString().trim());
    }

    private boolean isJiaose() {
        return !TextUtils.isEmpty(input_jiaose.getText().toString().trim());
    }

    private void PersonList(String url) {
        Map<String, String> map = new HashMap<>();
        // The request carries only this placeholder entry and no real parameters.
        map.put("", "");
        OkHttp3Utils.getInstance().doPost(url, map, new GsonObjectCallback<RoleNameBean>() {
            @Override
            public void onUi(RoleNameBean roleNameBean) {
                // A non-null error code is read as an expired login: the user is sent to log in
                // and this screen closes.
                if (roleNameBean.getErrorCode() != null) {
                    ToastUtil.customToastView(AddPersonActivity.this.context, AddPersonActivity.this.getResources().getString(R.string.Log_in_again));
                    JumpActivityManager.getInstance().jumLoginActivity(AddPersonActivity.this.context);
                    ScreenSwitch.finish(AddPersonActivity.this);
                } else {
                    // Role names and ids are appended side by side, keeping titleMsg and roleId
                    // aligned by position.
                    if (roleNameBean.getIs_success() == 1) {
                        for (int i = 0; i < roleNameBean.getRoleModels().size(); i++) {
                            titleMsg.add(roleNameBean.getRoleModels().get(i).getRoleName());
                            roleId.add(roleNameBean.getRoleModels().get(i).getRoleId() + "");
                        }
                    } else {
                        ToastUtil.customToastView(AddPersonActivity.this.context, roleNameBean.getMessage());
                    }
                }
            }

            @Override
            public void onFailed(Call call, IOException e) {
                ToastUtil.customToastView(AddPersonActivity.this, AddPersonActivity.this.getResources().getString(R.string.failed_to_request_data));
            }
        });
    }


    private void modifySpeicalFace(String url, String deviceId, String
            fId, String input_name, String input_roleId, String imageBase64) {
        Map<String, String> map = new HashMap<>();
        map.put("deviceId", deviceId);
        map.put("fId", fId);
        map.put("focusName", input_name);
        map.put("roleId", input_roleId);
        // base64Codes is only sent when there are new photos; otherwise the server gets name and
        // role only.
        if (!imageBase64.equals("")) {
            map.put("base64Codes", String.valueOf(imageBase64));
        }
        OkHttp3Utils.getInstance().doPost(url, map, new GsonObjectCallback<BaseBean>() {
            @Override
            public void onUi(BaseBean baseBean) {
                // pDialog is null here if the activity was destroyed before the response arrived.
                if (pDialog != null) {
                    pDialog.dismiss();
                }
                if (baseBean.getIs_success() == 1) {
                    if (baseBean.getErrorCode() != null) {
                        ToastUtil.customToastView(AddPersonActivity.this.context, AddPersonActivity.this.getResources().getString(R.string.Log_in_again));
                        // Clearing USERUID to 0 before going to login marks the user as logged
                        // out.
                        UtilSharedPreference.saveInt(AddPersonActivity.this, "USERUID", 0);
                        JumpActivityManager.getInstance().jumLoginActivity(AddPersonActivity.this.context);
                        ScreenSwitch.finish(AddPersonActivity.this);
                    } else {
                        //通知人脸关注界面刷新数据
                        EventBus.getDefault().postSticky(new FocusActivityRefreshDataMessageEvent(true));
                        //修改成功后，返回关注界面
                        ScreenSwitch.finish(AddPersonActivity.this);
                    }
                } else {
                    ToastUtil.customToastView(AddPersonActivity.this.context, baseBean.getMessage());
                }
            }

            @Override
            public void onFailed(Call call, IOException e) {
                if (pDialog != null) {
                    pDialog.dismiss();
                }
                ToastUtil.customToastView(AddPersonActivity.this, getResources().getString(R.string.add_person_to_server_failed));
            }
        });
    }

    private void addPersonFace(String url, String deviceId, String
            fId, String input_name, String input_roleId, String imageBase64) {
        Map<String, String> map = new HashMap<>();
        map.put("deviceId", deviceId);
        map.put("fId", fId);
        map.put("focusName", input_name);
        map.put("roleId", input_roleId);
        // Unlike the modify call, base64Codes is always sent here.
        map.put("base64Codes", imageBase64);
        OkHttp3Utils.getInstance().doPost(url, map, new GsonObjectCallback<BaseBean>() {
            @Override
            public void onUi(BaseBean baseBean) {
                if (pDialog != null) {
                    pDialog.dismiss();
                }
                if (baseBean.getIs_success() == 1) {
                    if (baseBean.getErrorCode() != null) {
                        ToastUtil.customToastView(AddPersonActivity.this.context, AddPersonActivity.this.getResources().getString(R.string.Log_in_again));
                        UtilSharedPreference.saveInt(AddPersonActivity.this, "USERUID", 0);
                        JumpActivityManager.getInstance().jumLoginActivity(AddPersonActivity.this.context);
                        ScreenSwitch.finish(AddPersonActivity.this);
                    } else {
                        ToastUtil.customToastView(AddPersonActivity.this.context, AddPersonActivity.this.getResources().getString(R.string.added_successfully));
                        //通知人脸关注界面刷新数据
                        EventBus.getDefault().postSticky(new FocusActivityRefreshDataMessageEvent(true));
                        ScreenSwitch.finish(AddPersonActivity.this);
                        // Runs after the finish call and clears the local FACE folder, which also
                        // holds the compressed cache.
                        Tools.deleteFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.app_name) + FACE_PATH), false);//添加人脸完毕后，删除缓存目录中所有文件
                    }
                } else {
                    ToastUtil.customToastView(AddPersonActivity.this.context, baseBean.getMessage());
                }
            }

            @Override
            public void onFailed(Call call, IOException e) {
                if (pDialog != null) {
                    pDialog.dismiss();
                }
                ToastUtil.customToastView(AddPersonActivity.this, getResources().getString(R.string.add_person_to_server_failed));
            }
        });
    }

    private String image2base64(List<String> photoPath) {
        // Sizes one to four are joined with commas, e.g. three paths give "A,B,C"; any other size
        // returns the previous imageBase64 unchanged.
        if (photoPath.size() == 1) {
            imageBase64 = Tools.imageToBase64(photoPath.get(0));
        } else if (photoPath.size() == 2) {
            imageBase64 = Tools.imageToBase64(photoPath.get(0)) + "," + Tools.imageToBase64(photoPath.get(1));
        } else if (photoPath.size() == 3) {
            imageBase64 = Tools.imageToBase64(photoPath.get(0)) + "," + Tools.imageToBase64
                    (photoPath.get(1)) + "," + Tools.imageToBase64(photoPath.get(2));
        } else if (photoPath.size() == 4) {
            imageBase64 = Tools.imageToBase64(photoPath.get(0)) + "," + Tools.imageToBase64
                    (photoPath.get(1)) + "," + Tools.imageToBase64(photoPath.get(2)) + "," +
                    Tools.imageToBase64(photoPath.get(3));
        }
        // Calling toString on a String gives the same string back, so the result is just the
        // trimmed text.
        return imageBase64.trim().toString();
    }

    private void showDialog() {
        // Because of this reset, a new dialog is always built, and setCancelable(false) stops it
        // from being closed by touch.
        pDialog = null;
        if (pDialog == null) {
            pDialog = Mydialog.getInstance().JuhuaDialog(context,
                    getResources().getString(R.string.dialog_loading),
                    getResources().getColor(R.color.text_black_lightblack));
            pDialog.setCancelable(false);
        }
        pDialog.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering also delivers the last sticky MqttMessage at once, so a reply posted while
        // the screen was stopped is still seen.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with onStart, so replies are only handled while the screen is visible.
        EventBus.getDefault().unregister(this);
    }

    //订阅方法,当接收到事件的时候，会调用该方法
    @Subscribe(sticky = true,  threadMode = ThreadMode.MAIN )
    public void messageEventBus(MqttMessage message) {
        // Only FACE_REPLY messages count; anything else is logged and then removed.
        String msg = message.toString();
        LogUtils.i("msg=" + msg);
        try {
            if(msg.contains("FACE_REPLY")) {
                // Takes the text after the first colon, drops its last two characters and its
                // first one, e.g. "abc"} becomes abc, and compares that with fId.
                String[] split = msg.split(":");
                StringBuilder sb = new StringBuilder(split[1]);
                sb.deleteCharAt(sb.length()-1);
                sb.deleteCharAt(sb.length()-1);
                sb.deleteCharAt(0);
                LogUtils.i("fId=" + fId);
                LogUtils.i("faceId=" + sb.toString());
                // A match sets the flag that the next Timer tick checks; a failed parse, such as a
                // message with no colon, is caught and logged.
                if(fId.equals(sb.toString()) ) {
                    mDeviceReturnSuccess = true;
                }
            }
        } catch (Exception e) {
            LogUtils.e("e=" + e);
        }
        // Removing the sticky event stops the same reply from being delivered again on the next
        // register.
        EventBus.getDefault().removeStickyEvent(message);
    }

    private void sendMqttInstructionToDevice() {
        // Each submit starts a new Timer and resets the count and the flag; the first tick runs at
        // once.
        mTimer = new Timer();
        mSendMqttCount = 0;
        mDeviceReturnSuccess = false;
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                LogUtils.i("mDeviceReturnSuccess=" + mDeviceReturnSuccess);
                //设备回应成功后停止发送，接着压缩图片
                if (mDeviceReturnSuccess) {
                    cancelSendMqttInstructionTimer();
                    mMyHandler.sendEmptyMessage(HANDLER_CODE_DEVICE_SUCCESS);
                    LogUtils.i("mqtt......upload success");
                } else if (mSendMqttCount == 3) {
                    // Ticks come at 0, 5 and 10 s; if no match has come by 15 s the count is 3 and
                    // the flow fails, and a match seen at any tick wins first.
                    cancelSendMqttInstructionTimer();
                    mMyHandler.sendEmptyMessage(HANDLER_CODE_DEVICE_NO_RESPONSE);
                    LogUtils.i("mqtt.....upload failed" + "...mSendMqttCount=" + mSendMqttCount);
                } else {
                    // Format: prefix, fId, photo count, then the list's toString, e.g.
                    // "URLZP_FACEFEATURE,X,2,[0.1, 0.2, …]".
                    String message = "URLZP_FACEFEATURE,"
                            + fId + ","
                            + imageList.size() + ","
                            + String.valueOf(nccm);
                    LogUtils.d("msg=" + message);
                    MqttHelper.getInstance().publish(deviceId, message);

                    mSendMqttCount++;
                    LogUtils.i("mqtt......mSendMqttCount=" + mSendMqttCount);
                }
            }
        };
        // Runs on the Timer's own thread, so the task only posts to mMyHandler and touches no
        // views.
        mTimer.schedule(task, 0, 5000);
    }

    private void cancelSendMqttInstructionTimer() {
        // Safe to call more than once: after the first call mTimer is null; when called from
        // inside the task, Timer.cancel lets the current run finish and stops later ones.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            mSendMqttCount = 0;
        }
    }

    /**
     * Filled by compressImage's callbacks and read when the last file is done.
     */
    private List<String> mCompressedImagePaths;

    /**
     * Runs getface extraction off the main thread for gallery photos; results go into the shared
     * nccm, imageList, mSelectedImageNum and mExtractionFailedImageNum.
     */
    private class BitmapAsyncTask extends AsyncTask<Void, Void, Boolean> {
        private BufferedOutputStream mBos;
        private FileOutputStream mFos;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog();
        }

        /**
         * 解码图片并提取人脸特征值，去掉提取失败的图片
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            // The count is read before any removal, so it always reflects the original selection.
            mSelectedImageNum = imageList.size();
            LogUtils.i("imageList.size=" + mSelectedImageNum);
            List<String> failedImage = new ArrayList<>(4);
            for (int i = 0; i < mSelectedImageNum; i++) {
                String path = imageList.get(i);
                LogUtils.i("path=" + path);

                // Decodes each photo at a reduced sample size for about 480×640 to limit memory
                // use.
                Bitmap bitmap = Tools.decodeSampledBitmapFromFile(path, 480, 640);

                // Must run before the loop below, which reads the shared ncnn field this call
                // sets.
                boolean isExtractSucceede = getSqueezeNcnn(bitmap);
                if (isExtractSucceede) {
                    // Each accepted photo adds its whole vector to nccm, e.g. two photos with n
                    // values each give 2n entries in order.
                    for (float aNcnn : ncnn) {
                        nccm.add(String.valueOf(aNcnn));
                    }
                } else {
                    failedImage.add(path);
                }
                LogUtils.i("isExtractSucceeded=" + isExtractSucceede);
            }
            //去掉提取失败的数据
            mExtractionFailedImageNum = failedImage.size();//失败的数量
            LogUtils.i("mExtractionFailedImageNum=" + mExtractionFailedImageNum);
            // If every photo failed, imageList is left as it was and false keeps the grid from
            // refreshing.
            if (mExtractionFailedImageNum == mSelectedImageNum) {
                return false;//所有特征点都提取失败
            } else {
                // remove(Object) takes out the first equal path, e.g. 3 selected with 1 failed
                // leaves 2 paths in imageList.
                for (int i = mExtractionFailedImageNum - 1; i >= 0; i--) {//从后面移除
                    imageList.remove(failedImage.get(i));
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);//传递过来的结果有可能：（1）所有图片都提取失败了（2）部分图片提取失败了（3）没有图片提取失败
            // false only means all photos failed; in that case the grid keeps the old cells.
            if (aBoolean) {
                adapter.refreshList(imageList);
            }
            // Runs in every outcome, ending the dialog started in onPreExecute.
            if (pDialog != null) {
                pDialog.dismiss();//提取完毕后关闭加载框
            }
            // Several failures, including all of them when more than one photo was picked, e.g. 3
            // of 3, fall through to the toast with the count.
            if (mExtractionFailedImageNum == 0) {//所有图片都提取成功，直接返回
                return;
            } else if (mSelectedImageNum == 1 && mExtractionFailedImageNum == 1) {//只选了1张且提取失败时
                ToastUtil.customToastView(AddPersonActivity.this, getString(R.string.failed_to_extract_feature_points_please_reselect_photos));
            } else {//部分图片提取失败
                ToastUtil.customToastView(AddPersonActivity.this, getString(R.string.failed_to_extract_feature_points_from_several_photos
                        , mExtractionFailedImageNum));
            }
        }
    }


    //加载框显示时拦截返回键
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning true for both key-down and key-up of back blocks leaving the screen while a
        // request or task is running.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {//捕获返回键
            if (pDialog != null) {
                if (pDialog.isShowing()) {//pDialog正处于显示状态,将事件处理
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

}
