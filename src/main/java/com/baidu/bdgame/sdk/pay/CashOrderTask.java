/*
 * Looks up an order either by cash order serial (command 304) or by cooperator order serial
 * (command 305), sending the chosen serial with the access token. The two factories differ only in
 * the command and the body key. parseResponse requires both serials, the order money, a known
 * status code and a status message, and returns them in a PayOrderInfo2.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class CashOrderTask extends BaseRequest<PayOrderInfo2> {

    /**
     * Body key, either "CashOrderSerial" or "CooperatorOrderSerial", chosen by the factory; the
     * private constructor leaves it unset.
     */
    private String orderSerialKey;
    private String orderSerialValue;
    private String accessToken;

    private CashOrderTask(Context context, String url, RequestContext requestContext) {
        super(context, url, requestContext);
    }

    public static CashOrderTask createCashOrderSerial(Context context, String accessToken,
            String cashOrderSerial) {
        CashOrderTask task = new CashOrderTask(context, SdkConstants.activeApiUrl, RequestContext.create());
        task.setRequestMode(4);
        task.setCommand((short) 304);
        task.orderSerialKey = "CashOrderSerial";
        task.orderSerialValue = cashOrderSerial;
        task.accessToken = accessToken;
        return task;
    }

    public static CashOrderTask createCooperatorOrderSerial(Context context, String accessToken,
            String cooperatorOrderSerial) {
        CashOrderTask task = new CashOrderTask(context, SdkConstants.activeApiUrl, RequestContext.create());
        task.setRequestMode(4);
        task.setCommand((short) 305);
        task.orderSerialKey = "CooperatorOrderSerial";
        task.orderSerialValue = cooperatorOrderSerial;
        task.accessToken = accessToken;
        return task;
    }

    @Override
    protected JSONObject buildRequestBody(RequestContext requestContext) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put(orderSerialKey, orderSerialValue);
        jo.put("AccessToken", accessToken);
        return jo;
    }

    @Override
    protected boolean parseResponse(RequestContext requestContext, int command, Pair<String, PayOrderInfo2> reason, JSONObject data) {

        // A nonzero command returns true without setting a result.
        if (command != 0) {
            return true;
        }

        PayOrderInfo2 payOrderInfo = new PayOrderInfo2();

        String cashOrderSerial = JsonUtils.getString(data, "CashOrderSerial");
        // Fields are checked in a fixed order: CashOrderSerial, CooperatorOrderSerial, OrderMoney,
        // OrderStatus, StatusMsg. The first failure decides the message.
        if (TextUtils.isEmpty(cashOrderSerial)) {
            reason.first = missingField("CashOrderSerial");
            return false;
        }
        payOrderInfo.setCashOrderSerial(cashOrderSerial);

        String cooperatorOrderSerial = JsonUtils.getString(data, "CooperatorOrderSerial");
        if (TextUtils.isEmpty(cooperatorOrderSerial)) {
            reason.first = missingField("CooperatorOrderSerial");
            return false;
        }
        payOrderInfo.setCooperatorOrderSerial(cooperatorOrderSerial);

        String orderMoney = JsonUtils.getString(data, "OrderMoney");
        if (TextUtils.isEmpty(orderMoney)) {
            reason.first = missingField("OrderMoney");
            return false;
        }
        orderMoney = orderMoney.trim();

        try {
            // Converted exactly as a decimal and truncated to whole cents. A parse error is
            // reported against OrderStatus, not OrderMoney.
            BigDecimal money = new BigDecimal(orderMoney);
            // Moving the point two places right and taking longValue drops any fraction. For
            // example, "12.345" gives 1234 and "10" gives 1000.
            payOrderInfo.setOrderPriceCent(money.movePointRight(2).longValue());
        } catch (Exception e) {
            reason.first = invalidField("OrderStatus");
            return false;
        }

        String orderStatus = JsonUtils.getString(data, "OrderStatus");
        if (TextUtils.isEmpty(orderStatus)) {
            reason.first = missingField("OrderStatus");
            return false;
        }
        try {
            int order_status = Integer.parseInt(orderStatus.trim());
            // Only 0, 1 and 2 are accepted. " 1 " works because the value is trimmed, while "3" or
            // "-1" fails with an invalid OrderStatus message.
            switch (order_status) {
                case PayOrderInfo2.STATUS_SUBMIT:
                case PayOrderInfo2.STATUS_SUCCESS:
                case PayOrderInfo2.STATUS_FAIL:
                    payOrderInfo.setStatus(order_status);
                    break;
                default:
                    reason.first = invalidField("OrderStatus");
                    return false;
            }
        } catch (Exception e) {
            reason.first = invalidField("OrderStatus");
            return false;
        }

        String statusMsg = JsonUtils.getString(data, "StatusMsg");
        // StatusMsg is required, and an empty value fails the parse.
        if (TextUtils.isEmpty(statusMsg)) {
            reason.first = missingField("StatusMsg");
            return false;
        }
        payOrderInfo.setStatusDesc(statusMsg);

        String activityInfo = JsonUtils.getString(data, "ActivityInfo");
        // ActivityInfo is optional and kept as the raw string, not turned into an ActionBundle.
        if (!TextUtils.isEmpty(activityInfo)) {
            payOrderInfo.setActivityInfo(activityInfo);
        }

        reason.second = payOrderInfo;

        return true;
    }

    @Override
    protected String getServiceUrl() {
        // Uses the current activeApiUrl when it is non-empty, otherwise the base class URL.
        if (!TextUtils.isEmpty(SdkConstants.activeApiUrl)) {
            return SdkConstants.activeApiUrl;
        }
        return super.getServiceUrl();
    }

}
