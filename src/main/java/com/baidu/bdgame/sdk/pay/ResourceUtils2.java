/*
 * Thin lookups on the context's own resources, not its application context: screen size and
 * density from DisplayMetrics, dimensions and drawables by id, and strings and colors by resource
 * name through ResourceHelper.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

public class ResourceUtils2 {

	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	public static float getDimension2(Context context, int id) {

		Resources res = context.getResources();
		// getDimension returns pixels already scaled for the current density, as a float.
		return res.getDimension(id);
	}

	public static float getDensity(Context context) {

		Resources res = context.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		// density is the scale factor, for example 3.0 at 480 densityDpi.
		return dm.density;
	}

	public static int getDensityDpi(Context context) {

		Resources res = context.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		return dm.densityDpi;
	}

	public static Drawable getDrawable2(Context context, int id) {
		return context.getResources().getDrawable(id);
	}

	public static String getStringByName(Context context, String name) {
		// The name is turned into an id by ResourceHelper.getStringId before the normal getString
		// lookup.
		String res = context.getString(ResourceHelper.getStringId(context, name));
		return res;
	}

	public static String getFormattedStringByName(Context context, String name,
			Object... formatArgs) {
		// formatArgs fill the string's format placeholders, as Context.getString(id, args) does.
		String res = context.getString(ResourceHelper.getStringId(context, name),
				formatArgs);
		return res;
	}

	public static int getColorByName(Context context, String name) {
		int color = context.getResources().getColor(
				ResourceHelper.getColorId(context, name));
		return color;
	}
}
