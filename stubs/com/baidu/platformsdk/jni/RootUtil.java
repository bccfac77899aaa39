/*
 * Stand-in for the SDK's native root check (com.baidu.platformsdk.jni.RootUtil, a JNI library that
 * is not available here): the device counts as rooted when an su binary is on a system path.
 */
package com.baidu.platformsdk.jni;

import java.io.File;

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
