/*
 * Asks the server for the security info of the account behind an access token, using type 4 and ID
 * 16. A response with result code 0 and a non-empty SecurityInfo string yields a SecurityInfo of
 * TYPE_PRIMARY and the message "ok". Any other response leaves the pair as the base class set it.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SecurityInfoRequest extends BaseRequest<SecurityInfo> {

    private static final short REQUEST_CODE = 16;

    private String accessToken;

    private SecurityInfoRequest(Context context, String url,
                                RequestContext requestContext) {
        super(context, url, requestContext);
    }

    public static SecurityInfoRequest create(Context context, String accessToken) {

        SecurityInfoRequest cr = new SecurityInfoRequest(context, SdkConstants.gameApiUrl, RequestContext.getInstance());
        cr.setRequestType(4);
        cr.setRequestId(REQUEST_CODE);
        cr.accessToken = accessToken;

        return cr;

    }

    @Override
    protected JSONObject buildRequestBody(RequestContext requestContext) throws JSONException {

        JSONObject json = new JSONObject();
        json.put("AccessToken", accessToken);

        return json;

    }

    @Override
    protected boolean parseResponse(RequestContext requestContext, int resultCode,
                        Pair<String, SecurityInfo> result, JSONObject content) {

        super.parseResponse(requestContext, resultCode, result, content);

        if (resultCode == 0) {

            // JsonUtils reads the field as a string, so an absent field and an empty one fail the
            // same check below.
            String securityInfo = JsonUtils.getString(content, "SecurityInfo");

            // A success code with an empty field does not set "ok" or a payload here, so the
            // caller can see code 0 with no SecurityInfo.
            if (!TextUtils.isEmpty(securityInfo)) {

                result.first = "ok";

                SecurityInfo sinfo = new SecurityInfo();
                sinfo.setInfo(securityInfo);
                // The type is always TYPE_PRIMARY; no type field is read from the response.
                sinfo.setType(SecurityInfo.TYPE_PRIMARY);

                result.second = sinfo;

            }

        }

        return true;
    }

    @Override
    protected String getUrl() {
        // A non-empty configured game API URL overrides the base URL.
        if (!TextUtils.isEmpty(SdkConstants.gameApiUrl)) {
            return SdkConstants.gameApiUrl;
        }
        return super.getUrl();
    }
}
