package com.bridetra.platform.push;

/**
 * The push callbacks logged so far in this process, one line each with its time.
 */
public class PushLogBuffer {

	public static String log;
}
