/*
 * Parses JSON text into the given class with one shared Gson instance, which is reusable across
 * threads.
 */
package com.lorlenix.wygamesdk.utils;

import com.google.gson.Gson;

/**
 * 服务器返回的 JSON 解析为 bean。
 */
public class JsonUtils {
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }
}
