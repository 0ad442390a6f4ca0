/*
 * Small static helpers: reading the SDK level, formatting a count of seconds as HH:MM:SS, and
 * asking the media scanner to index a file path.
 */
package com.garnevan.aicamera.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

public class SystemUtils {

	private static final int REQUEST_EXTERNAL_STORAGE = 1;
	private static String[] PERMISSIONS_STORAGE = {
			"android.permission.READ_EXTERNAL_STORAGE",
			"android.permission.WRITE_EXTERNAL_STORAGE" };

	//獲取Android系統版本號
	public static int getAndroidOSVersion() {
		int osVersion;
		try {
			// Build.VERSION.SDK holds the API level as a string; a value that does not parse
			// becomes 0.
			osVersion = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			osVersion = 0;
		}

		return osVersion;
	}

	/**
	 * Splits seconds into hours, minutes and seconds, each padded to two digits. For example, 3725
	 * gives 1 hour, 125 left over, 2 minutes and 5 seconds, so "01:02:05". Hours are not capped,
	 * so 360000 gives "100:00:00".
	 */
	public static String getTimerByPts(int pts){
		int pts_temp = Integer.parseInt(""+pts);
		StringBuffer timer = new StringBuffer();
		int hh = pts_temp / 3600;
		timer.append(hh < 10 ? "0" + hh : hh).append(":");

		pts_temp = pts_temp % 3600;
		int mm = pts_temp / 60;
		timer.append(mm < 10 ? "0" + mm : mm).append(":");
		int ss = pts_temp % 60;
		timer.append(ss < 10 ? "0" + ss : ss);
		return timer.toString();
	}

	/**
	 * Storage permission check; currently only returns early below API 23
	 * and does nothing otherwise.
	 *
	 * @param activity
	 */
	public static void verifyStoragePermissions(Activity activity) {
		if(SystemUtils.getAndroidOSVersion() < 23) return;
	}

	public static void mediaFrush(Context act,String path) {
		Log.d("test", "-------mediaFrush----B------");

			act.sendBroadcast(
					new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
							.parse("file://" + path)));
	}
}
