package com.bridetra.platform.util;

import android.util.Log;

/**
 * A logger bound to one tag. Debug output goes through the platform Logger; info and error go to
 * the Android log.
 */
public class Logger {

	private String tag;

	private Logger(String tag) {
		this.tag = tag;
	}

	public static Logger getLogger(String tag) {
		return new Logger(tag);
	}

	public void debug(String msg) {
		com.baidu.bdgame.sdk.pay.Logger.debug(tag, msg);
	}

	public void d(String msg) {
		debug(msg);
	}

	public void info(String msg) {
		Log.i(tag, msg);
	}

	public void error(String msg) {
		Log.e(tag, msg);
	}

	public void e(String msg) {
		error(msg);
	}
}
