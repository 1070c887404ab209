/*
 * Turns request JSON into UTF-8 bytes, signs those bytes with the configured app secret, and reads
 * response bodies as text. The signature is taken over the exact bytes passed in, so callers
 * should sign the array that encode returned and send that same array.
 */
package com.lorlenix.wygamesdk.utils;

import com.lorlenix.wygamesdk.config.SdkConfig;

import java.nio.charset.StandardCharsets;

import okhttp3.ResponseBody;

/**
 * 请求体编码、签名与返回体读取。
 * 请求体 = 请求 JSON 的 UTF-8 字节;签名(请求头 sign) = MD5(请求体字节 + appSecret 的 UTF-8 字节) 的小写十六进制。
 */
public class StreamUtils {

    public static byte[] encode(String json) {
        // A null json becomes an empty body instead of failing.
        return (json == null ? "" : json).getBytes(StandardCharsets.UTF_8);
    }

    public static String sign(byte[] body) {
        byte[] secret = (SdkConfig.appSecret == null ? "" : SdkConfig.appSecret).getBytes(StandardCharsets.UTF_8);
        // Body bytes come first and secret bytes after them. For example, a 10-byte body and a
        // 6-byte secret give a 16-byte input to md5Hex.
        byte[] all = new byte[body.length + secret.length];
        System.arraycopy(body, 0, all, 0, body.length);
        System.arraycopy(secret, 0, all, body.length, secret.length);
        return EncryptUtil.md5Hex(all);
    }

    /** 返回体全文(UTF-8),读失败时为空串 */
    public static String readString(ResponseBody body) {
        try {
            // An OkHttp ResponseBody can be read only once, so this call consumes the body.
            return body.string();
        } catch (Exception e) {
            LogUtils.logError("read response error: " + e);
            return "";
        }
    }
}
