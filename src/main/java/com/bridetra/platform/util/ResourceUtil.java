package com.bridetra.platform.util;

import android.content.Context;

import com.baidu.bdgame.sdk.pay.ResourceHelper;

/**
 * Another name for the look-ups in ResourceHelper. getResId, getResourceId and getString give
 * string ids here.
 */
public class ResourceUtil {

	public static int getId(Context context, String name) {
		return ResourceHelper.getId(context, name);
	}

	public static int getViewId(Context context, String name) {
		return ResourceHelper.getId(context, name);
	}

	public static int getLayoutId(Context context, String name) {
		return ResourceHelper.getLayoutId(context, name);
	}

	public static int getLayout(Context context, String name) {
		return ResourceHelper.getLayoutId(context, name);
	}

	public static int getStringId(Context context, String name) {
		return ResourceHelper.getStringId(context, name);
	}

	public static int getString(Context context, String name) {
		return ResourceHelper.getStringId(context, name);
	}

	public static int getResId(Context context, String name) {
		return ResourceHelper.getStringId(context, name);
	}

	public static int getResourceId(Context context, String name) {
		return ResourceHelper.getStringId(context, name);
	}

	public static int getDrawableId(Context context, String name) {
		return ResourceHelper.getDrawableId(context, name);
	}

	public static int getDrawable(Context context, String name) {
		return ResourceHelper.getDrawableId(context, name);
	}

	public static int getStyleId(Context context, String name) {
		return ResourceHelper.getStyleId(context, name);
	}

	public static int getStyle(Context context, String name) {
		return ResourceHelper.getStyleId(context, name);
	}

	public static int getAnimId(Context context, String name) {
		return ResourceHelper.getAnimId(context, name);
	}
}
