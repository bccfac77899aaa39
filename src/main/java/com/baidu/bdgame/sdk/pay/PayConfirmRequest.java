/*
 * Sends the verification code that confirms a card payment. The factories store the pay product,
 * order, a PayOrderResult, an access token and the code. buildParams adds the token, both order
 * serials from that result and the code to the base payment parameters. parseResponse marks
 * success by putting "ok" into data.first.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class PayConfirmRequest extends PaymentBaseRequest<Void> {

    private PayOrderResult payResult;
    private String accessToken2;
    private String validateCode;

    private PayConfirmRequest(Context context, PayProduct<?> paymentSource, PayOrder3 payOrder) {
        super(context, paymentSource, payOrder);
    }

    /**
     * Sets pay type 0; createConfirmSms differs by command id and by leaving the pay type unset.
     */
    public static PayConfirmRequest createConfirm(Context context, PayProduct<?> paymentSource, PayOrder3 payOrder,
            PayOrderResult payOrderResult, String accessToken2, String validateCode) {
        PayConfirmRequest request = new PayConfirmRequest(context, paymentSource, payOrder);
        request.setCommandId((short) 360);
        request.setRequestFlags(4);
        request.validateCode = validateCode;
        request.accessToken2 = accessToken2;
        // Must be non-null, because buildParams reads both serials from it, such as the
        // BankOrderSerial and CashOrderSerial parsed by BankCardBindRequest or BankCardPayRequest.
        request.payResult = payOrderResult;
        request.setPayType(0);
        return request;
    }

    public static PayConfirmRequest createConfirmSms(Context context,
            PayProduct<?> paymentSource,
            PayOrder3 payOrder,
            PayOrderResult payOrderResult,
            String accessToken2,
            String validateCode) {
        PayConfirmRequest request = new PayConfirmRequest(context, paymentSource, payOrder);
        request.setCommandId((short) 381);
        request.setRequestFlags(4);
        request.validateCode = validateCode;
        request.accessToken2 = accessToken2;
        request.payResult = payOrderResult;
        return request;
    }

    @Override
    protected boolean parseResponse(RequestContext requestContext,
            int errno, Pair<String, Void> data, JSONObject responseJson) {
        // Returns true for every errno; on errno 0, data.first holds "ok" and nothing is read from
        // the reply.
        if (errno == 0) {
            data.first = "ok";
        }
        return true;
    }

    @Override
    protected JSONObject buildParams(RequestContext context) throws JSONException {
        JSONObject params = super.buildParams(context);
        params.put("AccessToken", accessToken2);
        params.put("BankOrderSerial", payResult.getBankOrderSerial());
        params.put("CashOrderSerial", payResult.getCashOrderSerial());
        params.put("ValidateCode", validateCode);
        return params;
    }

}
