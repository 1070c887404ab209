/*
 * Reads one query parameter from a Uri, returning "" for a null Uri, an opaque Uri or an absent
 * key.
 */
package com.lorlenix.wygamesdk.utils;

import android.net.Uri;

/**
 * 读取地址里的查询参数。
 */
public class UriParamUtils {
    /** 参数值(已解码),没有时为空串 */
    public static String getParam(Uri uri, String key) {
        // getQueryParameter throws on an opaque Uri such as mailto:x, so those Uris are screened
        // out first.
        String value = uri == null || !uri.isHierarchical() ? null : uri.getQueryParameter(key);
        return value == null ? "" : value;
    }
}
