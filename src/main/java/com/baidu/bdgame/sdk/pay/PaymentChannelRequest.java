/*
 * Asks for the payment channels. The body carries only the account prefer type as a string, and a
 * successful reply is returned whole once it has a non-empty PaymentChannel string.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentChannelRequest extends BaseRequest<JSONObject> {

    private static final short REQUEST_CODE = 300;

	private PaymentChannelRequest(Context ctx, String endpoint, RequestContext contractor) {
		super(ctx, endpoint, contractor);
	}

	public static PaymentChannelRequest create(Context ctx) {
        PaymentChannelRequest request = new PaymentChannelRequest(ctx, SdkConstants.activeApiUrl, RequestContext.getDefault());
        request.setRequestCode(REQUEST_CODE);
        request.setRequestType(4);
        return request;
	}

	@Override
	protected boolean parseResponse(RequestContext contractor, int compose, Pair<String, JSONObject> result, JSONObject json) {
		// A non-zero status returns true without checking the reply.
		if (compose != 0) {
			return true;
		}
		if (TextUtils.isEmpty(JsonUtils.getString(json, "PaymentChannel"))) {
			result.first = missingFieldError("PaymentChannel");
			return false;
		}
		// The full reply object is handed back, so callers read PaymentChannel and any other keys
		// themselves.
		result.second = json;
		return true;
	}

	@Override
	protected JSONObject buildRequestBody(RequestContext contractor) throws JSONException {
        JSONObject json = new JSONObject();
        // The prefer type comes from the request context, using this request's Context, when the
        // body is built.
        json.put("AccountPreferType", String.valueOf(contractor.getAccountPreferType(getContext())));
		return json;
	}

	@Override
	protected String getUrl() {
		String url = SdkConstants.activeApiUrl;
		if (!TextUtils.isEmpty(url)) {
			return url;
		}
		return super.getUrl();
	}
}
