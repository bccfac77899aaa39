package com.baidu.bdgame.sdk.pay;

import com.bridetra.platform.download.utils.Md5Tools;

/**
 * Bytes as lowercase hex, two characters a byte.
 */
public final class HexUtils {

    private HexUtils() {
    }

    public static String bytesToHex(byte[] bytes) {
        return Md5Tools.toHexString(bytes, "", false);
    }
}
