/*
 * Queries payment parameters for an order with a retry count of 9 and returns the order serial and
 * parameter packed into a KeyValueBean.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

public class PayParamQueryRequest extends PaymentBaseRequest<KeyValueBean> {

	private PayParamQueryRequest(Context context, PayProduct<?> product, PayOrder3 order) {
		super(context, product, order);
	}

	public static PayParamQueryRequest create(Context context, PayProduct<?> product, PayOrder3 order) {
		PayParamQueryRequest request = new PayParamQueryRequest(context, product, order);
		request.setCommandId((short) 351);
		request.setRequestType(4);
		request.setRetryCount(9);
		return request;
	}

	@Override
	protected boolean parseResponse(RequestContext requestContext, int returnCode, Pair<String, KeyValueBean> result,
	                                JSONObject jsonObject) {
		if (returnCode != 0) {
			return true;
		}

		String cashOrderSerial = JsonUtils.getString(jsonObject, "CashOrderSerial");
		// Both fields must be non-empty; the first one missing sets a missing-parameter error
		// naming it and returns false.
		if (TextUtils.isEmpty(cashOrderSerial)) {
			result.first = missingParamError("CashOrderSerial");
			return false;
		}

		String parameter = JsonUtils.getString(jsonObject, "Parameter");
		if (TextUtils.isEmpty(parameter)) {
			result.first = missingParamError("Parameter");
			return false;
		}

		KeyValueBean value = new KeyValueBean();
		// The serial goes into value and the parameter into key, so readers must take them from
		// those slots.
		value.setValue(cashOrderSerial);
		value.setKey(parameter);
		result.second = value;
		return true;
	}

}
