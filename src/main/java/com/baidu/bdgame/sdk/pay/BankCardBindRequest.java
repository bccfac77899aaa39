/*
 * Builds and parses a payment request that charges a card already bound to the account, identified
 * by the bind id of a BankCardInfo. A factory sets the command id, request flags and card.
 * buildParams then adds "BindId" to the PaymentBaseRequest parameters. parseResponse turns a
 * successful reply into a PayOrderResult holding the SMS-confirm flag and both order serials, the
 * same fields that PayConfirmRequest and PayQueryRequest read back from a PayOrderResult.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BankCardBindRequest extends PaymentBaseRequest<PayOrderResult> {

    private BankCardInfo bankCard;

    private BankCardBindRequest(Context context, PayProduct<?> paymentSource, PayOrder3 payOrder) {
        super(context, paymentSource, payOrder);
    }

    /**
     * Sets pay type 8 on top of the shared setup; createBindRetry differs only by its command id
     * and by never calling setPayType.
     */
    public static BankCardBindRequest createBind(Context context,
            BankCardInfo bankCard,
            PayProduct<?> paymentSource,
            PayOrder3 payOrder) {
        BankCardBindRequest request = new BankCardBindRequest(context, paymentSource, payOrder);
        request.setCommandId((short) 359);
        request.setRequestFlags(4);
        request.setBankCard(bankCard);
        request.setPayType(8);
        return request;
    }

    public static BankCardBindRequest createBindRetry(Context context,
            BankCardInfo bankCard,
            PayProduct<?> paymentSource,
            PayOrder3 payOrder) {
        BankCardBindRequest request = new BankCardBindRequest(context, paymentSource, payOrder);
        request.setCommandId((short) 380);
        request.setRequestFlags(4);
        request.setBankCard(bankCard);
        return request;
    }

    private void setBankCard(BankCardInfo bankCard) {
        this.bankCard = bankCard;
    }

    @Override
    protected JSONObject buildParams(RequestContext context) throws JSONException {
        // Starts from the base parameters so the order fields from PaymentBaseRequest are kept;
        // with a null card the request is still built without "BindId" and only a warning is
        // logged.
        JSONObject params = super.buildParams(context);
        if (bankCard == null) {
            Logger.warn(BankCardBindRequest.class.getSimpleName(), "bank card null");
        } else {
            params.put("BindId", bankCard.getBindId());
        }
        return params;
    }

    @Override
    protected boolean parseResponse(RequestContext requestContext,
            int errno, Pair<String, PayOrderResult> data, JSONObject responseJson) {
        // A nonzero errno returns true at once without touching data.
        if (errno != 0) {
            return true;
        }
        PayOrderResult result = new PayOrderResult();

        // Fields are checked in order and the first missing or bad one ends parsing; optString
        // yields "" for an absent key, so absence lands in the missing-field branch.
        String valueStr = responseJson.optString("SmsConfirm");
        if (TextUtils.isEmpty(valueStr)) {
            data.first = missingFieldError("SmsConfirm");
            return false;
        }
        try {
            // Any integer other than zero counts as true: "0" gives false and "1" gives true,
            // while "yes" throws and is reported as an invalid field.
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

        // data.second is only set once all three fields have passed.
        data.second = result;
        return true;
    }

}
