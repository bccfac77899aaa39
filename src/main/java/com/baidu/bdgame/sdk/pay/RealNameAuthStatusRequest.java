/*
 * Queries the verification status for an access token and a caller-supplied From value under
 * command 55. On code 0 it requires five fields in turn and fails with the name of the first one
 * missing. It then builds a RealNameAuthInfo holding those fields plus the locally stored auth
 * version, which covers every field RealNameAuthInfo.toJson writes. Other codes return true with
 * result as the superclass left it.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameAuthStatusRequest extends BaseRequest<RealNameAuthInfo> {
    private static final short REQUEST_CODE = 55;

	private String accessToken;
	private String from;

	protected RealNameAuthStatusRequest(Context context, String apiUrl, RequestContext requestContext) {
		super(context, apiUrl, requestContext);
	}

	public static RealNameAuthStatusRequest create(Context context, String accessToken, String from) {
		RealNameAuthStatusRequest request = new RealNameAuthStatusRequest(context, SdkConstants.GAME_API_URL,
				RequestContext.create());
		request.setRequestType(4);
		request.setCommandId(REQUEST_CODE);
		request.accessToken = accessToken;
		request.from = from;
		return request;
	}

	@Override
	protected JSONObject buildParams(RequestContext requestContext) throws JSONException {
		JSONObject object = new JSONObject();
		object.put("AccessToken", accessToken);
		// A null From removes the key, following org.json's put-with-null rule, so the request is
		// sent without it.
		object.put("From", from);
		return object;
	}

	@Override
    protected boolean parseResponse(RequestContext requestContext, int resultCode, Pair<String, RealNameAuthInfo>
        result, JSONObject object) {
		super.parseResponse(requestContext, resultCode, result, object);
		if (resultCode == 0) {
			// Checks run in order IsRealNameAuth, BaiduOauthID, AuthInfo, RealNameAuthUrl,
			// IsEnterCashier. For example, a response lacking both AuthInfo and IsEnterCashier
			// reports AuthInfo.
			String isRealNameAuth = JsonUtils.getString(object, "IsRealNameAuth");
			if (TextUtils.isEmpty(isRealNameAuth)) {
				result.first = missingFieldError("IsRealNameAuth");
				return false;
			}
			String baiduOauthId = JsonUtils.getString(object, "BaiduOauthID");
			if (TextUtils.isEmpty(baiduOauthId)) {
				result.first = missingFieldError("BaiduOauthID");
				return false;
			}
			String authInfo = JsonUtils.getString(object, "AuthInfo");
			if (TextUtils.isEmpty(authInfo)) {
				result.first = missingFieldError("AuthInfo");
				return false;
			}
			String realNameAuthUrl = JsonUtils.getString(object, "RealNameAuthUrl");
			if (TextUtils.isEmpty(realNameAuthUrl)) {
				result.first = missingFieldError("RealNameAuthUrl");
				return false;
			}
            String isEnterCashier = JsonUtils.getString(object, "IsEnterCashier");
            if (TextUtils.isEmpty(isEnterCashier)) {
                result.first = missingFieldError("IsEnterCashier");
                return false;
            }
			
			RealNameAuthInfo authInfoResult = new RealNameAuthInfo();
			authInfoResult.setAuthInfo(authInfo);
			authInfoResult.setBaiduOauthId(baiduOauthId);
			authInfoResult.setIsRealNameAuth(isRealNameAuth);
			// The version comes from LoginTypeChecker rather than the response, which keeps it in
			// line with RealNameAuthRequest.
			authInfoResult.setRealNameAuthVer(LoginTypeChecker.getAuthenticateVersion(getContext()));
			authInfoResult.setRealNameAuthUrl(realNameAuthUrl);
            authInfoResult.setIsEnterCashier(isEnterCashier);

			// "ok" in result.first together with a non-null result.second marks success for the
			// caller.
			result.first = "ok";
			result.second = authInfoResult;
		}
		return true;
	}

}
