/*
 * Queries a bank order. The factories store the pay product, a PayOrderResult and an access token.
 * buildParams sends the token, that result's bank order serial and the product's link url as
 * "PayID". parseResponse accepts any reply, and getUrl prefers the active API url.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PayQueryRequest extends BaseRequest<Void> {

    private String accessToken;
    private PayProduct<?> paymentSource;
    private PayOrderResult payResult;

    private PayQueryRequest(Context context) {
        super(context, SdkConstants.activeApiUrl, RequestContext.create());
    }

    public static PayQueryRequest createQuery(Context context,
            PayProduct<?> paymentSource,
            PayOrderResult payResult,
            String accessToken) {
        PayQueryRequest request = new PayQueryRequest(context);
        request.setCommandId((short) 363);
        request.setRequestFlags(4);
        request.paymentSource = paymentSource;
        request.accessToken = accessToken;
        request.payResult = payResult;
        return request;
    }

    /**
     * Only the command id differs from createQuery.
     */
    public static PayQueryRequest createQueryRetry(Context context,
            PayProduct<?> paymentSource,
            PayOrderResult payResult,
            String accessToken) {
        PayQueryRequest request = new PayQueryRequest(context);
        request.setCommandId((short) 382);
        request.setRequestFlags(4);
        request.paymentSource = paymentSource;
        request.accessToken = accessToken;
        request.payResult = payResult;
        return request;
    }

    @Override
    protected boolean parseResponse(RequestContext requestContext,
            int errno, Pair<String, Void> data, JSONObject responseJson) {
        // Nothing is parsed and every errno returns true, so the reply yields no data.
        return true;
    }

    @Override
    protected JSONObject buildParams(RequestContext context) throws JSONException {
        // Starts from an empty object, so no PaymentBaseRequest order fields are sent, and of the
        // two serials only the bank one is included.
        JSONObject params = new JSONObject();
        params.put("AccessToken", accessToken);
        params.put("BankOrderSerial", payResult.getBankOrderSerial());
        params.put("PayID", paymentSource.getLinkUrl());
        return params;
    }

    @Override
    protected String getUrl() {
        // The active API url is re-read here and used when non-empty; otherwise the base class url
        // applies.
        if (!TextUtils.isEmpty(SdkConstants.activeApiUrl)) {
            return SdkConstants.activeApiUrl;
        }
        return super.getUrl();
    }
}
