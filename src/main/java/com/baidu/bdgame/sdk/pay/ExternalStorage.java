package com.baidu.bdgame.sdk.pay;

import android.os.Environment;

public class ExternalStorage {

    public static boolean isMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isAvailable() {
        return isMounted();
    }

    public static String getRootDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getRootPath() {
        return getRootDir();
    }
}
