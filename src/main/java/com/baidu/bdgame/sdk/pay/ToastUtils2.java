package com.baidu.bdgame.sdk.pay;

import android.content.Context;

public class ToastUtils2 extends ToastHelper {

	public static void showShortToast(Context ctx, int resId) {
		showShortToastById(ctx, resId);
	}
}
