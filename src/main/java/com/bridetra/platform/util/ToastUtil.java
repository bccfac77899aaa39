package com.bridetra.platform.util;

import android.content.Context;

import com.baidu.bdgame.sdk.pay.ToastUtils;

/**
 * Short toasts; show and showToast are the same call.
 */
public class ToastUtil {

	public static void show(Context context, String text) {
		ToastUtils.showToast(context, text);
	}

	public static void showToast(Context context, String text) {
		ToastUtils.showToast(context, text);
	}
}
