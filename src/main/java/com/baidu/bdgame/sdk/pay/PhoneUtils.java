/*
 * Validates and masks 11-digit phone numbers and opens the system dialer with a given number.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.regex.Pattern;

public class PhoneUtils {

	public static boolean isValidPhone(String number) {
		if (number == null) {
			return false;
		}

		if (number.length() != 11) {
			return false;
		}

		// Accepted prefixes are 13, 14, 15, 17 and 18, so 13812345678 passes and 1381234567a then
		// fails the all-digits match.
		if (!number.startsWith("13") && !number.startsWith("14")
				&& !number.startsWith("15") && !number.startsWith("18")
				&& !number.startsWith("17")) {
			return false;
		}

		Pattern pattern = Pattern.compile("[0-9]*");
		if (!pattern.matcher(number).matches()) {
			return false;
		}

		return true;
	}

	public static String maskPhone(String phone) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < phone.length(); ++i) {
			char c = phone.charAt(i);
			
			// Indices 3 to 6 become stars: 13812345678 gives 138****5678; phone must not be null.
			if(i >= 3 && i < 7) {
				sb.append('*');
			}else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public static boolean dialPhone(Context context, String number) {
		try {
			// ACTION_DIAL only fills in the dialer, and FLAG_ACTIVITY_NEW_TASK lets a non-activity
			// context start it; any failure returns false.
			Intent intent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + number));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
            Logger.warn(PhoneUtils.class.getSimpleName(), "error occurred on calling:" + number + "." + (e == null ? "exception is null." : e.getMessage()));
		}
		return false;
	}
}
