/*
 * Computes MD5 digests of byte arrays and renders bytes as two-digit hex text in lower or upper
 * case; toMd5 passes its digest to toHexString with no separator.
 */
package com.bridetra.platform.download.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 tools.
 */
public final class Md5Tools {

    /**
     * A private constructor, because the class only offers static methods.
     */
    private Md5Tools() {
    }

    public static String toMd5(byte[] bytes, boolean isUpperCase) {
        // An empty string is returned if the MD5 algorithm is unavailable.
        String ret = "";

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(bytes);
            byte[] md5bytes = md.digest();
            ret = toHexString(md5bytes, "", isUpperCase);
        } catch (NoSuchAlgorithmException e) {

        }

        return ret;
    }

    public static String toHexString(byte[] b, String separator,
                                     boolean isUpperCase) {
        StringBuilder sb = new StringBuilder();
        for (byte a : b) {
            // Masking with 0xFF reads the byte as 0 to 255, so -1 gives "ff" instead of a
            // sign-extended value.
            String ch = Integer.toHexString(a & 0xFF);
            if (isUpperCase) {
                ch = ch.toUpperCase();
            }
            // A single digit is padded, so 0x0A becomes "0a".
            if (ch.length() == 1) {
                sb.append("0");
            }
            // The separator follows every byte, including the last: {1, 2} with ":" gives
            // "01:02:".
            sb.append(ch).append(separator);
        }
        return sb.toString();
    }
}
