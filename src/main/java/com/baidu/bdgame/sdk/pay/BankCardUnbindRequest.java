/*
 * Removes a card binding. The factory stores the pay product, card and access token. buildParams
 * sends the token, the product's link url as "PayID" and the card's bind id. parseResponse accepts
 * any reply, and getUrl prefers the active API url.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BankCardUnbindRequest extends BaseRequest<Void> {

    private String accessToken;
    private PayProduct<?> paymentSource;
    private BankCardInfo bankCard;

    private BankCardUnbindRequest(Context context) {
        super(context, SdkConstants.activeApiUrl, RequestContext.create());
    }

    public static BankCardUnbindRequest createUnbind(Context context,
            PayProduct<?> paymentSource,
            BankCardInfo bankCard,
            String accessToken) {
        BankCardUnbindRequest request = new BankCardUnbindRequest(context);
        request.setCommandId((short) 364);
        request.setRequestFlags(4);
        request.paymentSource = paymentSource;
        request.bankCard = bankCard;
        request.accessToken = accessToken;
        return request;
    }

    /**
     * Differs from createUnbind only in the command id.
     */
    public static BankCardUnbindRequest createUnbindRetry(Context context,
            PayProduct<?> paymentSource,
            BankCardInfo bankCard,
            String accessToken) {
        BankCardUnbindRequest request = new BankCardUnbindRequest(context);
        request.setCommandId((short) 383);
        request.setRequestFlags(4);
        request.paymentSource = paymentSource;
        request.bankCard = bankCard;
        request.accessToken = accessToken;
        return request;
    }

    @Override
    protected boolean parseResponse(RequestContext requestContext, int errno,
            Pair<String, Void> data, JSONObject responseJson) {
        // Returns true for every errno and reads nothing from the reply, so data stays untouched.
        return true;
    }

    @Override
    protected JSONObject buildParams(RequestContext context) throws JSONException {
        // paymentSource and bankCard are dereferenced here, so both must be non-null by the time
        // the parameters are built.
        JSONObject params = new JSONObject();
        params.put("AccessToken", accessToken);
        params.put("PayID", paymentSource.getLinkUrl());
        params.put("BindId", bankCard.getBindId());
        return params;
    }

    @Override
    protected String getUrl() {
        // The active API url is re-read at call time and used when non-empty; otherwise the base
        // class url applies.
        if (!TextUtils.isEmpty(SdkConstants.activeApiUrl)) {
            return SdkConstants.activeApiUrl;
        }
        return super.getUrl();
    }
}
