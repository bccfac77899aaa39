/*
 * Reads values from the application's manifest meta-data, falling back to a default or null when
 * they cannot be read.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class MetaDataUtils {

    private static final String META_KEY_SDK_TYPE = "BDSDKType";
    public static final int SDK_TYPE_NOT_FOUND = -1;

    private MetaDataUtils() {
    }

    public static int getMetaInt(Context context, String key, int defaultValue) {
        int value = defaultValue;
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // A missing metaData bundle throws NullPointerException, caught below, and
            // Bundle.getInt returns the default for an absent or non-int entry, so every failure
            // yields defaultValue.
            value = appInfo.metaData.getInt(key, defaultValue);
        } catch (PackageManager.NameNotFoundException e) {
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Returns null when the entry is absent or cannot be read.
     */
    public static String getMetaString(Context context, String key) {
        String value = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getString returns null for a value stored as another type, such as a numeric
            // manifest value.
            value = appInfo.metaData.getString(key);
        } catch (Exception e) {
        }
        return value;
    }

    public static int getSdkType(Context context) {
        // Yields -1 when BDSDKType is absent.
        return getMetaInt(context, META_KEY_SDK_TYPE, SDK_TYPE_NOT_FOUND);
    }
}
