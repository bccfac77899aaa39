package com.bridetra.platform.util;

import android.content.Context;

import com.baidu.bdgame.sdk.pay.BrowserUrlHelper;

/**
 * Opens a URL in the browser; openUrl and open are the same call, handed on to BrowserUrlHelper.
 */
public class BrowserOpener {

	public static boolean openUrl(Context context, String url) {
		return BrowserUrlHelper.openUrlInBrowser(context, url);
	}

	public static boolean open(Context context, String url) {
		return BrowserUrlHelper.openUrlInBrowser(context, url);
	}
}
