package com.baidu.bdgame.sdk.pay;

import android.content.Context;

/**
 * Another name for the look-ups in ResourceHelper.
 */
public class ResourceIdUtil {

	public static int getId(Context context, String name) {
		return ResourceHelper.getId(context, name);
	}

	public static int getLayoutId(Context context, String name) {
		return ResourceHelper.getLayoutId(context, name);
	}
}
