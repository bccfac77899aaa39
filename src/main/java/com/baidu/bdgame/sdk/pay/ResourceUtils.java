package com.baidu.bdgame.sdk.pay;

import android.content.Context;

/**
 * Another name for the look-ups in ResourceHelper; getString gives the text itself, through
 * ResourceUtils2.
 */
public class ResourceUtils {

	public static int a(Context context, String name) {
		return ResourceHelper.getId(context, name);
	}

	public static int b(Context context, String name) {
		return ResourceHelper.getStringId(context, name);
	}

	public static int e(Context context, String name) {
		return ResourceHelper.getLayoutId(context, name);
	}

	public static int getId(Context context, String name) {
		return ResourceHelper.getId(context, name);
	}

	public static int getViewId(Context context, String name) {
		return ResourceHelper.getId(context, name);
	}

	public static int getIdByName(Context context, String name) {
		return ResourceHelper.getId(context, name);
	}

	public static int getIdRes(Context context, String name) {
		return ResourceHelper.getId(context, name);
	}

	public static int getResourceId(Context context, String name) {
		return ResourceHelper.getId(context, name);
	}

	public static int getLayoutId(Context context, String name) {
		return ResourceHelper.getLayoutId(context, name);
	}

	public static int getLayoutByName(Context context, String name) {
		return ResourceHelper.getLayoutId(context, name);
	}

	public static int getResId(Context context, String name) {
		return ResourceHelper.getLayoutId(context, name);
	}

	public static int getStringId(Context context, String name) {
		return ResourceHelper.getStringId(context, name);
	}

	public static int getStringIdByName(Context context, String name) {
		return ResourceHelper.getStringId(context, name);
	}

	public static int getStringRes(Context context, String name) {
		return ResourceHelper.getStringId(context, name);
	}

	public static String getString(Context context, String name) {
		return ResourceUtils2.getStringByName(context, name);
	}

	public static int getDrawableId(Context context, String name) {
		return ResourceHelper.getDrawableId(context, name);
	}

	public static int getDrawableByName(Context context, String name) {
		return ResourceHelper.getDrawableId(context, name);
	}

	public static int getDrawableRes(Context context, String name) {
		return ResourceHelper.getDrawableId(context, name);
	}

	public static int getColorRes(Context context, String name) {
		return ResourceHelper.getColorId(context, name);
	}

	public static int getDimenId(Context context, String name) {
		return ResourceHelper.getDimenId(context, name);
	}

	public static int getStyleId(Context context, String name) {
		return ResourceHelper.getStyleId(context, name);
	}

	public static int getStyleRes(Context context, String name) {
		return ResourceHelper.getStyleId(context, name);
	}

	public static int getRawId(Context context, String name) {
		return ResourceHelper.getRawId(context, name);
	}
}
