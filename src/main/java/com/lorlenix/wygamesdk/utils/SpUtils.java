/*
 * Wraps one private SharedPreferences file, wy_sdk_sp, behind a lazily created singleton so every
 * SDK caller shares the same store. Writes use apply, so a new value is readable at once while the
 * disk write happens later without blocking. A map is saved as one Gson JSON string under a single
 * key and read back as an insertion-ordered LinkedHashMap.
 */
package com.lorlenix.wygamesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * SDK 的 SharedPreferences(文件 wy_sdk_sp);map 以 JSON 保存。
 */
public class SpUtils {
    /**
     * The field is volatile so the double-checked creation in getInstance hands other threads a
     * fully built instance.
     */
    private static volatile SpUtils sInstance;
    private final SharedPreferences sp;

    private SpUtils() {
        // ResourceUtils.init must already have run; otherwise getContext is null and creating the
        // singleton fails.
        sp = ResourceUtils.getContext().getSharedPreferences("wy_sdk_sp", Context.MODE_PRIVATE);
    }

    public static SpUtils getInstance() {
        if (sInstance == null) {
            synchronized (SpUtils.class) {
                if (sInstance == null) {
                    sInstance = new SpUtils();
                }
            }
        }
        return sInstance;
    }

    public void put(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public void put(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        put(key, value);
    }

    public String getString(String key) {
        // A missing key reads as "" here. getMap instead reads with a null default so it can tell
        // a missing key from a saved one.
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public long getLong(String key) {
        return sp.getLong(key, 0L);
    }

    public void putMap(String key, Map<String, String> map) {
        put(key, new Gson().toJson(map));
    }

    /** 没有保存时为空 map */
    public LinkedHashMap<String, String> getMap(String key) {
        // Gson writes a null map as the JSON text null, and reading that text back gives null
        // rather than an empty map.
        String json = getString(key, null);
        return json == null ? new LinkedHashMap<String, String>() : new Gson().<LinkedHashMap<String, String>>fromJson(json,
                new TypeToken<LinkedHashMap<String, String>>() {}.getType());
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }
}
