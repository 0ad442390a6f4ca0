/*
 * Static helpers that start and finish activities with fixed transition animations, for both
 * Activity and Fragment callers. Each start helper builds an explicit intent for the target class
 * and copies in any extras. The Context-based starters do nothing when the context is null or
 * already exactly that class, and they cast to Activity inside a try block, so a non-activity
 * context or a failed launch is caught rather than thrown. Each finish helper first hides the soft
 * keyboard if a focused view holds it, then may set a result, finishes, and sets the exit
 * animation. overridePendingTransition is called right after the startActivity or finish call it
 * belongs to, which is when the platform applies it.
 */
package com.garnevan.aicamera.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import com.garnevan.aicamera.R;

public class ScreenSwitch {
	/**
	 * Starts cls for a result with request code 0 and passes activityClass as the extra
	 * "activity"; Class is Serializable, so putExtra accepts it. Any exception here, including a
	 * ClassCastException for a non-activity context, is dropped without logging.
	 */
	public static void switchActivity0(Context activity, Class<?> cls, Class<?> activityClass) {
		if (activity == null) {
			return;
		} else if (activity.getClass() == cls) {
			return;
		}
		try {
			Intent intent = new Intent();
			intent.setClass(activity, cls);
			intent.putExtra("activity", activityClass);

			((Activity) activity).startActivityForResult(intent, 0);
			((Activity) activity).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

		} catch (Exception e) {

		}
	}

	/**
	 * Plain start with no result and no custom animation; extras are copied only when para is
	 * non-null.
	 */
	public static void switchActivity(Context activity, Class<?> cls, Bundle para) {
		if (activity == null) {
			return;
		} else if (activity.getClass() == cls) {
			return;
		}
		try {
			Intent intent = new Intent();
			intent.setClass(activity, cls);
			if (para != null)
				intent.putExtras(para);

			((Activity) activity).startActivity(intent);
		} catch (Exception e) {
			Log.e("sql", "跳转界面失败 e=" + e.toString());
		}
	}

	/**
	 * Same as the plain start, but the caller's onActivityResult later receives requestCode.
	 */
	public static void switchActivity(Context activity, Class<?> cls, Bundle para, int requestCode) {
		if (activity == null) {
			return;
		} else if (activity.getClass() == cls) {
			return;
		}
		try {
			Intent intent = new Intent();
			intent.setClass(activity, cls);
			if (para != null)
				intent.putExtras(para);
			((Activity) activity).startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			Log.e("sql", "跳转界面失败 e=" + e.toString());
		}
	}

	/**
	 * Hides the soft keyboard from the focused view's window, if there is one, before finishing. A
	 * failure there is printed and finish still runs, followed by the right-push exit animation.
	 */
	public static void finish(Activity act) {
		if (act == null) {
			return;
		}
		try {
			InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
			// isActive() with no view reports whether the input method is active at all, and the
			// getCurrentFocus check keeps the window-token lookup off a null view.
			if (imm.isActive()) {
				if (act.getCurrentFocus() != null) {
					imm.hideSoftInputFromWindow(act.getCurrentFocus().getWindowToken(), 0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		act.finish();
		act.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * Same as finish(Activity), but with a fade exit animation.
	 */
	public static void finishNormal(Activity act) {
		if (act == null) {
			return;
		}
		try {
			InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				if (act.getCurrentFocus() != null) {
					imm.hideSoftInputFromWindow(act.getCurrentFocus().getWindowToken(), 0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		act.finish();
		act.overridePendingTransition(R.anim.fade_in, R.anim.fade_out); // 淡入淡出
	}


	/**
	 * The result is set before finish() so it reaches the caller's onActivityResult. A negative or
	 * zero result still goes through unchanged.
	 */
	public static void finish(Activity act, Intent intent, int result) {
		if (act == null) {
			return;
		}
		try {
			InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				if (act.getCurrentFocus() != null) {
					imm.hideSoftInputFromWindow(act.getCurrentFocus().getWindowToken(), 0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		act.setResult(result, intent);
		act.finish();
		act.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * Result-returning form of finishNormal, with the fade animation.
	 */
	public static void finishNormal(Activity act, Intent intent, int result) {
		if (act == null) {
			return;
		}
		try {
			InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				if (act.getCurrentFocus() != null) {
					imm.hideSoftInputFromWindow(act.getCurrentFocus().getWindowToken(), 0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		act.setResult(result, intent);
		act.finish();
		act.overridePendingTransition(R.anim.fade_in, R.anim.fade_out); // 淡入淡出
	}

	/**
	 * Starts cls with the push_drown_in and fade pair instead of the default transition.
	 */
	public static void switchActivity_down_in_out(Context activity, Class<?> cls, Bundle para) {
		if (activity == null) {
			return;
		} else if (activity.getClass() == cls) {
			return;
		}
		try {
			Intent intent = new Intent();
			intent.setClass(activity, cls);
			if (para != null)
				intent.putExtras(para);

			((Activity) activity).startActivity(intent);
			((Activity) activity).overridePendingTransition(R.anim.push_drown_in, R.anim.fade); // 下方渐显
		} catch (Exception e) {
			Log.e("sql", "跳转界面失败 e=" + e.toString());
		}
	}
	
	/**
	 * Closing counterpart of switchActivity_down_in_out: fade for the screen that reappears and
	 * push_drown_out for the one leaving.
	 */
	public static void finish_down_in_out(Activity act, Intent intent, int result) {
		if (act == null) {
			return;
		}
		try {
			InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				if (act.getCurrentFocus() != null) {
					imm.hideSoftInputFromWindow(act.getCurrentFocus().getWindowToken(), 0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		act.setResult(result, intent);
		act.finish();
		act.overridePendingTransition(R.anim.fade,R.anim.push_drown_out);
	}
	
	public static void finish_down_in_out(Activity act) {
		if (act == null) {
			return;
		}
		try {
			InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				if (act.getCurrentFocus() != null) {
					imm.hideSoftInputFromWindow(act.getCurrentFocus().getWindowToken(), 0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		act.finish();
		act.overridePendingTransition(R.anim.fade, R.anim.push_drown_out);
	}
	
	/**
	 * Behaves the same as switchActivity(Context, Class, Bundle).
	 */
	public static void startActivity(Context activity, Class<?> cls, Bundle para) {
		if (activity == null) {
			return;
		} else if (activity.getClass() == cls) {
			return;
		}
		try {
			Intent intent = new Intent();
			intent.setClass(activity, cls);
			if (para != null)
				intent.putExtras(para);

			((Activity) activity).startActivity(intent);
		} catch (Exception e) {
			Log.e("sql", "跳转界面失败 e=" + e.toString());
		}
	}
	
	public static void startActivity(Context activity, Class<?> cls, Bundle para, int requestCode) {
		if (activity == null) {
			return;
		} else if (activity.getClass() == cls) {
			return;
		}
		try {
			Intent intent = new Intent();
			intent.setClass(activity, cls);
			if (para != null)
				intent.putExtras(para);

			((Activity) activity).startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			Log.e("sql", "跳转界面失败 e=" + e.toString());
		}
	}

	/**
	 * Copies the extras of an existing Intent into a new explicit intent. Because
	 * fragment.startActivityForResult is used, the result goes to the fragment's own
	 * onActivityResult.
	 */
	public static void switchActivity(Fragment fragment, Class<?> cls, Intent intent, int requestCode){
		Activity activity = fragment.getActivity();
		if (activity.getClass() == cls) {
			return;
		}
		try {
			Intent it = new Intent();
			it.setClass(activity, cls);
			if(intent!=null) it.putExtras(intent);
			fragment.startActivityForResult(it, requestCode);		
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out); // 从右向左滑出
		} catch (Exception e) {
			Log.e("sql", "跳转界面失败 e=" + e.toString());
		}
	}
	
	/**
	 * Unlike the other starters, this one launches even when the host activity is already cls, and
	 * its null check on the activity sits inside the try block.
	 */
	public static void switchActivity_down_in_out(Fragment fragment, Class<?> cls, Bundle para, int requestCode) {
		Activity activity = fragment.getActivity();
		try {
			if(activity == null) return;			
			Intent intent = new Intent();
			intent.setClass(activity, cls);
			if (para != null){
				intent.putExtras(para);
			}
			fragment.startActivityForResult(intent, requestCode);
			activity.overridePendingTransition(R.anim.push_drown_in, R.anim.fade); // 下方渐显
		} catch (Exception e) {
			Log.e("sql", "跳转界面失败 e=" + e.toString());
		}
	}
	
	/**
	 * Context form of the bottom-in start that also waits for a result under requestCode.
	 */
	public static void switchActivity_down_in_out(Context activity, Class<?> cls, Bundle para, int requestCode) {
		if (activity == null) {
			return;
		} else if (activity.getClass() == cls) {
			return;
		}
		try {
			Intent intent = new Intent();
			intent.setClass(activity, cls);
			if (para != null)
				intent.putExtras(para);

			((Activity) activity).startActivityForResult(intent, requestCode);
			((Activity) activity).overridePendingTransition(R.anim.push_drown_in, R.anim.fade); // 下方渐显
		} catch (Exception e) {
			Log.e("sql", "跳转界面失败 e=" + e.toString());
		}
	}
}
