/*
 * Fetches payment parameters for an order with a retry count of 4 and returns them as PayParams.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

public class PayParamRequest extends PaymentBaseRequest<PayParams> {

	private PayParamRequest(Context context, PayProduct<?> product, PayOrder3 order) {
		super(context, product, order);
	}

	public static PayParamRequest create(Context context, PayProduct<?> product, PayOrder3 order) {
		PayParamRequest request = new PayParamRequest(context, product, order);
		request.setCommandId((short) 352);
		request.setRequestType(4);
		request.setRetryCount(4);
		return request;
	}

	@Override
	protected boolean parseResponse(RequestContext requestContext, int returnCode, Pair<String, PayParams> result,
	                                JSONObject jsonObject) {
		// A nonzero return code returns true with no PayParams set.
		if (returnCode != 0) {
			return true;
		}

		String cashOrderSerial = JsonUtils.getString(jsonObject, "CashOrderSerial");
		// An empty CashOrderSerial or Parameter fails the parse: result.first gets a
		// missing-parameter error naming the first absent field and false is returned.
		if (TextUtils.isEmpty(cashOrderSerial)) {
			result.first = missingParamError("CashOrderSerial");
			return false;
		}

		String parameter = JsonUtils.getString(jsonObject, "Parameter");
		if (TextUtils.isEmpty(parameter)) {
			result.first = missingParamError("Parameter");
			return false;
		}

		PayParams payParams = new PayParams();
		payParams.setCashOrderSerial(cashOrderSerial);
		payParams.setParameter(parameter);
		result.second = payParams;
		return true;
	}

}
