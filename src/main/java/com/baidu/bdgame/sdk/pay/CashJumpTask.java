/*
 * Sends a payment request for a product and a PayOrder3 (command 355, request mode 4, success tip
 * 6). PaymentBaseRequest builds the body, and parseResponse reads back a cash order serial and a
 * jump URL.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

public class CashJumpTask extends PaymentBaseRequest<CashJumpResult> {

    private CashJumpTask(Context context, PayProduct<?> product, PayOrder3 order) {
        super(context, product, order);
    }

    public static CashJumpTask createCashJump(Context context, PayProduct<?> product, PayOrder3 order) {
        CashJumpTask task = new CashJumpTask(context, product, order);
        task.setCommand((short) 355);
        task.setRequestMode(4);
        task.setSuccessTip(6);
        return task;
    }

    @Override
    protected boolean parseResponse(RequestContext requestContext, int command, Pair<String, CashJumpResult> reason, JSONObject data) {

        // A nonzero command returns true without setting a result.
        if (command != 0) {
            return true;
        }

        String cashOrderSerial = JsonUtils.getString(data, "CashOrderSerial");
        // CashOrderSerial and JumpURL are both required. The serial is checked first, so when both
        // are missing the message names CashOrderSerial.
        if (TextUtils.isEmpty(cashOrderSerial)) {
            reason.first = missingField("CashOrderSerial");
            return false;
        }

        String jumpUrl = JsonUtils.getString(data, "JumpURL");
        if (TextUtils.isEmpty(jumpUrl)) {
            reason.first = missingField("JumpURL");
            return false;
        }

        CashJumpResult result = new CashJumpResult();
        result.setCashOrderSerial(cashOrderSerial);
        result.setJumpUrl(jumpUrl);

        reason.second = result;

        return true;
    }

}
