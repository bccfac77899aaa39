package com.bridetra.platform.download.utils;

import com.baidu.bdgame.sdk.pay.DateUtils;

public class DateUtil {

	public static String formatDate(long timeMillis, String pattern) {
		return DateUtils.formatDate(DateUtils.toDate(timeMillis), pattern);
	}
}
