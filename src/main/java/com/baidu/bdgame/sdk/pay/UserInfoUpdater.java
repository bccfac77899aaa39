package com.baidu.bdgame.sdk.pay;

import android.content.Context;

import com.baidu.platformsdk.BDPlatformUser;

/**
 * Checks the user a finished login left behind: logs who is logged in, or that nobody is although
 * the login reported success.
 */
final class UserInfoUpdater {

	private UserInfoUpdater() {
	}

	static void update(Context context, BDPlatformUser user) {
		if (user == null) {
			Logger.warn("BaiduPlatformSDK", "login finished without a logged-in user");
			return;
		}
		Logger.debug("BaiduPlatformSDK", "logged in: " + user.getUid() + ", " + user.getUserType()
				+ (user.isGuest() ? ", guest" : ""));
	}
}
