/*
 * Requests a payment whose answer is a jump URL. The PaymentBaseRequest base writes the request
 * body, and parseResponse turns a successful reply into a JumpUrlResult holding the cash order
 * serial and the URL.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

public class CashPayJumpRequest extends PaymentBaseRequest<JumpUrlResult> {

	private CashPayJumpRequest(Context ctx, PayProduct<?> paymentInfo, PayOrder3 merchOrderInfo) {
		super(ctx, paymentInfo, merchOrderInfo);
	}

    /**
     * This factory is the only way to build one, because the constructor is private. The success
     * tip of 7 is shown by the base class after a successful delivery.
     */
    public static CashPayJumpRequest create(Context ctx, PayProduct<?> paymentInfo, PayOrder3 merchOrderInfo) {
        CashPayJumpRequest request = new CashPayJumpRequest(ctx, paymentInfo, merchOrderInfo);
        request.setRequestCode((short) 354);
        request.setRequestType(4);
        request.setSuccessTip(7);
        return request;
    }

	@Override
	protected boolean parseResponse(RequestContext contractor, int compose, Pair<String, JumpUrlResult> result, JSONObject json) {
		// A non-zero status skips parsing and leaves result untouched. Both fields must be
		// non-empty, and the serial is checked first, so a reply missing both reports only
		// CashOrderSerial.
		if (compose != 0) {
			return true;
		}
		String orderId = JsonUtils.getString(json, "CashOrderSerial");
		if (TextUtils.isEmpty(orderId)) {
			result.first = missingFieldError("CashOrderSerial");
			return false;
		}
		String jumpUrl = JsonUtils.getString(json, "JumpURL");
		if (TextUtils.isEmpty(jumpUrl)) {
			result.first = missingFieldError("JumpURL");
			return false;
		}
		JumpUrlResult jumpUrlResult = new JumpUrlResult();
		jumpUrlResult.setCashOrderSerial(orderId);
		jumpUrlResult.setJumpUrl(jumpUrl);
		result.second = jumpUrlResult;
		return true;
	}

}
