/*
 * Asks the game API for a third-party platform's login and callback URLs and returns them as a
 * ThirdPartyConfig tagged with the requested platform type. create stores the platform type and
 * OAuth version, buildBody sends them, and parseResponse reads the reply.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求第三方平台的登录地址
 *
 */
public class OAuthUrlRequest extends BaseRequest<ThirdPartyConfig> {
    private final static short requestCode = 0x7;

    private String thirdPlatformType;
    private String oauthVersion;

    private OAuthUrlRequest(Context context, String url, RequestContext requestContext) {
        super(context, url, requestContext);
    }

    public static OAuthUrlRequest create(Context context, String thirdPlatformType, String oauthVersion) {
        OAuthUrlRequest request = new OAuthUrlRequest(context, SdkConstants.gameApiUrl, RequestContext.create());
        request.setMethod(0);
        request.setRequestCode(requestCode);
        request.thirdPlatformType = thirdPlatformType;
        request.oauthVersion = oauthVersion;
        return request;
    }

    /**
     * An empty or null version is sent as "2", so passing null builds the same body as passing
     * "2".
     */
    @Override
    protected JSONObject buildBody(RequestContext requestContext) throws JSONException {
        // 请求的body
        JSONObject body = new JSONObject();
        body.put("ThirdPlatformType", this.thirdPlatformType);
        if(!TextUtils.isEmpty(oauthVersion)){
            body.put("OAuthVersion", this.oauthVersion);
        }else{
            body.put("OAuthVersion", "2");
        }
        return body;
    }

    /**
     * Only a zero result is parsed. Any other result returns true with data as the base parser
     * left it. A zero result without LoginUrl or CallbackUrl fails, naming the missing field.
     */
    @Override
    protected boolean parseResponse(RequestContext requestContext, int result, Pair<String, ThirdPartyConfig> data, JSONObject body) {
        super.parseResponse(requestContext, result, data, body);

        if (result == 0) {
            String loginUrl = JsonUtils.getString(body, "LoginUrl");
            if (TextUtils.isEmpty(loginUrl)) {
                data.first = missingField("LoginUrl");
                return false;
            }
            String callbackUrl = JsonUtils.getString(body, "CallbackUrl");
            if (TextUtils.isEmpty(callbackUrl)) {
                data.first = missingField("CallbackUrl");
                return false;
            }
            ThirdPartyConfig thirdPartyConfig = new ThirdPartyConfig();
            thirdPartyConfig.setType(this.thirdPlatformType);
            thirdPartyConfig.setCallback(callbackUrl);
            thirdPartyConfig.setUrl(loginUrl);
            data.first = "ok";
            data.second = thirdPartyConfig;
        }
        return true;
    }

    /**
     * Prefers SdkConstants.gameApiUrl when it is non-empty.
     */
    @Override
    protected String getUrl() {
        if (!TextUtils.isEmpty(SdkConstants.gameApiUrl)) {
            return SdkConstants.gameApiUrl;
        } else {
            return super.getUrl();
        }
    }
}
