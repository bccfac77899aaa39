/*
 * Pays with a prepaid recharge card. The factory takes the bank id from the channel payload's name
 * and sets pay type 2. The caller supplies the card number and password through the setters, and
 * buildParams adds all three values to the base payment parameters. parseResponse only needs a
 * non-empty "CashOrderSerial", which it wraps in a CardRechargeResult.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CardRechargeRequest extends PaymentBaseRequest<CardRechargeResult> {
    //充值银行
    private String bankId;
    //充值卡卡号
    private String cardNo;
    //充值卡密码
    private String cardPwd;

    private CardRechargeRequest(Context context, PayProduct<?> paymentSource, PayOrder3 payOrder) {
        super(context, paymentSource, payOrder);
    }

    public static CardRechargeRequest create(Context context, PayProduct<PayChannelInfo> paymentSource,
            PayOrder3 payOrder) {
        CardRechargeRequest request = new CardRechargeRequest(context, paymentSource, payOrder);
        request.setCommandId((short) 362);
        request.setRequestFlags(4);
        request.bankId = paymentSource.getPayload().getName();
        request.setPayType(2);
        return request;
    }

    /**
     * setCardNo and setCardPwd must run before the parameters are built; otherwise both fields are
     * still null when buildParams reads them.
     */
    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setCardPwd(String cardPwd) {
        this.cardPwd = cardPwd;
    }

    @Override
    protected JSONObject buildParams(RequestContext context) throws JSONException {
        JSONObject params = super.buildParams(context);
        params.put("BankId", bankId);
        params.put("CardNo", cardNo);
        params.put("CardPwd", cardPwd);
        return params;
    }

    @Override
    protected boolean parseResponse(RequestContext requestContext,
            int errno, Pair<String, CardRechargeResult> data, JSONObject responseJson) {
        // A nonzero errno returns true with data untouched.
        if (errno != 0) {
            return true;
        }
        String valueStr = JsonUtils.getString(responseJson, "CashOrderSerial");
        // TextUtils.isEmpty covers both null and "", so either one is reported as a missing field.
        if (TextUtils.isEmpty(valueStr)) {
            data.first = missingFieldError("CashOrderSerial");
            return false;
        }
        CardRechargeResult orderResult = new CardRechargeResult();
        orderResult.setCashOrderSerial(valueStr);
        data.second = orderResult;
        return true;
    }
}
