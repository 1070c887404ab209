/*
 * encrypt maps null to an empty string and returns any string of 32 lowercase hex characters
 * unchanged. Any other string is hashed from its UTF-8 bytes with md5Hex.
 */
package com.lorlenix.wygamesdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * 密码的发送与保存形式:明文 UTF-8 的 MD5 小写十六进制(32 位)。
 * 已是该形式的值(如服务器返回的密码)原样保留,所以保存、再登录用的都是同一形式。
 */
public class EncryptUtil {

    public static String encrypt(String pwd) {
        if (pwd == null) return "";
        if (pwd.matches("[0-9a-f]{32}")) return pwd;
        return md5Hex(pwd.getBytes(StandardCharsets.UTF_8));
    }

    static String md5Hex(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                // & 0xff turns a signed byte into 0–255, so %02x always writes exactly two digits;
                // for example, byte -1 becomes "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Every Java platform must provide MD5, so this path is not expected in practice.
            throw new IllegalStateException(e);
        }
    }
}
