package com.bridetra.platform.download.utils;

import android.os.Environment;

/**
 * Device facts the download manager checks.
 */
public class DeviceUtil {

	/**
	 * Free bytes on the external storage, where downloads are written.
	 */
	public static long getUsableSpace() {
		return Environment.getExternalStorageDirectory().getUsableSpace();
	}
}
