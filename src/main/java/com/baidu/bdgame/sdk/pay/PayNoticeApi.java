package com.baidu.bdgame.sdk.pay;

import android.content.Context;

import java.util.List;

/**
 * The pay center's notice requests; they hand on to SdkApi's announcement and activity list
 * requests.
 */
public class PayNoticeApi {

	private PayNoticeApi() {
	}

	public static void requestNotices(Context context, ResultCallback4<List<LabelValue>> callback) {
		SdkApi.requestItemList(context, CallbackUtil.wrap(callback));
	}

	/**
	 * Sends nothing, and never calls back, when no one (or a guest) is logged in.
	 */
	public static void requestActivityNotices(Context context, ResultCallback4<ActivityListResult> callback) {
		SdkApi.requestPayInfo(context, CallbackUtil.wrap(callback));
	}
}
