package com.baidu.bdgame.sdk.pay;

import com.bridetra.platform.download.utils.Md5Tools;

/**
 * MD5 digest as 32 lowercase hex characters.
 */
public final class Md5Utils {

    private Md5Utils() {
    }

    public static String digestHex(byte[] data) {
        return Md5Tools.toMd5(data, false);
    }
}
