package com.baidu.platformsdk.jni;

import java.io.File;

/**
 * Tells whether the device is rooted: an su binary on the system path.
 */
public final class RootUtil {

    private static final String[] SU_DIRS = {
            "/system/bin/", "/system/xbin/", "/sbin/", "/system/sbin/", "/vendor/bin/"
    };

    private RootUtil() {
    }

    public static boolean nativeIsRoot() {
        for (String dir : SU_DIRS) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }
}
