package com.baidu.bdgame.sdk.pay;

import android.content.Context;

import com.baidu.platformsdk.BDPlatformUser;

/**
 * The platform SDK under the short name the DK half calls it by; every call is handed on to
 * BaiduPlatformSdk.
 */
public final class k {

	private static final k INSTANCE = new k();

	private k() {
	}

	public static k a() {
		return INSTANCE;
	}

	/**
	 * Whether a user is logged in.
	 */
	public boolean b(Context context) {
		return BaiduPlatformSdk.getInstance().isLoggedIn(context);
	}

	/**
	 * The logged-in user, or null.
	 */
	public BDPlatformUser g(Context context) {
		return BaiduPlatformSdk.getInstance().getCurrentUser(context);
	}

	/**
	 * For a guest: opens the visitor bind screen, which turns the guest into a full account;
	 * callback gets 0 once that is done. Returns at once, without a callback, for any other user.
	 */
	public void d(Context context, o<Void> callback) {
		BaiduPlatformSdk.getInstance().startVisitorBind(context, callback);
	}
}
