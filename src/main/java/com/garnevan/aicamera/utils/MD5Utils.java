/*
 * Computes the MD5 digest of a string's bytes in the platform default charset and returns it as 32
 * lowercase hex characters. The two public methods give the same text and differ only when the
 * algorithm is unavailable: MD5 then returns an empty string and getMD5 returns null.
 */
package com.garnevan.aicamera.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Md5加密工具类
 */
public class MD5Utils {

    public static String MD5(String paras) {
        String value;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(paras.getBytes());
            byte[] bytes = md5.digest();
            StringBuffer buf = new StringBuffer("");
            for (int nLoop = 0; nLoop < bytes.length; nLoop++) {
                // 将byte转为正整数
                int number = bytes[nLoop];
                // Java bytes are signed, so -1 becomes 255 and prints as "ff". Values below 16 get
                // a leading zero, so 10 prints as "0a".
                if (number < 0) {
                    number += 256;
                }
                // 小于0F的数需要在前面补0
                if (number < 16) {
                    buf.append("0");
                }
                buf.append(Integer.toHexString(number));
            }
            value = buf.toString();

        } catch (NoSuchAlgorithmException e) {
            System.out.println(e);
            value = "";
        }
        return value;
    }

    /**
     * 使用md5的算法进行加密
     */
    public static String getMD5(String content) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(content.getBytes());
            return getHashString(digest);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String getHashString(MessageDigest digest) {
        StringBuilder builder = new StringBuilder();
        for (byte b : digest.digest()) {
            // Writes the high nibble and then the low nibble as one hex digit each; masking with
            // 0xf drops the sign bits, so -1 gives "ff".
            builder.append(Integer.toHexString((b >> 4) & 0xf));
            builder.append(Integer.toHexString(b & 0xf));
        }
        return builder.toString();
    }
}
