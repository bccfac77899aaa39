/*
 * Sends an access token with command id 15 and header type 4, and reports "ok" on status 0; it
 * carries no result data. create stores the token, buildRequestBody puts it under AccessToken, and
 * parseResponse sets only result.first.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenVerifyRequest extends BaseRequest<Void> {

    /**
     * Set only by create. A null token leaves AccessToken out of the body, because JSONObject.put
     * removes the key for a null value.
     */
    private String accessToken;

    private TokenVerifyRequest(Context context, String apiUrl,
            RequestContext reqContext) {
        super(context, apiUrl, reqContext);
    }

    private static final short COMMAND_ID = 15;

    public static TokenVerifyRequest create(Context context, String accessToken) {
        TokenVerifyRequest request = new TokenVerifyRequest(context,
                SdkConstants.gameApiUrl, RequestContext.getInstance());
        request.setHeaderType(4);
        request.setCommandId(COMMAND_ID);
        request.accessToken = accessToken;
        return request;
    }

    @Override
    protected JSONObject buildRequestBody(RequestContext reqContext)
            throws JSONException {
        JSONObject data = new JSONObject();
        data.put("AccessToken", accessToken);
        return data;
    }

    @Override
    protected boolean parseResponse(RequestContext reqContext, int statusCode,
            Pair<String, Void> result, JSONObject response) {
        super.parseResponse(reqContext, statusCode, result, response);
        if (statusCode == 0) {
            result.first = "ok";
        }
        // Non-zero statuses return true, and result stays as the base class set it.
        return true;
    }

    @Override
    protected String getUrl() {
        // A non-empty shared gameApiUrl takes priority, so redirects applied by SdkInitRequest
        // also route this request.
        if (!TextUtils.isEmpty(SdkConstants.gameApiUrl)) {
            return SdkConstants.gameApiUrl;
        } else {
            return super.getUrl();
        }
    }

}
