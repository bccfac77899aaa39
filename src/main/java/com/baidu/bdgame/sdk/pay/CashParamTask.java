/*
 * Sends a payment request (command 367, request mode 4, success tip 5), with the body built by
 * PaymentBaseRequest from a product and a PayOrder3. It reads back a cash order serial and a
 * Parameter string that it does not interpret.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

public class CashParamTask extends PaymentBaseRequest<CashParamResult> {

    private CashParamTask(Context context, PayProduct<?> product, PayOrder3 order) {
        super(context, product, order);
    }

    public static CashParamTask createCashParameter(Context context, PayProduct<?> product, PayOrder3 order) {
        CashParamTask task = new CashParamTask(context, product, order);
        task.setCommand((short) 367);
        task.setRequestMode(4);
        task.setSuccessTip(5);
        return task;
    }

    @Override
    protected boolean parseResponse(RequestContext requestContext, int command, Pair<String, CashParamResult> reason, JSONObject data) {

        // A nonzero command returns true without setting a result.
        if (command != 0) {
            return true;
        }

        String cashOrderSerial = JsonUtils.getString(data, "CashOrderSerial");
        // CashOrderSerial is checked before Parameter, so when both are missing the message names
        // CashOrderSerial.
        if (TextUtils.isEmpty(cashOrderSerial)) {
            reason.first = missingField("CashOrderSerial");
            return false;
        }

        String parameter = JsonUtils.getString(data, "Parameter");
        if (TextUtils.isEmpty(parameter)) {
            reason.first = missingField("Parameter");
            return false;
        }

        CashParamResult result = new CashParamResult();
        result.setCashOrderSerial(cashOrderSerial);
        result.setParameter(parameter);

        reason.second = result;

        return true;
    }

}
