package com.baidu.bdgame.sdk.pay;

import android.app.Application;
import android.content.Context;

/**
 * The DK side under the name SdkManager uses; BrideTraPlatform does the work.
 */
final class GamePlatform {

	private GamePlatform() {
	}

	static void initApplication(Application app) {
		BrideTraPlatform.initApplication(app);
	}

	static class SessionFailedCallback extends BrideTraPlatform.SessionFailedCallback {

		SessionFailedCallback(Context context, ChannelHandler listener) {
			super(context, listener);
		}
	}
}
