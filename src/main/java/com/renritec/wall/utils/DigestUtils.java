/*
 * Produces the lowercase hex MD5 of a string's UTF-8 bytes, a 32-character result.
 */
package com.renritec.wall.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtils {

    /**
     * 字符串UTF-8字节的MD5十六进制值
     */
    public static String md5(String string) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(string.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking maps the signed byte to 0..255, so each byte prints as exactly two
                // digits; for example, -1 becomes "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Rethrows unchecked; a null input fails earlier, with a NullPointerException at
            // getBytes.
            throw new IllegalStateException(e);
        }
    }
}
