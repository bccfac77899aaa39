package com.bridetra.platform.util;

import android.content.Context;

import com.bridetra.platform.download.utils.AppUtil;
import com.bridetra.platform.download.utils.FileHelper;

/**
 * Traces SDK calls into the daily client log (written in debug builds only) and sets up the
 * shared application helpers.
 */
public class SdkUtil {

	/**
	 * Marks the start of SDK init in the client log, with the time in milliseconds.
	 */
	public static void begin() {
		FileHelper.saveLog("begin", String.valueOf(System.currentTimeMillis()));
	}

	/**
	 * Logs that the named call was made, with its result.
	 */
	public static void trace(String name, String result) {
		FileHelper.saveLog(name, result);
	}

	/**
	 * Keeps the application context for the download and log helpers and creates their folders.
	 * init is the same call.
	 */
	public static void setup(Context context) {
		AppUtil.init(context);
	}

	public static void init(Context context) {
		setup(context);
	}
}
