/*
 * Submits an access token, real name and ID card number under command 53. On result code 0 it
 * builds a RealNameAuthInfo from the server's returned status, OAuth id, name and ID card, stamped
 * with the locally stored auth version. result.first carries the message: "ok" on success, or a
 * missing-field error.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameAuthRequest extends BaseRequest<RealNameAuthInfo> {
    private static final short REQUEST_CODE = 53;

	private String accessToken;
	private String realName;
	private String idCard;

	/**
	 * The constructor is protected, while create supplies the API URL, a fresh RequestContext,
	 * request type 4 and the command id.
	 */
	protected RealNameAuthRequest(Context context, String apiUrl, RequestContext requestContext) {
		super(context, apiUrl, requestContext);
	}

	public static RealNameAuthRequest create(Context context, String accessToken, String realName, String idCard) {
		RealNameAuthRequest request = new RealNameAuthRequest(context, SdkConstants.GAME_API_URL, RequestContext
				.create());
		request.setRequestType(4);
		request.setCommandId(REQUEST_CODE);
		request.accessToken = accessToken;
		request.realName = realName;
		request.idCard = idCard;
		return request;
	}

	@Override
	protected JSONObject buildParams(RequestContext requestContext) throws JSONException {
		JSONObject object = new JSONObject();
		object.put("AccessToken", accessToken);
		object.put("RealName", realName);
		object.put("IdCard", idCard);
		return object;
	}

	@Override
    protected boolean parseResponse(RequestContext requestContext, int resultCode, Pair<String, RealNameAuthInfo>
        result, JSONObject object) {
		super.parseResponse(requestContext, resultCode, result, object);
		// For non-zero codes nothing is added, and true is returned with result as the superclass
		// left it.
		if (resultCode == 0) {
			// Fields are checked in order IsRealNameAuth, BaiduOauthID, RealName; the first empty
			// one names the error and returns false.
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
			String realName = JsonUtils.getString(object, "RealName");
			if (TextUtils.isEmpty(realName)) {
				result.first = missingFieldError("RealName");
				return false;
			}
			String idCard = JsonUtils.getString(object, "IdCard");
			if (TextUtils.isEmpty(idCard)) {
				result.first = missingFieldError("IdCard");
			}
			
			RealNameAuthInfo authInfo = new RealNameAuthInfo();
			authInfo.setBaiduOauthId(baiduOauthId);
			authInfo.setIsRealNameAuth(isRealNameAuth);
			authInfo.setRealName(realName);
			authInfo.setIdCard(idCard);
			// The version comes from LoginTypeChecker, not from the response.
			authInfo.setRealNameAuthVer(LoginTypeChecker.getAuthenticateVersion(getContext()));
			
			result.first = "ok";
			result.second = authInfo;
		}
		return true;
	}

}
