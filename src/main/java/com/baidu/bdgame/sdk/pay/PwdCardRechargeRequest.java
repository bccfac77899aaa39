/*
 * Pays with a card number and password through a CardPayChannel product. The factory takes the
 * bank id from the payload's name and sets pay type 3. The caller supplies the card number and
 * password through the setters, and buildParams adds the three values to the base payment
 * parameters. parseResponse requires a non-empty "CashOrderSerial" and wraps it in a
 * CardRechargeResult.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PwdCardRechargeRequest extends PaymentBaseRequest<CardRechargeResult> {
    //充值银行
    private String bankId;
    //充值卡卡号
    private String cardNo;
    //充值卡密码
    private String cardPwd;

    private PwdCardRechargeRequest(Context context, PayProduct<?> paymentSource, PayOrder3 payOrder) {
        super(context, paymentSource, payOrder);
    }

    /**
     * bankId is read once from the payload name here, so later changes to the channel are not
     * seen.
     */
    public static PwdCardRechargeRequest create(Context context, PayProduct<CardPayChannel> paymentSource,
            PayOrder3 payOrder) {
        PwdCardRechargeRequest request = new PwdCardRechargeRequest(context, paymentSource, payOrder);
        request.setCommandId((short) 361);
        request.setRequestFlags(4);
        request.bankId = paymentSource.getPayload().getName();
        request.setPayType(3);
        return request;
    }

    /**
     * The setters must run before the parameters are built; otherwise cardNo and cardPwd are still
     * null when buildParams reads them.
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
        // Both null and "" count as missing and return false with the error in data.first.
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
