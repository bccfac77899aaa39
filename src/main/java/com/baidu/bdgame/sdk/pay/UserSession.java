package com.baidu.bdgame.sdk.pay;

import android.content.Context;

import com.baidu.platformsdk.BDPlatformUser;

/**
 * The logged-in user as the platform core hands it out; this hands on to BaiduPlatformSdk.
 */
public class UserSession {

	private static final UserSession INSTANCE = new UserSession();

	public static UserSession getInstance() {
		return INSTANCE;
	}

	/**
	 * The current user, or null when no one is logged in.
	 */
	public BDPlatformUser getCurrentUser(Context context) {
		return BaiduPlatformSdk.getInstance().getCurrentUser(context);
	}
}
