/*
 * Declares static put methods for String, boolean, float, int and long values. Each type has a
 * default form and an overload that takes a file name.
 */
package com.mivabex.md.util;

public class SharedPreferencesUtils {

    public static final String IS_TEST_SERVER = "is_test_server";


    private static final String FILE_NAME = "preferences";

    /**
     * The two-argument form of each type is the one PreferenceData.setValue calls.
     */
    public static void putString(final String key, final String value) {

    }

    public static void putString(final String key, final String value, final String fileName) {

    }

    public static void putBoolean(final String key, boolean value) {

    }

    public static void putBoolean(final String key, final boolean value, final String fileName) {

    }

    public static void putFloat(final String key, float value) {

    }

    public static void putFloat(final String key, final float value, final String fileName) {

    }


    public static void putInt(final String key, final int value) {

    }

    public static void putInt(final String key, final int value, final String fileName) {

    }


    public static void putLong(final String key, final long value) {

    }

    public static void putLong(final String key, final long value, final String fileName) {

    }

}
