/*
 * Sends statistics events. reportEvent and reportEventDetail encode an event id, plus two detail
 * strings for the detail form, with ParamEncoder and post it to the statistics URL with method
 * code 104. reportAppEvent forwards a named event with the stored app id to StatSDKService.
 * Network posts are skipped while the platform has no Context, and responses are only logged.
 */
package com.bridetra.platform.stat;

import android.content.Context;

import com.baidu.mtjstatsdk.StatSDKService;
import com.bridetra.platform.DKPlatformInternal;
import com.bridetra.platform.protocol.ParamEncoder;
import com.bridetra.platform.model.Response;
import com.bridetra.platform.network.DkRequestCallback;
import com.bridetra.platform.network.ManagerHolder;
import com.bridetra.platform.util.Constants;
import com.bridetra.platform.util.Logger;
import com.bridetra.platform.util.PreferenceHelper;

public class StatReporter {

	private static StatReporter instance = null;

	private StatReporter() {
	}

	/**
	 * The instance field is only ever null in this class, so each call builds a new StatReporter.
	 */
	public static StatReporter getInstance() {
		if (instance != null) {
			return instance;
		} else {
			return new StatReporter();
		}
	}

	public void reportEvent(String event) {
		sendStat(event);
	}

	/**
	 * The receivers pass a notification's title and description as mEarned and mPay.
	 */
	public void reportEventDetail(String event, String mEarned, String mPay) {
		sendStatDetail(event, mEarned, mPay);
	}

	public void reportAppEvent(final Context ctx, String event) {
		PreferenceHelper mPreferenceHelper = PreferenceHelper.getInstance(ctx);
		String mAppId = mPreferenceHelper.getString("mAppid");
		// The event is sent with a count of 1 and the stored app id as its label.
		StatSDKService.onEvent(ctx, event, mAppId, 1, "YOUR_MTJ_APP_KEY");
	}

	private void sendStat(String event) {
		// Without a platform Context no request is sent and nothing is queued.
		if (DKPlatformInternal.getInstance().getContext() != null) {
			String url = Constants.DK_MOBILE_STATISTIC_URL;
			int method = 104;
			ParamEncoder paramEncoder = ParamEncoder.getInstance();
			String paramContent = paramEncoder.encodeEvent(event);
			// Each request gets its own callback instance.
			StatResponseCallback callback = new StatResponseCallback();
			ManagerHolder.getManager().sendRequest(url, method, paramContent, callback);
		}
	}

	private void sendStatDetail(String event, String mEarned, String mPay) {
		if (DKPlatformInternal.getInstance().getContext() != null) {
			String url = Constants.DK_MOBILE_STATISTIC_URL;
			int method = 104;
			ParamEncoder paramEncoder = ParamEncoder.getInstance();
			String paramContent = paramEncoder.encodeEventDetail(event, mEarned, mPay);
			StatResponseCallback callback = new StatResponseCallback();
			ManagerHolder.getManager().sendRequest(url, method, paramContent, callback);
		}
	}

	class StatResponseCallback implements DkRequestCallback {

		@Override
		public void onError(int callbackId, int arg2, int arg3, String errorMsg) {
			// Request errors are logged at error level under the callback's class name.
			Logger.getLogger(getClass().getName()).e(errorMsg);
		}

		@Override
		public void onProgress(long max, long cur, int callbackId) {

		}

		@Override
		public void onTaskUpdate(int callbackId, Response responseData,
				int state) {
			// Each task update's response is logged at debug level.
			Logger.getLogger(getClass().getName()).d(
					"responseData = " + responseData.toString());
		}

		@Override
		public void onStateChanged(DownloadState state, int callbackId) {

		}
	}

}
