package com.baidu.bdgame.sdk.pay;

import android.content.Context;

/**
 * Another name for ResourceUtils2.getStringByName.
 */
public class StringResources {

	public static String getStringByName(Context context, String name) {
		return ResourceUtils2.getStringByName(context, name);
	}
}
