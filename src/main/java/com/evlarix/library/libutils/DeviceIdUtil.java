/*
 * Derives a device identifier by joining the IMEI, ANDROID_ID, build serial and a build-derived
 * UUID with | separators, then hashing the joined text with SHA-1 into uppercase hex. The private
 * readers catch their own exceptions and fall back to an empty string, so getDeviceId simply skips
 * parts that are null or empty. If every part is empty, or hashing fails, it returns an empty
 * string. The IMEI and ANDROID_ID readers take their context from the Cocos activity. getPhoneInfo
 * separately builds a labelled, multi-line dump of Build fields.
 */
package com.evlarix.library.libutils;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;
import java.util.Locale;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;

public class DeviceIdUtil {

    /**
     * Writes two hex digits per byte: masking with 0xFF maps negative bytes into 0..255, and a
     * single digit gets a leading zero, so byte -1 becomes FF and 10 becomes 0A.
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                sb.append("0");
            }
            sb.append(hex);
        }
        return sb.toString().toUpperCase(Locale.CHINA);
    }

    // 获得设备硬件ANDROIDID
    private static String getAndroidId() {
        String androidId = "";
        try {
            ContentResolver cr = Cocos2dxActivity.getContext().getContentResolver();
            androidId = Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidId;
    }

    // 获得设备的唯一标识码
    public static String getDeviceId(String androidId)
    {
        // Example with no IMEI, ANDROID_ID abc, serial S1 and UUID u: the joined text is abc|S1|u
        // and its SHA-1 hex is returned. A trailing | appears only when the UUID part is empty.
        StringBuilder joinedIds = new StringBuilder();
        String imei = getIMEI();
        String deviceAndroidId = getAndroidId();
        String serial = getSerial();
        // Removing the dashes means a successful UUID contributes 32 hex characters.
        String uuid = getDeviceUUID().replace("-", "");

        if (imei != null && imei.length() > 0) {
            joinedIds.append(imei);
            joinedIds.append("|");
        }

        // the passed id is only used when the device's own id is empty
        if (deviceAndroidId != null && deviceAndroidId.length() > 0) {
            androidId = deviceAndroidId;
        }

        if (androidId != null && androidId.length() > 0) {
            joinedIds.append(androidId);
            joinedIds.append("|");
        }

        if (serial != null && serial.length() > 0) {
            joinedIds.append(serial);
            joinedIds.append("|");
        }

        if (uuid != null && uuid.length() > 0) {
            joinedIds.append(uuid);
        }

        String hashHex = "";
        if (joinedIds.length() > 0) {
            try {
                // A successful result is 40 uppercase hex characters.
                byte[] hash = getHashByString(joinedIds.toString());
                hashHex = bytesToHex(hash);
                // An empty digest from getHashByString gives an empty hex string, so control falls
                // through to the empty result below.
                if (hashHex != null && hashHex.length() > 0) {
                    return hashHex;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    /**
     * Builds a fixed digit prefix followed by one digit per Build field, each being that field's
     * length modulo 10; a BOARD of length 12, for example, adds 2. The string's hashCode becomes
     * the UUID's high 64 bits and SERIAL's hashCode its low 64 bits, so devices with the same
     * field lengths and serial get the same value.
     */
    private static String getDeviceUUID() {

        String uuid = "";
        try {
            String dev = "165768351837" + Build.BOARD.length() % 10
                    + Build.BRAND.length() % 10 + Build.DEVICE.length() % 10

                    + Build.HARDWARE.length() % 10 + Build.ID.length() % 10
                    + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10
                    + Build.SERIAL.length() % 10;
            uuid = new UUID(dev.hashCode(), Build.SERIAL.hashCode()).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return uuid;
    }

    /**
     * Returns the 20-byte SHA-1 of the UTF-8 text, or an empty array if the digest cannot be
     * created.
     */
    private static byte[] getHashByString(String s) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
            messageDigest.reset();
            messageDigest.update(s.getBytes("UTF-8"));
            return messageDigest.digest();
        }catch (Exception e){
            return new byte[0];
        }
    }

    /**
     * Without the permission the platform throws a SecurityException, and a missing service leads
     * to a null dereference. Both are caught and leave the empty string; the platform call itself
     * may also return null.
     */
    @SuppressLint("MissingPermission")
    private static String getIMEI() {
        String imei = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) Cocos2dxActivity.getContext().getSystemService(Context.TELEPHONY_SERVICE);

            imei = telephonyManager.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return imei;
    }

    /**
     * Produces one labelled line per Build field plus the radio version, with no newline after the
     * last line; getDeviceId does not use it.
     */
    public static String getPhoneInfo() {

        StringBuffer sb = new StringBuffer();
        sb.append("主板：" + Build.BOARD).append("\n");
        sb.append("系统启动程序版本号：" + Build.BOOTLOADER).append("\n");
        sb.append("系统定制商：" + Build.BRAND).append("\n");
        sb.append("cpu指令集：" + Build.CPU_ABI).append("\n");
        sb.append("cpu指令集2 " + Build.CPU_ABI2).append("\n");
        sb.append("设置参数：" + Build.DEVICE).append("\n");
        sb.append("显示屏参数：" + Build.DISPLAY).append("\n");
        sb.append("www.2cto.com无线电固件版本：" + Build.getRadioVersion()).append("\n");
        sb.append("硬件识别码：" + Build.FINGERPRINT).append("\n");
        sb.append("硬件名称：" + Build.HARDWARE).append("\n");
        sb.append("HOST: " + Build.HOST).append("\n");
        sb.append("修订版本列表：" + Build.ID).append("\n");
        sb.append("硬件制造商：" + Build.MANUFACTURER).append("\n");
        sb.append("版本：" + Build.MODEL).append("\n");
        sb.append("硬件序列号：" + Build.SERIAL).append("\n");
        sb.append("手机制造商：" + Build.PRODUCT).append("\n");
        sb.append("描述Build的标签：" + Build.TAGS).append("\n");
        sb.append("TIME: " + Build.TIME).append("\n");
        sb.append("builder类型：" + Build.TYPE).append("\n");
        sb.append("USER: " + Build.USER);
        return sb.toString();
    }

    /**
     * Reads the field directly; the try only guards that access.
     */
    private static String getSerial() {
        String serial = "";
        try {
            serial = Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return serial;
    }
}
