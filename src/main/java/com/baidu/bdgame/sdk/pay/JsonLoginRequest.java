/*
 * A login request whose JSON body comes from the caller. After the response arrives, it checks the
 * same two fields as auto-login and attaches a type-0 credential. It then copies the bduss from a
 * saved account with a matching credential. Finally, the account must pass AccountBindChecker, or
 * the login fails with the token-invalid message.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonLoginRequest extends BaseLoginRequest {

	private static final short REQUEST_CODE = 31;

	/**
	 * Sent unchanged as the request body.
	 */
	private JSONObject body;

	private JsonLoginRequest(Context context, String url, RequestContext requestContext) {
		super(context, url, requestContext);
	}


	public static JsonLoginRequest create(Context context, JSONObject body) {

		JsonLoginRequest loginRequest = new JsonLoginRequest(context, SdkConstants.gameApiUrl, RequestContext.getInstance());
		loginRequest.setRequestType(4);
		loginRequest.setRequestId(REQUEST_CODE);
		loginRequest.body = body;

		return loginRequest;

	}

	@Override
	protected JSONObject buildRequestBody(RequestContext requestContext) throws JSONException {

		// Returns the caller's object itself rather than a new one, and null if create was given
		// null.
		return body;

	}

	@Override
	protected Pair<Boolean, String> fillLoginInfo(UserAccount account,
			JSONObject content) {

		super.fillLoginInfo(account, content);

		Pair<Boolean, String> result = new Pair<Boolean, String>(true, null);

		String accountId = JsonUtils.getString(content, "AccountID");

		if (TextUtils.isEmpty(accountId)) {

			result.first = false;
			result.second = missingFieldMessage("AccountID");
			return result;

		}

		String loginSign = JsonUtils.getString(content, "AutoLoginSign");

		if (TextUtils.isEmpty(loginSign)) {

			result.first = false;
			result.second = missingFieldMessage("AutoLoginSign");
			return result;

		}

		AccountToken credential = new AccountToken();
		credential.setAccountIdType(0);
		credential.setAccountId(accountId);
		credential.setAutoLoginSign(loginSign);
		account.setCredential(credential);

		// When a stored account matches the new credential, its bduss is copied; with no match,
		// the account keeps whatever bduss it had.
		SavedAccount savedAccount = getAccountStore().findSavedAccount(getContext(), credential);
		if (savedAccount != null) {
			account.setBduss(savedAccount.getBduss());
		}

		// The bind check runs after the bduss copy, so it sees the restored value. If the check
		// fails, the credential stays set on the account even though the result is false.
		if (!AccountBindChecker.checkBound(getContext(), account)) {

			result.first = false;
			result.second = ResourceUtils2.getStringByName(getContext(),
					"bdp_error_token_invalid");

			return result;

		}

		return result;

	}

}
