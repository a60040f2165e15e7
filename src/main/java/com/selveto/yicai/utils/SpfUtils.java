/*
 * Static wrapper over one private SharedPreferences file that writes and reads values with the
 * typed put or get chosen by the runtime class of the value or the default. init must run before
 * any other method, since all of them use the static prefs it sets; writes use commit, so they
 * finish before returning.
 */
package com.selveto.yicai.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * sp工具
 */
public class SpfUtils {
    private static final String FILE_NAME = "dt";
    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 放值
     */
    public static void setParam(String key, Object p) {
        SharedPreferences.Editor editor = prefs.edit();
        // Null is stored as the string "null", so reading this key later with a non-String default
        // throws ClassCastException.
        if (p == null) {
            editor.putString(key, "null");
            editor.commit();
            return;
        }
        // Only String, Integer, Boolean, Float and Long are stored; any other type puts nothing,
        // though commit still runs.
        String clazz = p.getClass().getSimpleName();
        if ("String".equals(clazz)) {
            editor.putString(key, (String) p);
        } else if ("Integer".equals(clazz)) {
            editor.putInt(key, (Integer) p);
        } else if ("Boolean".equals(clazz)) {
            editor.putBoolean(key, (Boolean) p);
        } else if ("Float".equals(clazz)) {
            editor.putFloat(key, (Float) p);
        } else if ("Long".equals(clazz)) {
            editor.putLong(key, (Long) p);
        }
        editor.commit();
    }

    /**
     * 读值
     */
    public static Object getParam(String key, Object default_) {
        Object result = null;
        // default_ must not be null, since its class picks the getter, e.g. Integer 0 reads with
        // getInt; a default of any other type returns null.
        String clazz = default_.getClass().getSimpleName();
        if ("String".equals(clazz)) {
            result = prefs.getString(key, (String) default_);
        } else if ("Integer".equals(clazz)) {
            result = prefs.getInt(key, (Integer) default_);
        } else if ("Boolean".equals(clazz)) {
            result = prefs.getBoolean(key, (Boolean) default_);
        } else if ("Float".equals(clazz)) {
            result = prefs.getFloat(key, (Float) default_);
        } else if ("Long".equals(clazz)) {
            result = prefs.getLong(key, (Long) default_);
        }
        return result;
    }

    /**
     * 根据key值删除存储数据
     */
    public static void removeData(String key) {
        prefs.edit().remove(key).commit();
    }
}
