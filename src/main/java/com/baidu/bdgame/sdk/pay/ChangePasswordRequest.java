/*
 * Sends a password change for the account behind an access token, using request type 4 and ID 13.
 * create stores the token and both passwords, and buildRequestBody puts them into a JSON body. The
 * response is marked "ok" only when the result code is 0, and onResult adds nothing to the base
 * behaviour.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordRequest extends BaseRequest<Void> {

	/**
	 * The server reads request ID 13 as the password-change call.
	 */
	private static final short REQUEST_CODE = 13;

	private String accessToken;

	private String oldPassword;

	private String newPassword;

	private ChangePasswordRequest(Context context, String apiUrl,
			RequestContext requestContext) {
		super(context, apiUrl, requestContext);
	}

	public static ChangePasswordRequest create(Context context,
			String accessToken, String oldPassword, String newPassword) {

		ChangePasswordRequest request = new ChangePasswordRequest(context,
				SdkConstants.gameApiUrl, RequestContext.getInstance());
		request.setRequestType(4);
		request.setRequestId(REQUEST_CODE);
		request.accessToken = accessToken;
		request.oldPassword = oldPassword;
		request.newPassword = newPassword;

		return request;

	}

	@Override
	protected JSONObject buildRequestBody(RequestContext requestContext) throws JSONException {

		JSONObject json = new JSONObject();
		// The three values are sent exactly as the caller passed them to create.
		json.put("AccessToken", accessToken);
		json.put("OldPassword", oldPassword);
		json.put("NewPassword", newPassword);

		return json;

	}

	@Override
	protected boolean parseResponse(RequestContext requestContext, int resultCode,
			Pair<String, Void> result, JSONObject content) {

		super.parseResponse(requestContext, resultCode, result, content);

		// Any nonzero code leaves the message set by the base class, and true is still returned.
		if (resultCode == 0) {

			result.first = "ok";

		}

		return true;

	}

	@Override
	protected void onResult(int resultCode, String resultIntro, Void payload) {
		super.onResult(resultCode, resultIntro, payload);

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
