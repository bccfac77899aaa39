package com.baidu.bdgame.sdk.pay;

import android.content.Context;

/**
 * Text and colour values by name; another name for ResourceUtils2.
 */
public class ResourceUtil {

	public static String getString(Context context, String name) {
		return ResourceUtils2.getStringByName(context, name);
	}

	public static String getString(Context context, String name, Object... formatArgs) {
		return ResourceUtils2.getFormattedStringByName(context, name, formatArgs);
	}

	public static String getStringByName(Context context, String name) {
		return ResourceUtils2.getStringByName(context, name);
	}

	public static int getColor(Context context, String name) {
		return ResourceUtils2.getColorByName(context, name);
	}
}
