package com.baidu.bdgame.sdk.pay;

import android.content.Context;

import com.baidu.platformsdk.BDPlatformUser;

/**
 * The platform SDK as the DK half calls it; every call is handed on to
 * BaiduPlatformSdk.
 */
public final class DkPlatformBridge {

	private static final DkPlatformBridge INSTANCE = new DkPlatformBridge();

	private DkPlatformBridge() {
	}

	public static DkPlatformBridge getInstance() {
		return INSTANCE;
	}

	/**
	 * Whether a user is logged in.
	 */
	public boolean isLoggedIn(Context context) {
		return BaiduPlatformSdk.getInstance().isLoggedIn(context);
	}

	/**
	 * The logged-in user, or null.
	 */
	public BDPlatformUser getCurrentUser(Context context) {
		return BaiduPlatformSdk.getInstance().getCurrentUser(context);
	}

	/**
	 * For a guest: opens the visitor bind screen, which turns the guest into a full account;
	 * callback gets 0 once that is done. Returns at once, without a callback, for any other user.
	 */
	public void startVisitorBind(Context context, VisitorBindCallback<Void> callback) {
		BaiduPlatformSdk.getInstance().startVisitorBind(context, callback);
	}
}
