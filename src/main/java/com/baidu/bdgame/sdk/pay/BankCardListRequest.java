/*
 * Fetches the bank cards bound for a pay product and access token. The factory stores the
 * product's link url as the pay id, along with the token. buildParams sends only those two values,
 * and parseResponse turns the "CardList" array into BankCardInfo objects. getUrl prefers the
 * active API url over the base class url.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankCardListRequest extends BaseRequest<List<BankCardInfo>> {
    private String accessToken;
    private String payId;

    private BankCardListRequest(Context context) {
        super(context, SdkConstants.activeApiUrl, RequestContext.create());
    }

    public static BankCardListRequest create(Context context, PayProduct<?> paymentSource, String accessToken) {
        BankCardListRequest request = new BankCardListRequest(context);
        request.setCommandId((short) 357);
        request.setRequestFlags(4);
        // The value sent as "PayID" is the product's link url, read once at creation.
        request.payId = paymentSource.getLinkUrl();
        request.accessToken = accessToken;
        return request;
    }

    /**
     * Same as create except for the command id.
     */
    public static BankCardListRequest createRetry(Context context, PayProduct<?> paymentSource, String accessToken) {
        BankCardListRequest request = new BankCardListRequest(context);
        request.setCommandId((short) 378);
        request.setRequestFlags(4);
        request.payId = paymentSource.getLinkUrl();
        request.accessToken = accessToken;
        return request;
    }

    @Override
    protected boolean parseResponse(RequestContext requestContext, int errno,
            Pair<String, List<BankCardInfo>> data, JSONObject responseJson) {
        // A nonzero errno returns true with data untouched.
        if (errno != 0) {
            return true;
        }

        List<BankCardInfo> bankCardList = new ArrayList<>();
        // A reply without "CardList", or where it is not an array, yields an empty list and
        // success.
        JSONArray bankArray = responseJson.optJSONArray("CardList");
        if (bankArray != null) {
            // Every entry needs a non-empty BindId, CardLast and CardName, and the first
            // incomplete entry fails the whole parse, discarding cards already collected. For
            // example, a first entry with all three set followed by one with only BindId stops at
            // the second with a missing "CardLast" error and no list.
            for (int i = 0; i < bankArray.length(); i++) {
                try {
                    JSONObject bankJson = bankArray.getJSONObject(i);
                    String valueStr = bankJson.optString("BindId");
                    if (TextUtils.isEmpty(valueStr)) {
                        data.first = missingFieldError("BindId");
                        return false;
                    }
                    String cardLastStr = bankJson.optString("CardLast");
                    if (TextUtils.isEmpty(cardLastStr)) {
                        data.first = missingFieldError("CardLast");
                        return false;
                    }
                    String cardNameStr = bankJson.optString("CardName");
                    if (TextUtils.isEmpty(cardNameStr)) {
                        data.first = missingFieldError("CardName");
                        return false;
                    }

                    BankCardInfo bankCard = new BankCardInfo();
                    bankCard.setBindId(valueStr);
                    bankCard.setCardLast(cardLastStr);
                    bankCard.setCardName(cardNameStr);
                    bankCardList.add(bankCard);
                } catch (JSONException e) {
                    data.first = invalidFieldError("CardList");
                    return false;
                }
            }
        }
        data.second = bankCardList;
        return true;
    }

    @Override
    protected JSONObject buildParams(RequestContext context) throws JSONException {
        // Built from a fresh object, so unlike the PaymentBaseRequest subclasses no order fields
        // are sent.
        JSONObject params = new JSONObject();
        params.put("AccessToken", accessToken);
        params.put("PayID", payId);
        return params;
    }

    @Override
    protected String getUrl() {
        // Reads SdkConstants.activeApiUrl again at call time, so a value set after construction is
        // used; when it is empty the base class url applies.
        if (!TextUtils.isEmpty(SdkConstants.activeApiUrl)) {
            return SdkConstants.activeApiUrl;
        }
        return super.getUrl();
    }
}
