/*
 * Answers questions about the device's primary system language and remembers the last language
 * code it saw under the "current_language" preference, so isSystemLanguageChanged can report a
 * switch. The checks compare only the language part of the locale; isSimplifiedChinese also
 * requires the country CN.
 */
package com.garnevan.aicamera.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

public class LanguageUtils {

    private static String CHINESE = "zh";

    private static String CHINESE_REGION = "CN";

    private static String ENGLISH = "en";

    private static String JAPANESE = "ja";

    private static String RUSSIAN = "ru";

    /**
     * 获取系统语言
     */
    private static Locale getSystemLocale(Context context) {
        // Before Android N the configuration holds a single locale; from N on it holds a list, and
        // entry 0 is the user's top choice.
        Configuration config = context.getResources().getConfiguration();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return config.locale;
        } else {
            return config.getLocales().get(0);
        }
    }

    /**
     * 获取系统语言和指定语言是否一致
     *
     * @param context  context
     * @param language 指定的语言
     * @return boolean
     */
    private static boolean isSystemLanguageTheSpecified(Context context, String language) {
        Locale systemLocale = getSystemLocale(context);
        // Building a Locale lowercases the code, so a stored "EN" still matches. The country is
        // ignored, so en_US and en_GB both match "en".
        Locale specified = new Locale(language);

        if (systemLocale.getLanguage().equals(specified.getLanguage())) {
            return true;
        }
        return false;
    }

    public static boolean isSimplifiedChinese(Context context) {
        Locale systemLocale = getSystemLocale(context);
        // Both parts must match: zh_CN gives true, while zh_TW gives false here even though
        // isChinese returns true.
        return CHINESE.equals(systemLocale.getLanguage()) && CHINESE_REGION.equals(systemLocale.getCountry());
    }

    public static boolean isChinese(Context context) {
        return isSystemLanguageTheSpecified(context, CHINESE);
    }

    public static boolean isEnglish(Context context) {
        return isSystemLanguageTheSpecified(context, ENGLISH);
    }

    public static boolean isJapanese(Context context) {
        return isSystemLanguageTheSpecified(context, JAPANESE);
    }

    public static boolean isRussian(Context context) {
        return isSystemLanguageTheSpecified(context, RUSSIAN);
    }

    public static boolean isSystemLanguageChanged(Context context) {
        String currentLanguage = UtilSharedPreference.getStringValue(context, "current_language");
        String systemLanguage = getSystemLocale(context).getLanguage();

        // The first call only records the language and reports no change. Later calls compare the
        // stored code with the system language; on a difference they store the new code and return
        // true, so each switch is reported once.
        if (TextUtils.isEmpty(currentLanguage)) {
            UtilSharedPreference.saveString(context, "current_language", systemLanguage);
            return false;
        }

        if (isSystemLanguageTheSpecified(context, currentLanguage)) {
            return false;
        } else {
            UtilSharedPreference.saveString(context, "current_language", systemLanguage);
            return true;
        }
    }
}
