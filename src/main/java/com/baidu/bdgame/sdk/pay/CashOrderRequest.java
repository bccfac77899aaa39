/*
 * Builds the cash order request: the shared payment body from PaymentBaseRequest plus the app's
 * package name, and a parser that turns a successful response into a CashOrderResult.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class CashOrderRequest extends PaymentBaseRequest<CashOrderResult> {

	protected CashOrderRequest(Context context, PayProduct<?> product, PayOrder3 order) {
		super(context, product, order);
	}

	private static final short COMMAND_ID = 387;

	public static CashOrderRequest create(Context context, PayProduct<?> product, PayOrder3 order) {
		CashOrderRequest request = new CashOrderRequest(context, product, order);
		request.setRequestType(4);
		request.setCommandId(COMMAND_ID);
		return request;
	}

	@Override
	protected JSONObject buildBody(RequestContext context) throws JSONException {
		JSONObject body = super.buildBody(context);
		// Added after the superclass fills the body, so it sits alongside the shared payment
		// fields.
		body.put("SdkPackageName", getContext().getPackageName());
		return body;
	}

	@Override
	protected boolean parseResponse(RequestContext requestContext, int returnCode, Pair<String, CashOrderResult> result,
	                                JSONObject jsonObject) {
		if (returnCode != 0) {
			return true;
		}
		// Even with a zero return code the parse fails when Status is absent, putting a
		// missing-field error in result.first and returning false. CashOrderSerial and JumpInfo
		// are taken without any check, as whatever JsonUtils.getString gives.
		Number status = JsonUtils.getNumber(jsonObject, "Status");
		if (status == null) {
			result.first = missingFieldError("Status");
			return false;
		}
		String cashOrderSerial = JsonUtils.getString(jsonObject, "CashOrderSerial");
		String jumpInfo = JsonUtils.getString(jsonObject, "JumpInfo");
		CashOrderResult value = new CashOrderResult();
		value.setStatus(status.intValue());
		value.setCashOrderSerial(cashOrderSerial);
		value.setJumpInfo(jumpInfo);
		result.second = value;
		return true;
	}
}
