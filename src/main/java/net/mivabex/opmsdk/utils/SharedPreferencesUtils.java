/*
 * Static typed get and put helpers over Android SharedPreferences, all reached through
 * OpmSDK.getInstance().applicationContext, so that context has to be set before the first call.
 * Overloads without a fileName work on the store named by FILE_NAME, opened with MODE_PRIVATE, and
 * overloads with a fileName open that store with MODE_MULTI_PROCESS. The class keeps no state of
 * its own: each call looks the store up again, and every put commits before it returns. Getters
 * hand back defaultValue when the key is absent.
 */
package net.mivabex.opmsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import net.mivabex.opmsdk.OpmSDK;

public class SharedPreferencesUtils {

    /**
     * Every two-argument getter and putter opens this store. The three-argument overloads read or
     * write it too when called with fileName "preferences", because the store is chosen by name.
     */
    private static final String FILE_NAME = "preferences";
    /**
     * Key name offered to callers; the methods here accept any key string, so it lands in
     * whichever store the caller chooses.
     */
    public static final String IS_TEST_SERVER = "is_test_server";

    /**
     * 从preferences中取值
     * @param key 键值，依据键值取值
     * @param defaultValue 默认值
     * 若未找到键值key，返回默认值
     */
    public static int getInt(String key, int defaultValue) {
        // Context.getSharedPreferences returns the same object for the same name within a process,
        // so repeating the lookup on each call reuses the loaded store rather than rereading the
        // file every time.
        SharedPreferences preferences = OpmSDK.getInstance().applicationContext.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        // If the key holds a value of another type, for example one written with putLong, getInt
        // throws ClassCastException instead of returning defaultValue.
        return preferences.getInt(key, defaultValue);
    }
    public static float getFloat(String key, float defaultValue) {
        SharedPreferences preferences = OpmSDK.getInstance().applicationContext.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        // Like getInt, this returns defaultValue only when the key is missing, not when it holds a
        // differently typed value.
        return preferences.getFloat(key, defaultValue);
    }
    public static String getString(String key, String defaultValue) {
        SharedPreferences preferences = OpmSDK.getInstance().applicationContext.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        // A stored value comes back as written; defaultValue, which may itself be null, is
        // returned only for a missing key.
        return preferences.getString(key, defaultValue);
    }
    public static boolean getBoolean(String key, boolean defaultValue) {
        SharedPreferences preferences = OpmSDK.getInstance().applicationContext.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * 向preferences中存值
     * @param key 键值
     * @param value 值
     */
    public static void putInt(String key, int value) {
        SharedPreferences preferences = OpmSDK.getInstance().applicationContext.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        // Each put opens its own Editor, so writing several keys costs one commit, and one disk
        // write, per key.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        // commit writes synchronously on the calling thread, so a following get sees the value;
        // the boolean it returns is not passed on to the caller.
        editor.commit();
    }


    public static void putFloat(String key, float value) {
        SharedPreferences preferences = OpmSDK.getInstance().applicationContext.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    public static void putString (String key, String value) {
        SharedPreferences preferences = OpmSDK.getInstance().applicationContext.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Editor.putString with a null value removes the key, after which getString returns its
        // defaultValue.
        editor.putString(key, value);
        editor.commit();
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences preferences = OpmSDK.getInstance().applicationContext.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Longs are kept under their own type; reading this key back needs getLong, since getInt on it
     * throws ClassCastException.
     */
    public static void putLong(String key, long value) {
        SharedPreferences preferences = OpmSDK.getInstance().applicationContext.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static long getLong(String key, long defaultValue) {
        SharedPreferences preferences = OpmSDK.getInstance().applicationContext.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        return preferences.getLong(key, defaultValue);
    }

    public static void putInt(String key, int value, String fileName) {
        // MODE_MULTI_PROCESS makes Android check the file on disk for changes even when the store
        // is already loaded, so values written by another process can be picked up on a later
        // call.
        SharedPreferences preferences = OpmSDK.getInstance().applicationContext.getSharedPreferences(fileName,
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }


    public static void putFloat(String key, float value, String fileName) {
        SharedPreferences preferences = OpmSDK.getInstance().applicationContext.getSharedPreferences(fileName,
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    public static void putString (String key, String value, String fileName) {
        SharedPreferences preferences = OpmSDK.getInstance().applicationContext.getSharedPreferences(fileName,
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void putBoolean(String key, boolean value, String fileName) {
        SharedPreferences preferences = OpmSDK.getInstance().applicationContext.getSharedPreferences(fileName,
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void putLong(String key, long value, String fileName) {
        SharedPreferences preferences = OpmSDK.getInstance().applicationContext.getSharedPreferences(fileName,
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static int getInt(String key, int defaultValue, String fileName) {
        // Reads come from the named store only; a key written by the two-argument putInt is not
        // found here unless fileName is "preferences".
        SharedPreferences preferences = OpmSDK.getInstance().applicationContext.getSharedPreferences(fileName,
                Context.MODE_MULTI_PROCESS);
        return preferences.getInt(key, defaultValue);
    }
    public static float getFloat(String key, float defaultValue, String fileName) {
        SharedPreferences preferences = OpmSDK.getInstance().applicationContext.getSharedPreferences(fileName,
                Context.MODE_MULTI_PROCESS);
        return preferences.getFloat(key, defaultValue);
    }
    /**
     * Returns defaultValue when fileName names a store that does not yet hold the key, including a
     * store never written before.
     */
    public static String getString(String key, String defaultValue, String fileName) {
        SharedPreferences preferences = OpmSDK.getInstance().applicationContext.getSharedPreferences(fileName,
                Context.MODE_MULTI_PROCESS);
        return preferences.getString(key, defaultValue);
    }
    public static boolean getBoolean(String key, boolean defaultValue, String fileName) {
        SharedPreferences preferences = OpmSDK.getInstance().applicationContext.getSharedPreferences(fileName,
                Context.MODE_MULTI_PROCESS);
        return preferences.getBoolean(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue, String fileName) {
        SharedPreferences preferences = OpmSDK.getInstance().applicationContext.getSharedPreferences(fileName,
                Context.MODE_MULTI_PROCESS);
        return preferences.getLong(key, defaultValue);
    }
}
