package com.bridetra.platform.download.utils;

import android.text.TextUtils;

public class StringUtil {

	public static boolean isEmpty(String str) {
		return TextUtils.isEmpty(str);
	}

	/**
	 * Returns 0 when the text is not a decimal integer.
	 */
	public static int parseInt(String str) {
		try {
			return Integer.parseInt(str);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
