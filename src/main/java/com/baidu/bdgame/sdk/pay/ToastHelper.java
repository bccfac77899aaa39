/*
 * Shows short, long or centered toasts from text or from a string resource id; the text variants
 * skip null or empty text, while the id variants always call Toast.makeText.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

public class ToastHelper {

	public static void showShortToast(Context ctx, String toast) {
		// TextUtils.isEmpty treats null and "" alike, so neither one shows an empty toast.
		if (TextUtils.isEmpty(toast)) {
			return;
		}
		Toast.makeText(ctx, toast, Toast.LENGTH_SHORT).show();
	}

	public static void showShortToastById(Context ctx, int resId) {
		Toast.makeText(ctx, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Same as showShortToastById, under the name most screens call.
	 */
	public static void showShortToast(Context ctx, int resId) {
		showShortToastById(ctx, resId);
	}

	public static void showLongToast(Context ctx, String toast) {
		if (TextUtils.isEmpty(toast)) {
			return;
		}
		Toast.makeText(ctx, toast, Toast.LENGTH_LONG).show();
	}

	public static void showLongToastById(Context ctx, int resId) {
		Toast.makeText(ctx, resId, Toast.LENGTH_LONG).show();
	}

	/**
	 * This is an instance method, unlike the static ones above, so a ToastHelper object is needed;
	 * CENTER with zero offsets puts the toast mid-screen.
	 */
	public void showCenteredToast(Context ctx, String toast) {
		if (TextUtils.isEmpty(toast)) {
			return;
		}
		Toast toi = Toast.makeText(ctx, toast, Toast.LENGTH_SHORT);
		toi.setGravity(Gravity.CENTER, 0, 0);
		toi.show();
	}

	public void showCenteredToastById(Context ctx, int resId) {
		Toast toi = Toast.makeText(ctx, resId, Toast.LENGTH_SHORT);
		toi.setGravity(Gravity.CENTER, 0, 0);
		toi.show();
	}
}
