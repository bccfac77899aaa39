package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.widget.TextView;

public class ViewUtil {

    public static void setColoredText(TextView textView, String text, int color, int start, int end) {
        ToastUtils.setColorSpan(textView, text, color, start, end);
    }

    /**
     * name is a string resource name.
     */
    public static void showToast(Context context, String name) {
        ToastUtils.showTip(context, name);
    }
}
