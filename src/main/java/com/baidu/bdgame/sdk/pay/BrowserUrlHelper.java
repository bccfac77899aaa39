/*
 * Rewrites and opens web links: openUrlInBrowser passes the url through
 * TokenUrlHelper.replaceAccessToken before starting an ACTION_VIEW activity. The two rewriters set
 * the adapter and banner values by splitting the raw string rather than parsing the query.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class BrowserUrlHelper {
	private BrowserUrlHelper() {

	}

	public static boolean openUrlInBrowser(Context ctx, String url) {
		try {
			// A null from replaceAccessToken (empty url, no colon, or a javascript scheme) goes on
			// to Uri.parse; any exception from here up to startActivity is printed and yields
			// false.
			url = TokenUrlHelper.replaceAccessToken(ctx, url);
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(intent);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	public static String setAdapterParamToOne(String url) {
		if (TextUtils.isEmpty(url)) {
			return url;
		}
		String[] str = null;
		if (url.indexOf("adapter=") != -1) {
			// split drops trailing empty pieces, so "x?adapter=" becomes ["x?"] and the result is
			// "x?adapter=1".
			str = url.split("adapter=");
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < str.length; i++) {
				if (i == 0) {
					sb.append(str[i]);
					sb.append("adapter=1");
				} else {
					sb.append(str[i]);
				}
			}
			return sb.toString();
		}

		return url;
	}

	public static String addBannerAdapterParams(String url) {
		if (TextUtils.isEmpty(url)) {
			return url;
		}
		String result = url;
		// With no "?" both values are added at once: "p" becomes "p?adapter=3&banner=1".
		if (result.indexOf("?") == -1) {
			return result + "?adapter=3&banner=1";
		}
		// 参数以key=value的方式以 “&” 拼接，
		// 当参数没有的时候新增 banner=1 和 adapter=3。
		if (result.indexOf("banner=") == -1) {
			result += "&banner=1";
		} else {
			String[] str = result.split("banner=");
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < str.length; i++) {
				if (i == 0) {
					sb.append(str[i]);
					sb.append("banner=1");
				} else {
					sb.append(str[i]);
				}
			}
			result = sb.toString();

		}
		// Worked example: "p?a=1" gains "&banner=1" above and "&adapter=3" here, giving
		// "p?a=1&banner=1&adapter=3".
		if (result.indexOf("adapter=") == -1) {
			result += "&adapter=3";
		} else {
			String[] str = result.split("adapter=");
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < str.length; i++) {
				if (i == 0) {
					sb.append(str[i]);
					sb.append("adapter=3");
				} else {
					sb.append(str[i]);
				}
			}

			result = sb.toString();
		}
		return result;

	}
}
