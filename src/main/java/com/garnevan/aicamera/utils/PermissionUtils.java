/*
 * Wraps the Android runtime-permission flow for activities and fragments. hasSelfPermissions
 * checks the grant state before asking, and requestPermissions sends the request to the activity
 * or fragment API. verifyPermissions reads the grant array that the framework hands back to the
 * caller's result callback. When the platform says a rationale is due, the showRationaleDialog
 * overloads explain why and send the request again from their positive button, while
 * showNeverAskRationaleDialog sends the user to a system settings screen. The class holds no
 * mutable state, and the Activity-or-Fragment check in the request and rationale paths throws
 * IllegalArgumentException for any other object.
 */
package com.garnevan.aicamera.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.garnevan.aicamera.R;

public class PermissionUtils {
    private static final String VIVO_MANAGER = "com.iqoo.secure";
    private static final String OPPO_MANAGER = "com.oppo.safe";
    public static final String PACKAGE_COLON = "package:";

	/**
	 * Below API 23 (M), permissions are granted at install time, so this returns true without
	 * checking. Otherwise it returns false at the first permission that is not granted, and true
	 * for an empty list.
	 */
	public static boolean hasSelfPermissions(Context context, String... perms) {
	 	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		}
		for(String perm : perms){
			boolean checkOk = (ContextCompat.checkSelfPermission(context, perm) == PackageManager.PERMISSION_GRANTED);
			if (!checkOk) {
				return false;
			}
		}
		return true;
	}

    /**
     * Returns true only when the array is non-empty and every entry is PERMISSION_GRANTED; for
     * example {GRANTED, DENIED} returns false at the second entry.
     */
    public static boolean verifyPermissions(int[] grantResults) {
        // At least one result must be checked.
        if(grantResults.length == 0) return false;

        // Verify that each required permission has been granted, otherwise return false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only Activity and androidx Fragment are accepted, and a null object reaches the else branch
     * and fails at getClass with a NullPointerException. The outcome arrives through the caller's
     * onRequestPermissionsResult, tagged with the same requestCode.
     */
    public static void requestPermissions(Object object, int requestCode, String... perms) {
        if (object instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) object, perms, requestCode);
        } else if (object instanceof Fragment) {
            ((Fragment) object).requestPermissions(perms, requestCode);
        } else {
            throw new IllegalArgumentException(object.getClass().getName() + "is not supported!");
        }
    }

    /**
     * Shows a non-cancelable dialog. Its positive button asks for perms again from the activity
     * with the same requestCode, and its negative button runs the caller's listener, which is how
     * the caller learns the user declined. The message fills the two format arguments of
     * permission_desc with appName and permissionCNName, in that order.
     */
    public static void showRationaleDialog(final Activity activity, final int requestCode, DialogInterface.OnClickListener rationaleDialogOnClckListener,
                                           String appName, String permissionCNName, final String... perms) {
        new AlertDialog.Builder(activity)
                .setPositiveButton(R.string.dialog_positive_button_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(@NonNull DialogInterface dialog, int which) {
                                PermissionUtils.requestPermissions(activity, requestCode, perms);
                            }})
                .setNegativeButton(R.string.dialog_negative_button_cancel, rationaleDialogOnClckListener)
                .setCancelable(false)
                .setTitle(R.string.permission_request)
                .setMessage(String.format(activity.getString(R.string.permission_desc), appName, permissionCNName))
                .show();
    }

    /**
     * Same dialog for a fragment. The fragment must be attached, because the builder takes
     * getActivity() and the message uses fragment.getString.
     */
    public static void showRationaleDialog(final Fragment fragment, final int requestCode, DialogInterface.OnClickListener rationaleDialogOnClckListener,
                                           String appName, String permissionCNName, final String... perms) {
        new AlertDialog.Builder(fragment.getActivity())
                .setPositiveButton(R.string.dialog_positive_button_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(@NonNull DialogInterface dialog, int which) {
                                PermissionUtils.requestPermissions(fragment, requestCode, perms);
                            }
                        })
                .setNegativeButton(R.string.dialog_negative_button_cancel, rationaleDialogOnClckListener)
                .setCancelable(false)
                .setTitle(R.string.permission_request)
                .setMessage(String.format(fragment.getString(R.string.permission_desc), appName, permissionCNName))
                .show();
    }

    /**
     * Used when prompting is no longer possible. The positive button opens a system settings
     * screen and, if finishSelf is true, finishes this activity right after starting it. Because
     * the dialog cannot be cancelled, it closes only through one of its two buttons.
     */
    public static void showNeverAskRationaleDialog(final Activity activity, final boolean finishSelf, DialogInterface.OnClickListener rationaleDialogOnClckListener,
                                                    String appName, String permissionName) {
        new AlertDialog.Builder(activity)
                .setPositiveButton(R.string.permission_to_set, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        activity.startActivity(getAppSettingIntent(activity));
                        if (finishSelf) {
                            activity.finish();
                        }
                    }})
                .setNegativeButton(R.string.dialog_negative_button_cancel, rationaleDialogOnClckListener)
                .setCancelable(false)
                .setTitle(R.string.permission_request)
                .setMessage(String.format(activity.getString(R.string.permission_common_desc), appName, permissionName))
                .show();
    }

    /**
     * Checks if one of the permissions should be presented with a rationale.
     *
     * @param object Activity or Fragment instance
     * @param perms list of permissions
     */
    public static boolean shouldShowPermissionRationale(Object object, String... perms) {
        // Stops at the first permission for which the platform wants a rationale; an empty list
        // returns false.
        for(String permission : perms){
            boolean okSigns = shouldShowPermissionRationale(object, permission);
            if (okSigns) {
                return true;
            }
        }
        return false;
    }

    /**
     * Single-permission form; it rejects the same unsupported types as requestPermissions.
     */
    private static boolean shouldShowPermissionRationale(Object object, String perm) {
        boolean okSigns = false;
        if (object instanceof Activity) {
            okSigns = ActivityCompat.shouldShowRequestPermissionRationale((Activity) object, perm);
        } else if (object instanceof Fragment) {
            okSigns = ((Fragment) object).shouldShowRequestPermissionRationale(perm);
        } else {
            throw new IllegalArgumentException(object.getClass().getName() + "is not supported!");
        }
        return okSigns;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the intent start from any context, not only an activity. The
     * intent carries only an action, with no package data.
     */
    private static Intent getAppSettingIntent(Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
        return intent;
    }
}
