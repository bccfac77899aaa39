/*
 * Sends raw bank card details for a payment and parses the PayOrderResult reply. The two factories
 * fill different field sets. createPaymentRequest stores card number, expiry, CVV2 and phone and
 * sets pay type 8; createCardRequest stores card number, phone, ID card and holder name and leaves
 * the pay type alone. buildParams adds only the optional fields that are non-empty, so the factory
 * that was used decides which keys are sent. Reply parsing checks the same three fields as
 * BankCardBindRequest.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BankCardPayRequest extends PaymentBaseRequest<PayOrderResult> {

    // 银行卡号
    private String cardNo;
    // 有效期
    private String validThru;
    // 安全码
    private String cvv2;
    // 手机号码
    private String mobilePhone;
    // 身份证号
    private String idCard;
    // 持卡人姓名
    private String realName;

    private BankCardPayRequest(Context context, PayProduct<?> paymentSource, PayOrder3 payOrder) {
        super(context, paymentSource, payOrder);
    }

    /**
     * idCard and realName stay null here, so buildParams leaves them out.
     */
    public static BankCardPayRequest createPaymentRequest(Context context, String cardNo,
            String validThru, String cvv2, String mobilePhone, PayProduct<?> paymentSource,
            PayOrder3 payOrder) {
        BankCardPayRequest request = new BankCardPayRequest(context, paymentSource, payOrder);
        request.setCommandId((short) 358);
        request.setRequestFlags(4);
        request.cardNo = cardNo;
        request.validThru = validThru;
        request.cvv2 = cvv2;
        request.mobilePhone = mobilePhone;
        request.setPayType(8);
        return request;
    }

    /**
     * validThru and cvv2 stay null here and are left out of the parameters.
     */
    public static BankCardPayRequest createCardRequest(Context context, String cardNo,
            String mobilePhone, String idCard, String realName, PayProduct<?> paymentSource,
            PayOrder3 payOrder) {
        BankCardPayRequest request = new BankCardPayRequest(context, paymentSource, payOrder);
        request.setCommandId((short) 379);
        request.setRequestFlags(4);
        request.cardNo = cardNo;
        request.mobilePhone = mobilePhone;
        request.idCard = idCard;
        request.realName = realName;
        return request;
    }

    @Override
    protected JSONObject buildParams(RequestContext context) throws JSONException {
        JSONObject params = super.buildParams(context);
        // CardNo and MobilePhone are put unconditionally; the other four are skipped when null or
        // empty.
        params.put("CardNo", cardNo);
        if (!TextUtils.isEmpty(validThru)) {
            params.put("ValidThru", validThru);
        }
        if (!TextUtils.isEmpty(cvv2)) {
            params.put("Cvv2", cvv2);
        }
        params.put("MobilePhone", mobilePhone);
        if (!TextUtils.isEmpty(idCard)) {
            params.put("IdCard", idCard);
        }
        if (!TextUtils.isEmpty(realName)) {
            params.put("RealName", realName);
        }

        return params;
    }

    @Override
    protected boolean parseResponse(RequestContext requestContext,
            int errno, Pair<String, PayOrderResult> data, JSONObject responseJson) {
        // A nonzero errno returns true with data untouched.
        if (errno != 0) {
            return true;
        }
        PayOrderResult result = new PayOrderResult();

        // SmsConfirm must parse as an integer, with nonzero meaning true ("2" gives true, "0"
        // gives false). CashOrderSerial and BankOrderSerial must be non-empty. The first failure
        // sets data.first and returns false.
        String valueStr = responseJson.optString("SmsConfirm");
        if (TextUtils.isEmpty(valueStr)) {
            data.first = missingFieldError("SmsConfirm");
            return false;
        }
        try {
            result.setSmsConfirm(Integer.parseInt(valueStr) != 0);
        } catch (Exception e) {
            data.first = invalidFieldError("SmsConfirm");
            return false;
        }

        valueStr = responseJson.optString("CashOrderSerial");
        if (TextUtils.isEmpty(valueStr)) {
            data.first = missingFieldError("CashOrderSerial");
            return false;
        }
        result.setCashOrderSerial(valueStr);

        valueStr = responseJson.optString("BankOrderSerial");
        if (TextUtils.isEmpty(valueStr)) {
            data.first = missingFieldError("BankOrderSerial");
            return false;
        }
        result.setBankOrderSerial(valueStr);

        // The result is published only after every field has passed.
        data.second = result;
        return true;
    }

}
