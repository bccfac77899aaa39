package com.baidu.bdgame.sdk.pay;

import android.content.Context;

/**
 * Told by LoginManager when a server reply says the logged-in account's session or access token
 * is no longer valid.
 */
public interface TokenInvalidListener {

	/**
	 * message describes what the server reported.
	 */
	void handleRequest(Context context, String message);

	/**
	 * The name LoginManager calls it by.
	 */
	default void onNotify(Context context, String message) {
		handleRequest(context, message);
	}
}
