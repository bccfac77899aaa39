/*
 * Logs in with an access token under request type 4 and command 3. buildParams sends the token as
 * the only field. fillLoginInfo turns the response's AccountID and AutoLoginSign into a type-0
 * AccountToken on the account. Unlike the account-name login, it leaves session persistence at the
 * superclass default.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduTokenLoginRequest extends BaseLoginRequest {
    private static final short REQUEST_CODE = 3;

	private String accessToken;

	private BaiduTokenLoginRequest(Context context, String apiUrl, RequestContext requestContext) {
		super(context, apiUrl, requestContext);
	}

	/**
	 * The token is stored as given, so a null token reaches buildParams unchanged.
	 */
	public static BaiduTokenLoginRequest create(Context context, String accessToken) {
		BaiduTokenLoginRequest request = new BaiduTokenLoginRequest(context, SdkConstants.GAME_API_URL,
				RequestContext.create());
        request.setRequestType(4);
        request.setCommandId(REQUEST_CODE);
		request.accessToken = accessToken;
		return request;
	}

	@Override
	protected JSONObject buildParams(RequestContext requestContext) throws JSONException {
		JSONObject object = new JSONObject();
		object.put("Baidu_AccessToken", accessToken);
		return object;
	}

	@Override
	protected Pair<Boolean, String> fillLoginInfo(UserAccount account, JSONObject object) {
	    // The superclass runs first; an empty AccountID or AutoLoginSign then returns (false,
	    // missing-field message) and leaves the account's credential unset.
	    super.fillLoginInfo(account, object);
        Pair<Boolean, String> result = new Pair<Boolean, String>(true, null);
		String accountId = JsonUtils.getString(object, "AccountID");
		if (TextUtils.isEmpty(accountId)) {
            result.first = false;
            result.second = missingFieldError("AccountID");
            return result;
		}
		String autoLoginSign = JsonUtils.getString(object, "AutoLoginSign");
		if (TextUtils.isEmpty(autoLoginSign)) {
            result.first = false;
            result.second = missingFieldError("AutoLoginSign");
            return result;
		}
		AccountToken token = new AccountToken();
		// The id type is fixed at 0 and is not read from the response.
		token.setAccountIdType(0);
		token.setAccountId(accountId);
		token.setAutoLoginSign(autoLoginSign);
		account.setCredential(token);
        return result;
	}

}
