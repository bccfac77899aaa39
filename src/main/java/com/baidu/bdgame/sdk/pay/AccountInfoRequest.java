/*
 * Builds the request with command id 23 and turns a successful reply into a ServerConfig. create
 * sets up the request with the shared RequestContext and the current game API URL. parseResponse
 * fills result.second only when the status is 0 and ServerConfig.checkRequiredKeys accepts the
 * JSON.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

public class AccountInfoRequest extends BaseRequest<ServerConfig> {

    private AccountInfoRequest(Context context, String apiUrl,
            RequestContext reqContext) {
        super(context, apiUrl, reqContext);
    }

    private static final short COMMAND_ID = 23;

    public static AccountInfoRequest create(Context context) {
        AccountInfoRequest request = new AccountInfoRequest(context,
                SdkConstants.gameApiUrl, RequestContext.getInstance());
        request.setHeaderType(0);
        request.setCommandId(COMMAND_ID);
        return request;
    }

    @Override
    protected boolean parseResponse(RequestContext reqContext, int statusCode,
            Pair<String, ServerConfig> result, JSONObject response) {
        // The base class handles the reply first; the code below only adds to result when the
        // status is 0.
        super.parseResponse(reqContext, statusCode, result, response);
        if (statusCode == 0) {
            Pair checkPair = ServerConfig.checkRequiredKeys(
                    getContext(), response);
            // checkRequiredKeys returns a pair whose first is Boolean.FALSE on failure and whose
            // second names the failing key. That name goes into invalidFieldError, and parsing
            // stops with false.
            if (checkPair.first == Boolean.FALSE) {
                result.first = invalidFieldError((String) checkPair.second);
                return false;
            }
            result.second = new ServerConfig(response);
        }
        // Non-zero statuses also return true, and result stays as the base class left it.
        return true;
    }

    @Override
    protected String getUrl() {
        // A non-empty SdkConstants.gameApiUrl is used whenever it is set, so a URL that
        // SdkInitRequest changed also applies here. Otherwise the base URL applies.
        if (!TextUtils.isEmpty(SdkConstants.gameApiUrl)) {
            return SdkConstants.gameApiUrl;
        } else {
            return super.getUrl();
        }
    }

}
