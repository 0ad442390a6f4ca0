/*
 * Stateless static helpers used across the app: display conversions, package and store lookups,
 * asset and picture file reading, Base64 and bitmap encoding, little-endian byte packing for
 * camera commands, and time formatting. The methods do not depend on each other, except that the
 * file readers share the private readAll loop. Several of them return null or an empty string,
 * rather than throwing, when the input is missing or cannot be read.
 */
package com.garnevan.aicamera.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

/** General helpers: screen sizes, files and pictures, byte packing, versions, dates. */
public class Tools {
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10dp at density 2.625 gives
        // 26.25 + 0.5, which becomes 26.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isZh(Context context) {
        return LanguageUtils.isChinese(context);
    }

    public static String getPackegeName(Context context) {
        return context.getPackageName();
    }

    public static String getVersionName(Context context) {
        try {
            // Looks up this app's own package; if the lookup fails, the method returns an empty
            // string instead of throwing.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Opens the app's page in the store app marketPkg; without that app the web page is opened when
     * useWeb is set, otherwise (or when that fails too) the message errorResId is shown.
     */
    public static void launchAppDetailPage(Activity activity, String appPkg, String marketPkg, int errorResId,
                                           boolean useWeb, String webUrl) {
        try {
            // setPackage limits the view intent to that one store app; if the store is not
            // installed, ActivityNotFoundException sends control on to the web fallback.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPkg));
            intent.setPackage(marketPkg);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            return;
        } catch (ActivityNotFoundException ignored) {
        }
        if (useWeb) {
            try {
                // Only this exception is caught, so a null or malformed webUrl that no app handles
                // ends at the toast below.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
                return;
            } catch (ActivityNotFoundException ignored) {
            }
        }
        ToastUtil.showShort(activity, errorResId);
    }

    /** A fresh client id for the MQTT connection. */
    public static String getGuid(Context context) {
        // A UUID without hyphens has 32 hex digits; the first 20 are kept and prefixed with "aic",
        // so the id is 23 characters long.
        return "aic" + UUID.randomUUID().toString().replace("-", "").substring(0, 20);
    }

    /** The text of an asset file (empty when it cannot be read). */
    public static String getJson(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            // Reads the whole asset as bytes first, then decodes it as UTF-8.
            return new String(readAll(in), "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    public static boolean isSDCardValid() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isWebConnect(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isFileExist(File folder, String fileName) {
        return folder != null && fileName != null && new File(folder, fileName).exists();
    }

    /** Deletes what a folder holds (recursively), and the folder itself when deleteSelf is set. */
    public static void deleteFile(File file, boolean deleteSelf) {
        if (file == null || !file.exists()) {
            return;
        }
        // listFiles returns null for a plain file, so the recursion stops at files.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child, true);
            }
        }
        // Files are always removed, but a folder is kept when deleteSelf is false: deleteFile(dir,
        // false) empties dir and leaves it in place.
        if (deleteSelf || file.isFile()) {
            file.delete();
        }
    }

    /** Lets the gallery know about a new media file. */
    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }

    public static String imageToBase64(String path) {
        if (path == null) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            // NO_WRAP produces a single line of Base64 with no line breaks.
            return Base64.encodeToString(readAll(in), Base64.NO_WRAP);
        } catch (IOException e) {
            return null;
        }
    }

    public static String bitmaptoString(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 90, so the string is smaller than PNG but loses detail.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static Bitmap Bytes2Bitmap(byte[] bytes) {
        return bytes == null || bytes.length == 0 ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static byte[] getByteArrayFromBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Decodes a picture file scaled down by a power of two to about reqWidth x reqHeight. */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads the picture's dimensions into options and decodes no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while halving again would still meet both bounds: for 4000x3000 with
        // a request of 1000x750, the sample goes 1, 2, 4 and stops because 4000/8 is below 1000,
        // which decodes to 1000x750.
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Joins byte arrays in order. */
    public static byte[] byteMergerAll(byte[]... values) {
        int length = 0;
        for (byte[] value : values) {
            length += value.length;
        }
        byte[] all = new byte[length];
        int pos = 0;
        for (byte[] value : values) {
            // The arrays are copied in argument order, each starting where the previous one ended.
            System.arraycopy(value, 0, all, pos, value.length);
            pos += value.length;
        }
        return all;
    }

    /** Little-endian, as the camera's IOCtrl structures are laid out. */
    public static byte[] intToByteArray(int value) {
        // Lowest byte first: 0x01020304 becomes 04 03 02 01.
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    /** Little-endian, as the camera's IOCtrl structures are laid out. */
    public static byte[] shortToByte(short value) {
        // Lowest byte first: 0x0102 becomes 02 01.
        return new byte[]{(byte) value, (byte) (value >> 8)};
    }

    /** The camera's AV password: derived from its UID and the owner's user id (first 16 hex digits of MD5(uid + userId)). */
    public static String tutukPassWord(String uid, String userId) {
        return MD5Utils.MD5(uid + userId).substring(0, 16);
    }

    /** Current local time as yyyy-MM-dd HH:mm:ss. */
    public static String get24NowTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** Seconds as mm:ss (hh:mm:ss from one hour on). */
    public static String timeParse(int seconds) {
        // 3725 seconds gives 1h 2m 5s, shown as "01:02:05"; 125 seconds gives "02:05".
        int h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%02d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
    }

    public static Date stringToDate(String time, String pattern) throws ParseException {
        // Unlike the other readers, this one passes a ParseException on to the caller.
        return new SimpleDateFormat(pattern, Locale.US).parse(time);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // Stops when read returns -1 at the end of the stream.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
