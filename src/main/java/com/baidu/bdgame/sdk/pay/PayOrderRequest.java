/*
 * Sends a pay order using the shared payment body and turns a successful response into a
 * PayResult2 whose PayParams carries the returned order serial and parameter.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;

import org.json.JSONObject;

public class PayOrderRequest extends PaymentBaseRequest<PayResult2> {

	protected PayOrderRequest(Context context, PayProduct<?> product, PayOrder3 order) {
		super(context, product, order);
	}

	private static final short COMMAND_ID = 388;

	public static PayOrderRequest create(Context context, PayProduct<?> product, PayOrder3 payOrder) {
		PayOrderRequest request = new PayOrderRequest(context, product, payOrder);
		request.setRequestType(4);
		request.setCommandId(COMMAND_ID);
		return request;
	}

	@Override
	protected boolean parseResponse(RequestContext requestContext, int returnCode, Pair<String, PayResult2> result,
	                                JSONObject jsonObject) {
		if (returnCode != 0) {
			return true;
		}
		// Status is the only required field; without it result.first gets a missing-field error
		// and false is returned. CashOrderSerial, Parameter and JumpInfo are copied without
		// checks, so the PayParams here may hold empty values, unlike in PayParamRequest.
		Number status = JsonUtils.getNumber(jsonObject, "Status");
		if (status == null) {
			result.first = missingFieldError("Status");
			return false;
		}
		String cashOrderSerial = JsonUtils.getString(jsonObject, "CashOrderSerial");
		String parameter = JsonUtils.getString(jsonObject, "Parameter");
		String jumpInfo = JsonUtils.getString(jsonObject, "JumpInfo");
		PayParams params = new PayParams();
		params.setCashOrderSerial(cashOrderSerial);
		params.setParameter(parameter);
		PayResult2 value = new PayResult2();
		value.setStatus(status.intValue());
		value.setJumpInfo(jumpInfo);
		value.setPayParams(params);
		result.second = value;
		return true;
	}

}
