/*
 * Creates a cash order (command 369, request mode 4, success tip 0) from a PayOrder3 with no
 * product, and reads back only the new CashOrderSerial.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CashOrderCreateTask extends PaymentBaseRequest<CashOrderCreateResult> {

    private CashOrderCreateTask(Context context, PayProduct<?> product, PayOrder3 order) {
        super(context, product, order);
    }

    public static CashOrderCreateTask createCashOrder(Context context, PayOrder3 order) {
        // The product is passed to PaymentBaseRequest as null.
        CashOrderCreateTask task = new CashOrderCreateTask(context, null, order);
        task.setCommand((short) 369);
        task.setRequestMode(4);
        task.setSuccessTip(0);
        return task;
    }

    @Override
    protected boolean parseResponse(RequestContext requestContext, int command, Pair<String, CashOrderCreateResult> reason, JSONObject data) {

        // A nonzero command returns true without setting a result.
        if (command != 0) {
            return true;
        }

        String cashOrderSerial = JsonUtils.getString(data, "CashOrderSerial");
        if (TextUtils.isEmpty(cashOrderSerial)) {
            reason.first = missingField("CashOrderSerial");
            return false;
        }

        CashOrderCreateResult result2 = new CashOrderCreateResult();
        result2.setCashOrderSerial(cashOrderSerial);

        reason.second = result2;

        return true;
    }

    @Override
    protected JSONObject buildRequestBody(RequestContext requestContext) throws JSONException {
        // Adds MergePayment as an empty string and CpRate as "0" to the base body; JSONObject.put
        // replaces any keys of the same name that the base body already set.
        JSONObject jo = super.buildRequestBody(requestContext);
        jo.put("MergePayment", "");
        jo.put("CpRate", "0");
        return jo;
    }
}
