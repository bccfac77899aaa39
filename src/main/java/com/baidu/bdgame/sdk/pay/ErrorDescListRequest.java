/*
 * Builds the request with command id 14 and hands back the ErrorDescList object from a successful
 * reply. create sets up the request with the shared RequestContext and the current game API URL.
 * parseResponse sets result to "ok" plus that object only when the status is 0 and the object
 * exists.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

public class ErrorDescListRequest extends BaseRequest<JSONObject> {

    private ErrorDescListRequest(Context context, String apiUrl,
            RequestContext reqContext) {
        super(context, apiUrl, reqContext);
    }

    private static final short COMMAND_ID = 14;

    public static ErrorDescListRequest create(Context context) {
        ErrorDescListRequest request = new ErrorDescListRequest(context,
                SdkConstants.gameApiUrl, RequestContext.getInstance());
        request.setHeaderType(0);
        request.setCommandId(COMMAND_ID);
        return request;
    }

    @Override
    protected boolean parseResponse(RequestContext reqContext, int statusCode,
            Pair<String, JSONObject> result, JSONObject response) {
        super.parseResponse(reqContext, statusCode, result, response);
        if (statusCode == 0) {
            // optJSONObject returns null when the key is absent and also when its value is not a
            // JSON object. Both cases are reported as a missing field and return false.
            JSONObject errorDescList = response.optJSONObject("ErrorDescList");
            if (errorDescList == null) {
                result.first = missingFieldError("ErrorDescList");
                return false;
            }
            result.first = "ok";
            result.second = errorDescList;
        }
        // Non-zero statuses return true without touching result.second.
        return true;
    }

    @Override
    protected String getUrl() {
        // The shared gameApiUrl wins whenever it is non-empty, so a redirect that SdkInitRequest
        // applied reaches this request too.
        if (!TextUtils.isEmpty(SdkConstants.gameApiUrl)) {
            return SdkConstants.gameApiUrl;
        } else {
            return super.getUrl();
        }
    }

}
