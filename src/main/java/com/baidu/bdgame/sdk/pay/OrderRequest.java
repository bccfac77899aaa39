/*
 * Builds the order request for command 377 and turns its JSON reply into a PayOrder. parseResponse
 * checks the required fields one by one. It stops at the first missing one and puts a
 * missing-field error in result.first. When every field is present, it stores the finished order
 * in result.second.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 获取订单号
 */
public class OrderRequest extends PaymentBaseRequest<PayOrder> {

    private OrderRequest(Context context, PayProduct<?> channel, PayOrder3 payInfo) {
        super(context, channel, payInfo);
    }

    /**
     * The constructor is private, so create is the only way to get a request with the command id
     * and pay mode set.
     */
    public static OrderRequest create(Context context, PayProduct<?> channel, PayOrder3 payInfo) {
        OrderRequest r = new OrderRequest(context, channel, payInfo);
        r.setCommandId((short) 377);
        r.setPayMode(4);
        return r;
    }

    @Override
    protected boolean parseResponse(RequestContext rCtx, int status, Pair<String, PayOrder> result, JSONObject rootData) {
        // A non-zero status returns true without building an order, so result.second stays as it
        // was.
        if (status != 0) {
            return true;
        }
        // The fields are checked in a fixed order, and only the first gap is reported. For
        // example, if both TokenId and Sig are missing, the error names TokenId.
        String serialNumber = JsonUtils.getString(rootData, "CashOrderSerial");
        if (TextUtils.isEmpty(serialNumber)) {
            result.first = missingFieldError("CashOrderSerial");
            return false;
        }

        String tokenId = JsonUtils.getString(rootData, "TokenId");
        if (TextUtils.isEmpty(tokenId)) {
            result.first = missingFieldError("TokenId");
            return false;
        }

        String appId = JsonUtils.getString(rootData, "AppId");
        if (TextUtils.isEmpty(appId)) {
            result.first = missingFieldError("AppId");
            return false;
        }
        String nonce = JsonUtils.getString(rootData, "Nonce");
        if (TextUtils.isEmpty(nonce)) {
            result.first = missingFieldError("Nonce");
            return false;
        }
        // 可以为空
        String pubAcc = JsonUtils.getString(rootData, "PubAcc");

        String bargainorId = JsonUtils.getString(rootData, "BargainorId");
        if (TextUtils.isEmpty(bargainorId)) {
            result.first = missingFieldError("BargainorId");
            return false;
        }
        String sig = JsonUtils.getString(rootData, "Sig");
        if (TextUtils.isEmpty(sig)) {
            result.first = missingFieldError("Sig");
            return false;
        }
        String sigtype = JsonUtils.getString(rootData, "SigType");
        if (TextUtils.isEmpty(sigtype)) {
            result.first = missingFieldError("SigType");
            return false;
        }

        // This point is reached only when every required field is non-empty.
        PayOrder order = new PayOrder();
        order.setSerialNumber(serialNumber);
        order.setAppId(appId);
        order.setTokenId(tokenId);
        order.setNonce(nonce);
        order.setPubAcc(pubAcc);
        order.setBargainorId(bargainorId);
        order.setSig(sig);
        order.setSigType(sigtype);
        result.second = order;
        return true;
    }
}
