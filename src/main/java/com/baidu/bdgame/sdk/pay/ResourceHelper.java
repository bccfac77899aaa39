package com.baidu.bdgame.sdk.pay;

import android.content.Context;

/**
 * Finds resource ids by name in the application's own package. A name that is not found gives 0.
 */
public class ResourceHelper {

	public static int getId(Context context, String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}

	public static int getViewId(Context context, String name) {
		return getId(context, name);
	}

	public static int getIdByName(Context context, String name) {
		return getId(context, name);
	}

	public static int getLayoutId(Context context, String name) {
		return context.getResources().getIdentifier(name, "layout", context.getPackageName());
	}

	public static int getLayout(Context context, String name) {
		return getLayoutId(context, name);
	}

	public static int getStringId(Context context, String name) {
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}

	public static int getString(Context context, String name) {
		return getStringId(context, name);
	}

	public static int getDrawableId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	public static int getDrawable(Context context, String name) {
		return getDrawableId(context, name);
	}

	public static int getColorId(Context context, String name) {
		return context.getResources().getIdentifier(name, "color", context.getPackageName());
	}

	public static int getColor(Context context, String name) {
		return getColorId(context, name);
	}

	public static int getDimenId(Context context, String name) {
		return context.getResources().getIdentifier(name, "dimen", context.getPackageName());
	}

	public static int getStyleId(Context context, String name) {
		return context.getResources().getIdentifier(name, "style", context.getPackageName());
	}

	public static int getAnimId(Context context, String name) {
		return context.getResources().getIdentifier(name, "anim", context.getPackageName());
	}

	public static int getRawId(Context context, String name) {
		return context.getResources().getIdentifier(name, "raw", context.getPackageName());
	}
}
