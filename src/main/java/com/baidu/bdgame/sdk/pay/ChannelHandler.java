package com.baidu.bdgame.sdk.pay;

import android.content.Context;

/**
 * Receives the dead-session report of a ChannelHost.
 */
public interface ChannelHandler {

	void dispatch(Context context, ChannelHost host);

	/**
	 * The name the platform side calls it by.
	 */
	default void handleRequest(Context context, ChannelHost host) {
		dispatch(context, host);
	}

	/**
	 * The name the DK side calls it by.
	 */
	default void onSessionFailed(Context context, ChannelHost host) {
		dispatch(context, host);
	}
}
