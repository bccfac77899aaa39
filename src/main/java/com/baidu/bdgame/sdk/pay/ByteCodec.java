package com.baidu.bdgame.sdk.pay;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Codec for text kept in local files and preferences: the UTF-8 bytes of the text, in Base64.
 * encode and decode return null when the text cannot be converted.
 */
public final class ByteCodec {

    private static final String CHARSET = "UTF-8";

    private ByteCodec() {
    }

    public static byte[] encode(String text) {
        try {
            return Base64.encode(text.getBytes(CHARSET), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public static String decode(byte[] data) {
        try {
            return new String(Base64.decode(data, Base64.DEFAULT), CHARSET);
        } catch (IllegalArgumentException e) {
            return null;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public static String decode(String data) {
        return decode(data.getBytes());
    }
}
