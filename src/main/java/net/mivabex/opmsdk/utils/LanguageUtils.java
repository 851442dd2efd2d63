/*
 * Stores a chosen language code (0 default, 1 Chinese, 2 English) in the private i18n preferences
 * and reads it back. It also checks whether the system locale is exactly zh-CN, and can start an
 * activity as the root of a fresh task.
 */
package net.mivabex.opmsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.LocaleList;
import android.util.Log;

import java.util.Locale;

public class LanguageUtils {

    private static final String TAG = "LanguageUtils";

    private static Locale zhLocale = new Locale("zhCN");

    public static final String LANGUAGE_EN_STR = "English";
    public static final String LANGUAGE_ZH_CN_STR = "中文";

    public static final String I18N = "i18n";
    public static final String LOCALE_LANGUAGE = "locale_language";

    public static final int LANGUAGE_DEFAULT = 0;
    public static final int LANGUAGE_ZH_CN = 1;
    public static final int LANGUAGE_EN = 2;

    public static void toRestartMainActivity(Activity context, Class cls) {
        Intent intent = new Intent(context, cls);
        // CLEAR_TASK combined with NEW_TASK finishes every activity in the current task before cls
        // starts, so Back does not return to the old screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static void putLanguageType(Context context, int languageType) {
        SharedPreferences preferences = context.getSharedPreferences(I18N, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(LOCALE_LANGUAGE, languageType);
        // commit writes synchronously, so a restart right after this call already sees the new
        // value.
        editor.commit();
    }

    public static int getLanguageType(Context context) {
        //当前语言类型0：默认，1：中文，2：英文
        SharedPreferences preferences = context.getSharedPreferences("i18n", Context.MODE_PRIVATE);
        // Returns LANGUAGE_DEFAULT (0) when nothing has been stored. The literal file name equals
        // I18N, so it reads the same file that putLanguageType writes.
        return preferences.getInt(LOCALE_LANGUAGE, LANGUAGE_DEFAULT);
    }

    public static boolean isChina() {
        String language;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList locales = LocaleList.getDefault();
            //当前默认语言
            Locale locale = locales.get(0);
            // On API 24 and later, only the first entry of the user's locale list counts.
            language = locale.getLanguage() + "-" + locale.getCountry();
        } else {
            //当前默认语言
            Locale locale = Locale.getDefault();
            language = locale.getLanguage() + "-" + locale.getCountry();
        }
        Log.i(TAG, "language: " + language);
        // Both language and country must match. zh-TW, or a bare zh that yields "zh-", returns
        // false.
        return "zh-CN".equalsIgnoreCase(language);
    }


}
