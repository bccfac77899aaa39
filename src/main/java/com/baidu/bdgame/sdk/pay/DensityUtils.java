/*
 * Converts between dp and pixels using the display's densityDpi over a 160 dpi baseline, and
 * reports screen pixel sizes, all read through the application context's resources.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.util.DisplayMetrics;

public class DensityUtils {

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dpToPx(Context context, int dpValue) {
        // At 480 dpi the scale is 3.0, so dpToPx(10) computes 30.5 and truncates to 30; the 0.5
        // offset rounds non-negative results to the nearest int.
        float scale = context.getApplicationContext().getResources()
                .getDisplayMetrics().densityDpi / DENSITY_BASELINE;
        return (int) (dpValue * scale + ROUNDING_OFFSET);
    }

    /**
     * 根据手机的分辨率从 px(像素)的单位 转成为 dp
     */
    public static int pxToDp(Context context, int pxValue) {
        float scale = context.getApplicationContext().getResources()
                .getDisplayMetrics().densityDpi / DENSITY_BASELINE;
        // At 480 dpi, pxToDp(31) computes 10.83 and returns 10.
        return (int) (pxValue / scale + ROUNDING_OFFSET);
    }

    private static final float DENSITY_BASELINE = 160.0f;
    private static final float ROUNDING_OFFSET = 0.5f;

    /**
     * 获取像素高度
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getApplicationContext().getResources()
                .getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * 获取像素宽度
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getApplicationContext().getResources()
                .getDisplayMetrics();
        return dm.widthPixels;
    }

    /**
     * Taking the min and max of width and height gives the same value in portrait and landscape.
     */
    public static int getShortSide(Context context) {
        return Math.min(getScreenWidth(context), getScreenHeight(context));
    }

    public static int getLongSide(Context context) {
        return Math.max(getScreenWidth(context), getScreenHeight(context));
    }
}
