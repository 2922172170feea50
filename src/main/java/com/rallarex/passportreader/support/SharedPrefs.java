/*
 * Static wrappers around one private SharedPreferences file named "config". Each put writes a
 * single key and commits right away, and each get reads with a default supplied by the caller. The
 * put and get overloads dispatch by the type of the value. Other classes in this package read
 * settings such as "upLoadType" and the FTP values through it.
 */
package com.rallarex.passportreader.support;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Shared preference class
 */
public class SharedPrefs {
    private static String prefsName = "config";

    public static SharedPreferences getPreferences(Context context) {
        // MODE_PRIVATE limits the file to this app.
        SharedPreferences pref = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return pref;
    }

    public static boolean putInt(Context context, String key, int value) {
        SharedPreferences.Editor localEditor = getPreferences(context).edit();
        localEditor.putInt(key, value);
        // commit writes on the calling thread and returns whether the write succeeded, which is
        // passed back to the caller.
        return localEditor.commit();
    }

    public static boolean putBoolean(Context context, String key, Boolean value) {
        SharedPreferences.Editor localEditor = getPreferences(context).edit();
        // A null Boolean value throws NullPointerException when it is unboxed here.
        localEditor.putBoolean(key, value);
        return localEditor.commit();
    }

    public static boolean putString(Context context, String key, String value) {
        SharedPreferences.Editor localEditor = getPreferences(context).edit();
        localEditor.putString(key, value);
        return localEditor.commit();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        // Reading a key that was stored with a different type throws ClassCastException.
        return getPreferences(context).getInt(key, defaultValue);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static boolean getBoolean(Context context, String key, Boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static boolean put(Context context, String key, int value) {
        return putInt(context, key, value);
    }

    public static boolean put(Context context, String key, boolean value) {
        return putBoolean(context, key, value);
    }

    public static boolean put(Context context, String key, String value) {
        return putString(context, key, value);
    }

    public static int get(Context context, String key, int defaultValue) {
        return getInt(context, key, defaultValue);
    }

    public static boolean get(Context context, String key, boolean defaultValue) {
        return getBoolean(context, key, defaultValue);
    }

    public static String get(Context context, String key, String defaultValue) {
        return getString(context, key, defaultValue);
    }
}
