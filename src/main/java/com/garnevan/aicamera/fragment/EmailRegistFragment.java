/*
 * Shows a form that either registers a new account or changes a password, depending on the "type"
 * int in the host activity's intent extras, and posts it to the server currently chosen in a
 * drop-down. initView inflates and binds the views and sets the labels for that type. initData
 * then disables the submit button, attaches watchers that re-run isCheck after every edit or
 * checkbox change, wires the click handlers and builds the server list. The server row opens a
 * PopupWindow whose adapter reports picks back through onItemClick, which changes the address held
 * by BaseUrl. Submitting compares the two passwords, then Regist2changePWD posts the form with the
 * button disabled and a loading dialog shown until the reply arrives.
 */
package com.garnevan.aicamera.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.adapter.ServerAdapter;
import com.garnevan.aicamera.base.BaseUrl;
import com.garnevan.aicamera.bean.BaseBean;
import com.garnevan.aicamera.listener.OnItemClickListener;
import com.garnevan.aicamera.net.OkHttp3Utils;
import com.garnevan.aicamera.utils.GsonObjectCallback;
import com.garnevan.aicamera.utils.JumpActivityManager;
import com.garnevan.aicamera.utils.Mydialog;
import com.garnevan.aicamera.utils.ScreenSwitch;
import com.garnevan.aicamera.utils.ToastUtil;
import com.garnevan.aicamera.utils.UtilSharedPreference;
import com.garnevan.aicamera.view.ClearEditText;
import com.garnevan.aicamera.view.DisPlayUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 邮箱注册
 */
public class EmailRegistFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,OnItemClickListener {
    /**
     * Cached so a repeated initView reuses the inflated layout; the view lookups below still run
     * on every call.
     */
    private View view = null;
    private Bundle mData;
    private ClearEditText email;
    private ClearEditText pwd;
    private ClearEditText confirm_password;
    private TextView tv_Agreement;
    private TextView tv_Privacy;
    private TextView regist;
    private CheckBox box_agree;
    private RelativeLayout rl_agree;
    /**
     * Created lazily by showDialog and reused across submissions; onDestroy dismisses it and sets
     * it to null, and the request callbacks check for that.
     */
    private Dialog HaoshiDialog = null;
    /**
     * Only 1 takes the registration path; any other value, including the default 0 left when the
     * extras are missing, is treated as a password change.
     */
    private int type;   //1:注册  2:修改密码
    /**
     * Width of the server row, captured once after the first layout pass and used as the popup
     * width, so a popup built before that pass gets width 0.
     */
    private int ViewWidth=0;
    private PopupWindow popupWindow =null;
    /**
     * True while no server popup is open; onClick clears it when opening and the popup's dismiss
     * listener sets it back.
     */
    private boolean flag=true;
    private RelativeLayout serverLayout;//服务器IP
    private ImageView serverArrow;
    private TextView serverLine;//服务器IP
    private TextView serverTv;//服务器IP
    /**
     * Each map holds "serverName" and "serverIPAddress" for one entry; built by initServer and
     * handed to the popup adapter, so adapter positions index this list.
     */
    private List<Map<String,String>> serverList=new ArrayList<>();
    /**
     * Parallel to mServerAreas: initServer reads both arrays with the same index, so an area added
     * without a matching address throws ArrayIndexOutOfBoundsException.
     */
    private String[] mServerIPAddresses = new String[]{"203.0.113.1","203.0.113.2"};
    private ArrayList<String> mServerAreas = new ArrayList<>();
    /**
     * The first entry is the default selection; initServer pushes it to BaseUrl.
     */
    private String mServerIPAddress = mServerIPAddresses[0];
    private String mServerArea = "";//服务器名字

    @Override
    public View initView() {
        if (view == null) {
            view = View.inflate(context, R.layout.fragment_email, null);
        }
        // ADJUST_PAN pans the window so the focused field stays visible above the keyboard instead
        // of resizing the layout.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Must run before the type check below; if the extras are missing the activity is asked to
        // finish, but this method goes on and applies the password-change labels because type is
        // still 0.
        initBundle();

        serverArrow= view.findViewById(R.id.serverArrow);//服务器切换
        serverLayout= view.findViewById(R.id.server_layout);//服务器切换
        serverLine= view.findViewById(R.id.serverLine);//服务器切换的TV
        email= view.findViewById(R.id.email);
        serverTv = view.findViewById(R.id.tv_server);
        pwd= view.findViewById(R.id.pwd);
        confirm_password= view.findViewById(R.id.twp_pwd);
        regist= view.findViewById(R.id.regist);
        box_agree= view.findViewById(R.id.box_agree);
        tv_Agreement= view.findViewById(R.id.tv_Agreement);
        tv_Privacy= view.findViewById(R.id.tv_Privacy);
        rl_agree= view.findViewById(R.id.rl_agree);
        pwd.setTypeface(Typeface.SANS_SERIF);      //修改字体
        confirm_password.setTypeface(Typeface.SANS_SERIF);

        // Registration shows the agreement row, and isCheck also requires its checkbox only in
        // this mode.
        if (type==1){
            //注册，显性此选框
            rl_agree.setVisibility(View.VISIBLE);
            pwd.setHint(context.getResources().getString(R.string.input_password));
            regist.setText(context.getResources().getString(R.string.Register));
        }else{
            //修改密码，隐形此选框
            rl_agree.setVisibility(View.GONE);
            regist.setText(context.getResources().getString(R.string.confirm));
            pwd.setHint(context.getResources().getString(R.string.enter_new_psd));
        }
        // 监听布局，拿到最大的宽
        serverLayout.getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // The listener removes itself on its first call so the width is
                                // read once, after measurement, when getWidth returns the laid-out
                                // size.
                                serverLayout
                                        .getViewTreeObserver()
                                        .removeOnGlobalLayoutListener(this);
                                ViewWidth = serverLayout.getWidth();
                            }
                        });
        return view;
    }

    private void initBundle() {
        // Reads the host activity's intent extras, not the fragment's arguments.
        mData = getActivity().getIntent().getExtras();
        if (mData == null) {
            ScreenSwitch.finish(getActivity());
            return;
        }
        type = mData.getInt("type");
    }

    @Override
    public void initData() {
        super.initData();
        // The button starts disabled; only the text watchers and the checkbox listener enable it
        // again, once isCheck passes.
        regist.setEnabled(false);
        regist.setClickable(false);
        regist.setFocusable(false);
        LoginListener();//注册注册按钮是否可点状态
        initEvent();
        initServer();
    }

    private void initServer() {
        mServerAreas.add(getString(R.string.us_and_europe));
        mServerAreas.add(getString(R.string.china_one));
        // A provisional default; the loop below replaces it with the area whose address matches
        // mServerIPAddress and keeps it if none matches.
        mServerArea = mServerAreas.get(0);

        for (int i = 0, size = mServerAreas.size(); i < size; i++){
            Map<String,String> map = new HashMap<>();
            map.put("serverName",mServerAreas.get(i));
            map.put("serverIPAddress",mServerIPAddresses[i]);
            serverList.add(map);

        }

        for (int i = 0; i < mServerIPAddresses.length; i++){
            // With the default selection, index 0 matches at once, so mServerArea becomes the
            // first area name.
            if (mServerIPAddress.equals(mServerIPAddresses[i])){
                mServerArea = mServerAreas.get(i);
                break;

            }
        }
        // Pushes the selection to BaseUrl, which checkRegist later uses to build the request URLs.
        BaseUrl.setServerIPAddress(mServerIPAddress);
        serverTv.setText(mServerArea);
    }

    /**
     * 显示服务器列表
     */
    @SuppressLint("WrongConstant")
    private void showServerPopWindow(View v, List<Map<String,String>> mData) {

        // A new layout, adapter and PopupWindow are built every time the list is opened.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view=inflater.inflate(R.layout.server_item,null,false);

        RecyclerView recyclerView= (RecyclerView) view.findViewById(R.id.recyclerVie);
        //给recycleView设置布局管理器、适配器
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        ServerAdapter adapter = new ServerAdapter(getActivity(), mData);
        recyclerView.setAdapter(adapter);
        // 加上分割线
        recyclerView.addItemDecoration(new DisPlayUtils.SpacesItemDecoration(getActivity(), 1));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        //服务器选择弹出框
        popupWindow = new PopupWindow(view,ViewWidth,LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());

        popupWindow.showAsDropDown(v, 0, 0);

        // Every way of closing the popup passes through this listener (outside touch, second tap
        // on the row, item pick), so the toggle flag and arrow are reset in one place.
        popupWindow.setOnDismissListener(()->{
            flag=true;
            serverArrow.setImageResource(R.drawable.login_ic_arrow_white_down);
        });

        // Clicks in the list come back to this fragment's onItemClick.
        adapter.setOnItemClickListener(this);

    }
    private void initEvent() {
        // 点击事件
        regist.setOnClickListener(this);
        tv_Agreement.setOnClickListener(this);
        tv_Privacy.setOnClickListener(this);
        serverLayout.setOnClickListener(this);
        box_agree.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.regist:
                checkRegist(); //注册处理
                break;
            case R.id.server_layout://点击选择服务器
                // While the popup is open, a second tap only dismisses it; the dismiss listener
                // then restores flag and the arrow.
                if (flag){
                    serverArrow.setImageResource(R.drawable.login_ic_arrow_white_up);
                    showServerPopWindow(serverLayout, serverList);
                    flag=false;
                }else{
                    popupWindow.dismiss();
                }
                break;
            case R.id.tv_Agreement:
                Bundle bundle = new Bundle();
                // The H5 screen gets code 0 from the agreement link and code 1 from the privacy
                // link.
                bundle.putInt("code", 0);
                JumpActivityManager.getInstance().jumH5Activity(getContext(),bundle);
                break;
            case R.id.tv_Privacy:
                Bundle bb = new Bundle();
                bb.putInt("code", 1);
                JumpActivityManager.getInstance().jumH5Activity(getContext(),bb);
                break;
        }
    }

    /**
     * 监听EditText输入变化，用以判断“注册”是否可点
     */
    private void LoginListener() {
        // Each of the three watchers re-checks every field through isCheck, not just the field
        // that changed, so editing any box can enable or disable the button.
        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isCheck()) {
                    // Text watchers are called on the UI thread, where runOnUiThread runs the
                    // Runnable immediately.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            regist.setEnabled(true);
                            regist.setClickable(true);
                            regist.setFocusable(true);
                            regist.setBackground(context.getResources().getDrawable(R.drawable.login_btn_login_bg));
                        }
                    });
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            regist.setClickable(false);
                            regist.setFocusable(false);
                            regist.setEnabled(false);
                            regist.setBackground(context.getResources().getDrawable(R.drawable.no_login_bg));
                        }
                    });
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // Same enable/disable logic as the email watcher.
        pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isCheck()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            regist.setClickable(true);
                            regist.setFocusable(true);
                            regist.setEnabled(true);
                            regist.setBackground(context.getResources().getDrawable(R.drawable.login_btn_login_bg));
                        }
                    });
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            regist.setClickable(false);
                            regist.setFocusable(false);
                            regist.setEnabled(false);
                            regist.setBackground(context.getResources().getDrawable(R.drawable.no_login_bg));
                        }
                    });
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Same enable/disable logic as the email watcher.
        confirm_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isCheck()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            regist.setClickable(true);
                            regist.setFocusable(true);
                            regist.setEnabled(true);
                            regist.setBackground(context.getResources().getDrawable(R.drawable.login_btn_login_bg));
                        }
                    });
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            regist.setClickable(false);
                            regist.setFocusable(false);
                            regist.setEnabled(false);
                            regist.setBackground(context.getResources().getDrawable(R.drawable.no_login_bg));
                        }
                    });
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }
    /**
     * Changes only the enabled state and background; clickable and focusable stay as the watchers
     * last set them.
     */
    private void setBtnRegisterEnabled(boolean enabled,@DrawableRes int background){
        regist.setEnabled(enabled);
        regist.setBackgroundResource(background);
    }
    private void checkRegist() {
        // Holds the email text, which is sent under the "phone" key.
        String Phone =email.getText().toString().trim();
        String pwd1 = pwd.getText().toString().trim();
        String pwd2 = confirm_password.getText().toString().trim();
        // Comparison happens after trimming, so "abc " and "abc" count as a match.
        if (!pwd1.equals(pwd2)) {
            ToastUtil.showShort(context, getResources().getString(R.string.passwords_do_not_match));
        } else {
            // Registration posts to /app/register; any other type posts to /app/modifyPwd.
            if (type==1){
                Regist2changePWD(BaseUrl.getUrl("/app/register"), Phone,pwd1,type);
            }else{
                Regist2changePWD(BaseUrl.getUrl("/app/modifyPwd"), Phone,pwd1,type);
            }

        }
    }

    /**
     * 注册 / 修改密码
     */
    private void Regist2changePWD(String url, String phones,String pwd,int types) {
        // The button is disabled before posting and re-enabled in both callbacks, which blocks
        // duplicate submissions while the request is in flight.
        setBtnRegisterEnabled(false,R.drawable.login_btn_login_bg_gray);
        showDialog();
        Map<String, String> p = new HashMap<>();
        p.put("phone", phones);
        p.put("pwd",pwd);
        // codeType carries the mode as text ("1" or "2"), and registerId is read from shared
        // preferences only when registering.
        p.put("codeType",String.valueOf(types));
        if (types==1) p.put("registerId", UtilSharedPreference.getStringValue(getActivity(),"REGISTID"));
        OkHttp3Utils.getInstance().doPost(url, p, new GsonObjectCallback<BaseBean>() {
            @Override
            public void onUi(BaseBean baseBean) {
                // Re-enabled before the attachment check so the button is restored even when the
                // rest is skipped.
                setBtnRegisterEnabled(true,R.drawable.login_btn_login_bg);
                // HaoshiDialog was created by showDialog before the request, so it is null here
                // only if onDestroy has already cleared it; a reply after that has no screen left.
                if (HaoshiDialog != null) {
                    HaoshiDialog.dismiss();
                }
                // After the fragment is detached, getResources and getActivity cannot be used, so
                // the reply is dropped.
                if (!isAdded()) {
                    return;
                }
                if (baseBean.getIs_success() == 1) {
                    // A success flag of 1 with a non-null error code is treated as an expired
                    // login: USERUID is reset to 0 and the screen closes without the success
                    // message.
                    if (baseBean.getErrorCode()!=null){
                        ToastUtil.customToastView(context,getResources().getString(R.string.Log_in_again));
                        UtilSharedPreference.saveInt(getActivity(), "USERUID", 0);
                        ScreenSwitch.finish(getActivity());
                        return;
                    }
                    ToastUtil.customToastView(context,getResources().getString(R.string.email_sent_successfully));
                    // 关闭当前页面
                    ScreenSwitch.finish(getActivity());

                } else {
                    // Any is_success value other than 1 shows the server's own message and leaves
                    // the form open for another try.
                    ToastUtil.showShort(context,baseBean.getMessage());
                }
            }

            @Override
            public void onFailed(Call call, IOException e) {
                // Network failure gets the same button and dialog cleanup as a reply, followed by
                // a generic toast if the fragment is still attached.
                setBtnRegisterEnabled(true,R.drawable.login_btn_login_bg);
                if (HaoshiDialog != null) {
                    HaoshiDialog.dismiss();
                }
                if (!isAdded()) {
                    return;
                }
                ToastUtil.customToastView(getActivity(),getResources().getString(R.string.failed_to_request_data));
            }
        });
    }
    /**
     * 显示等待动画
     */
    private void showDialog() {
        // Built once and reused, so repeated submissions do not stack new dialogs.
        if (HaoshiDialog == null) {
            HaoshiDialog = Mydialog.getInstance().JuhuaDialog(context,
                    getResources().getString(R.string.dialog_loading), getResources()
                            .getColor(R.color.text_black_lightblack));
        }

        HaoshiDialog.show();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Setting the field to null after dismissing lets a reply that arrives later skip
        // dismissing a dialog whose screen is gone.
        if (HaoshiDialog != null) {
            HaoshiDialog.dismiss();
            HaoshiDialog = null;
        }
    }
    /**
     * 输入框是否有空
     *
     * @return
     */
    private boolean isCheck() {
        // Returns false if any trimmed field is empty, and in registration mode also if the
        // agreement box is unchecked; for example "a@b", "x" and "   " give false because the
        // third field trims to empty.
        boolean isEnable = true;
        String Phone =email.getText().toString().trim();
        String pwd1 = pwd.getText().toString().trim();
        String pwd2 = confirm_password.getText().toString().trim();
        if (TextUtils.isEmpty(Phone)) {
            isEnable = false;
        } else if (TextUtils.isEmpty(pwd1)) {
            isEnable = false;
        } else if (TextUtils.isEmpty(pwd2)) {
            isEnable = false;
        }
        if (1==type){
            if (!box_agree.isChecked()) {
                isEnable = false;
            }
        }
        return isEnable;
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Same check as the text watchers, so ticking the agreement box enables the button once
        // all three fields are filled, and unticking it disables the button again.
        if (isCheck()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    regist.setEnabled(true);
                    regist.setClickable(true);
                    regist.setFocusable(true);
                    regist.setBackground(context.getResources().getDrawable(R.drawable.login_btn_login_bg));
                }
            });
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    regist.setClickable(false);
                    regist.setFocusable(false);
                    regist.setEnabled(false);
                    regist.setBackground(context.getResources().getDrawable(R.drawable.no_login_bg));
                }
            });
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // 交互逻辑
        if (view.getId()==R.id.service_layout){
            // The position indexes serverList, the same list given to the adapter, so name and
            // address stay paired.
            mServerIPAddress = serverList.get(position).get("serverIPAddress");
            mServerArea = serverList.get(position).get("serverName");
            BaseUrl.setServerIPAddress(mServerIPAddress);
            serverTv.setText(mServerArea);
            // Dismissing triggers the dismiss listener, which resets the toggle flag and the arrow
            // icon.
            popupWindow.dismiss();
        }

    }
}
