/*
 * Reads a channel string that was appended to the end of an APK file, optionally DES-decrypting
 * it, and returns a default when none can be read. readTrailer checks the last bytes for the
 * "MCPT" marker and reads the version string before it. readPayload then walks further back, from
 * the version's start, over a flag, a length and the content. Every failure is caught in
 * readChannelFromFile and becomes null, which getChannel turns into the caller's default.
 */
package com.lorlenix.channel;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ChannelReader {
    /**
     * Fixed 8-byte CBC initialization vector used by desCipher; decryption only succeeds if the
     * content was encrypted with this same vector and key.
     */
    private static final byte[] iv = {1, 3, 1, 4, 5, 2, 0, 1};

    /**
     * 从APK中读取渠道号
     *
     * @param apkFile APK文件
     * @param channelkey 解密密钥
     * @return 如果没有读到那么就会返回null
     */
    public static String readChannelFromFile(File apkFile, String channelkey){
        // A null payload makes new String throw; the catch below turns that into null, as it does
        // for I/O and decryption errors.
        try {
            return new String(readPayload(apkFile, channelkey), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Calls getPackageCodePath through reflection, so any object with that method works; any
     * failure yields null.
     */
    private static String getApkPath(Object context) {
        try {
            return (String) context.getClass().getMethod("getPackageCodePath").invoke(context);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getChannel(Object context,String channelkey,
                                 String defaultValue) {
        File apkFile=new File(getApkPath(context));
        String channel=readChannelFromFile(apkFile,channelkey);
        // Both a missing and an empty channel fall back to defaultValue.
        return (channel == null||channel.length() == 0) ? defaultValue : channel;
    }


    private static byte[] readPayload(File apkFile,String channelkey) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] payload;
        RandomAccessFile raf=new RandomAccessFile(apkFile, "r");
        try {
            // result[0] is the offset where the version string starts (or the marker offset if the
            // marker is absent); result[1] is the version, or null when the marker is missing.
            Object[] result = readTrailer(raf);

            long versionOffset=(long)result[0];
            String version=(String)result[1];

            boolean encrypt=false;
            // Any version other than formatVersion, including null, gives a null payload. Example
            // for a 1000-byte file whose trailer has version length 3: the version sits at
            // 991..993, the flag at 990, the length at 988..989, and a length of 10 puts the
            // content at 978..987.
            if(formatVersion.equals(version)) {
                // 版本号之前依次为: 内容 + 内容长度(2字节, 小端) + 加密标志(1字节)
                byte[] encryptFlag = new byte[1];
                readAt(raf, versionOffset - encryptFlag.length, encryptFlag);
                encrypt = (encryptFlag[0] == 1);
                ByteBuffer buf = ByteBuffer.allocate(2);

                byte[] sizeTemp = new byte[buf.capacity()];
                readAt(raf, versionOffset - encryptFlag.length - buf.capacity(), sizeTemp);
                // The length is a signed short, so values above 32767 turn negative and the array
                // allocation below throws.
                short mcptSize = readShortLE(sizeTemp, 0);
                byte[] mcptContent = new byte[mcptSize];
                readAt(raf, versionOffset - encryptFlag.length - buf.capacity() - mcptSize, mcptContent);
                if (encrypt) {
                    if(channelkey!=null&&channelkey.length()>0) {
                        // DESKeySpec uses the first 8 bytes of the UTF-8 key and throws for
                        // shorter keys, which readChannelFromFile reports as null.
                        mcptContent = decrypt(channelkey, mcptContent);
                    } else {
                        mcptContent = null;// 没有密钥时读不出渠道号,返回默认值
                    }
                }
                payload = mcptContent;
            }else{
                payload=null;
            }
        } finally {
            raf.close();
        }
        return payload;
    }
    /**
     * Four-byte marker that must be the file's last bytes for a trailer to be recognised.
     */
    private static String mcptValue="MCPT";
    /**
     * The only trailer version readPayload understands.
     */
    private static String formatVersion="1.1";

    /**
     * Assembles bytes[offset] as the low byte and bytes[offset+1] as the high byte.
     */
    private static short readShortLE(byte[] bytes, int offset) {
        ByteBuffer buffer = ByteBuffer.allocate(2);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(bytes[offset]);
        buffer.put(bytes[offset + 1]);
        return buffer.getShort(0);
    }
    /**
     * readFully throws EOFException if fewer than buf.length bytes remain, including when a
     * negative computed offset is rejected by seek.
     */
    private static void readAt(RandomAccessFile raf,long offset, byte[] buf) throws IOException {
        raf.seek(offset);
        raf.readFully(buf);
    }
    private static byte[] desCipher(int opmode, String key, byte[] data) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        DESKeySpec desKeySpec = new DESKeySpec(key.getBytes("UTF-8"));
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
        // CBC with PKCS5 padding; doFinal fails with BadPaddingException when the key or data does
        // not match.
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(opmode, secretKey, new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }

    private static byte[] decrypt(String key, byte[] cipherData) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return desCipher(Cipher.DECRYPT_MODE, key, cipherData);
    }
    private static Object[] readTrailer(RandomAccessFile raf) throws IOException {
        byte[] mcptHeader=mcptValue.getBytes("UTF-8");
        byte[] mcptTemp = new byte[mcptHeader.length];
        String version=null;
        // The marker is expected in the last four bytes.
        long mcptFlagOffset=raf.length()-mcptTemp.length;
        readAt(raf, mcptFlagOffset, mcptTemp);
        if(Arrays.equals(mcptTemp, mcptHeader)){
            // 文件尾部依次为: 版本号 + 版本号长度(2字节, 小端) + "MCPT"
            byte[] buf = new byte[2];
            readAt(raf, mcptFlagOffset-buf.length, buf);
            short versionSize=readShortLE(buf, 0);

            // Moves the offset back over the length field and the version, so the caller measures
            // the next fields from the version's first byte.
            mcptFlagOffset=mcptFlagOffset-buf.length-versionSize;
            byte[] versionBytes = new byte[versionSize];
            readAt(raf, mcptFlagOffset, versionBytes);
            version=new String(versionBytes, "UTF-8");
        }
        return new Object[]{ mcptFlagOffset,version};
    }
}
