/*
 * Stand-in for the passport sign-in library's SapiUtils (com.baidu.sapi2.utils): dip2px only.
 */
package com.baidu.sapi2.utils;

import android.content.Context;

public class SapiUtils {
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
