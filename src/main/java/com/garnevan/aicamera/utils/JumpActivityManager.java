/*
 * Starts the app's screens through one private jump helper, which each screen-opening method calls
 * with its target activity class, optional extras, a request code and intent flags. The one shared
 * instance from getInstance keeps no state, so calls can come from any screen in any order. When
 * the context is an Activity, the screen opens with the left-push animation and can be started for
 * a result. Any other context opens the screen in a new task, with no result and no animation.
 */
package com.garnevan.aicamera.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.activity.AddPersonActivity;
import com.garnevan.aicamera.activity.AiLifeActivity;
import com.garnevan.aicamera.activity.ChoiceDeviceActivity;
import com.garnevan.aicamera.activity.CriminalActivity;
import com.garnevan.aicamera.activity.DeviceActivity;
import com.garnevan.aicamera.activity.DownLoadActivity;
import com.garnevan.aicamera.activity.FeedBackActivity;
import com.garnevan.aicamera.activity.FocusActivity;
import com.garnevan.aicamera.activity.H5Activity;
import com.garnevan.aicamera.activity.IftttConnectionActivity;
import com.garnevan.aicamera.activity.InstructionsActivity;
import com.garnevan.aicamera.activity.LoginActivity;
import com.garnevan.aicamera.activity.Magic2Activity;
import com.garnevan.aicamera.activity.MagicDownActivity;
import com.garnevan.aicamera.activity.MainActivity;
import com.garnevan.aicamera.activity.PersonalInfoActivity;
import com.garnevan.aicamera.activity.RecordPlayActivity;
import com.garnevan.aicamera.activity.RecordVideoPlayActivity;
import com.garnevan.aicamera.activity.RegistFaceActivity;
import com.garnevan.aicamera.activity.RegistActivity;
import com.garnevan.aicamera.activity.ResetCameraActivity;
import com.garnevan.aicamera.activity.RetrievalDeviceActivity;
import com.garnevan.aicamera.activity.SafetyActivity;
import com.garnevan.aicamera.activity.SafetyDeviceListActivity;
import com.garnevan.aicamera.activity.SafetyPwdVerifyActivity;
import com.garnevan.aicamera.activity.SettingNineLockActivity;
import com.garnevan.aicamera.activity.Subaccount2Activity;
import com.garnevan.aicamera.activity.SubaccountActivity;
import com.garnevan.aicamera.activity.WifiActivity;
import com.garnevan.aicamera.activity.WifiBindTipsActivity;
import com.garnevan.aicamera.activity.ZxingActivity;

/** Opens the app's screens; each jumXxx starts the screen its name says, with the given extras. */
public class JumpActivityManager {
    /**
     * Created eagerly when the class loads and never replaced, so every caller gets the same
     * object.
     */
    private static final JumpActivityManager INSTANCE = new JumpActivityManager();

    public static JumpActivityManager getInstance() {
        return INSTANCE;
    }

    /** Starts cls with the extras; for result when requestCode >= 0 and context is an Activity. */
    private void jump(Context context, Class<?> cls, Bundle bundle, int requestCode, int flags) {
        // A null context quietly does nothing; no screen opens and no error reaches the caller.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, cls);
        // A null bundle leaves the intent without extras, so the target screen must cope with
        // missing keys.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // A flags value of 0, which the shorter overload passes, adds nothing to the intent.
        intent.addFlags(flags);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // A negative code, such as the -1 used by the short overload, means a plain start with
            // no result delivered back.
            if (requestCode >= 0) {
                activity.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivity(intent);
            }
            // Applied after both kinds of start, so screens opened for a result also slide in from
            // the right.
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        } else {
            // A non-Activity context, such as the application or a service, needs
            // FLAG_ACTIVITY_NEW_TASK to start an activity; requestCode is ignored on this path.
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Shorthand for the common case: no result and no extra flags.
     */
    private void jump(Context context, Class<?> cls, Bundle bundle) {
        jump(context, cls, bundle, -1, 0);
    }

    public void jumLoginActivity(Context context) {
        jump(context, LoginActivity.class, null);
    }

    /** Brings back the running main screen (its tabs keep their state) or opens it. */
    public void jumMainActivity(Context context) {
        // CLEAR_TOP finishes the screens stacked above a running MainActivity, and SINGLE_TOP
        // hands it the intent through onNewIntent instead of creating a new instance.
        jump(context, MainActivity.class, null, -1, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    /** type 1 = register by e-mail, 2 = reset a forgotten password. */
    public void jumRegistActivity(Context context, int type) {
        Bundle bundle = new Bundle();
        // The target reads the int under the key "type"; any value other than the documented 1 or
        // 2 is passed through unchecked.
        bundle.putInt("type", type);
        jump(context, RegistActivity.class, bundle);
    }

    public void jumInstructionsActivity(Context context, Bundle bundle) {
        jump(context, InstructionsActivity.class, bundle);
    }

    public void jumAddperson(Context context, Bundle bundle) {
        jump(context, AddPersonActivity.class, bundle);
    }

    public void jumAiLifeActivity(Context context) {
        jump(context, AiLifeActivity.class, null);
    }

    public void jumChoiceDeviceActivity(Context context, Bundle bundle) {
        jump(context, ChoiceDeviceActivity.class, bundle);
    }

    public void jumCriminalActivity(Context context) {
        jump(context, CriminalActivity.class, null);
    }

    public void jumDownLoadActivity(Context context, Bundle bundle) {
        jump(context, DownLoadActivity.class, bundle);
    }

    public void jumFeedBackActivity(Context context) {
        jump(context, FeedBackActivity.class, null);
    }

    public void jumFocusActivity(Context context) {
        jump(context, FocusActivity.class, null);
    }

    /** A local help page; the bundle holds the int "code" of the page (0 agreement .. 9 firmware help). */
    public void jumH5Activity(Context context, Bundle bundle) {
        jump(context, H5Activity.class, bundle);
    }

    public void jumpIftttConnectionActivity(Context context, Bundle bundle) {
        jump(context, IftttConnectionActivity.class, bundle);
    }

    public void jumMagicDownActivity(Context context) {
        jump(context, MagicDownActivity.class, null);
    }

    public void junMagic2Activity(Context context, Bundle bundle) {
        jump(context, Magic2Activity.class, bundle);
    }

    public void jumPersonalInfoActivity(Context context) {
        jump(context, PersonalInfoActivity.class, null);
    }

    public void jumRecordPlayActivity(Context context, Bundle bundle) {
        jump(context, RecordPlayActivity.class, bundle);
    }

    public void jumRecordVideoPlayActivity(Context context, Bundle bundle) {
        jump(context, RecordVideoPlayActivity.class, bundle);
    }

    /** Face photos; the result under requestCode carries "photo" and "ncnn" string lists. */
    public void jumRegistFaceActivity(Activity activity, Bundle bundle, int requestCode) {
        // Takes an Activity rather than a Context, so a code of 0 or more always starts the screen
        // for a result; a negative code opens it without one.
        jump(activity, RegistFaceActivity.class, bundle, requestCode, 0);
    }

    public void jumResetCameraActivity(Context context) {
        jump(context, ResetCameraActivity.class, null);
    }

    public void jumRetrievalDeviceActivity(Context context, Bundle bundle) {
        // Same screen as the overload below, but never asks for a result.
        jump(context, RetrievalDeviceActivity.class, bundle);
    }

    public void jumRetrievalDeviceActivity(Context context, Bundle bundle, int requestCode) {
        // The result is only requested when the context is an Activity and requestCode is 0 or
        // more; any other context falls back to a new-task start.
        jump(context, RetrievalDeviceActivity.class, bundle, requestCode, 0);
    }

    public void jumSafetyActivity(Context context) {
        jump(context, SafetyActivity.class, null);
    }

    public void jumSafetyDeviceListActivity(Context context) {
        jump(context, SafetyDeviceListActivity.class, null);
    }

    public void jumpSafetyPwdVerifyActivity(Context context, Bundle bundle) {
        jump(context, SafetyPwdVerifyActivity.class, bundle);
    }

    public void jumpSettingNineLockActivity(Context context, Bundle bundle) {
        jump(context, SettingNineLockActivity.class, bundle);
    }

    /** The camera list of the My tab ("device list"). */
    public void jumSbListActivity(Context context) {
        // The method name and the opened class differ, so search for DeviceActivity when tracing
        // this screen.
        jump(context, DeviceActivity.class, null);
    }

    public void jumSubaccountActivity(Context context) {
        jump(context, SubaccountActivity.class, null);
    }

    public void jumSubaccount2Activity(Context context, Bundle bundle) {
        jump(context, Subaccount2Activity.class, bundle);
    }

    /** The first screen of adding a camera (pairing tips). */
    public void jumWifiLoginActivity(Context context) {
        // Opens WifiBindTipsActivity, not a login screen, despite the method name.
        jump(context, WifiBindTipsActivity.class, null);
    }

    public void jumWifiActivity(Context context) {
        jump(context, WifiActivity.class, null);
    }

    public void jumZxingActivity(Context context, Bundle bundle) {
        jump(context, ZxingActivity.class, bundle);
    }
}
