/*
 * Builds the automatic-login request for the game API and turns the server's answer into the
 * account's credential. create sets request type 0 and ID 20. The base login class is expected to
 * pass the response content to fillLoginInfo, which needs both an account ID and an auto-login
 * signature before it attaches a credential.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

public class AutoLoginRequest extends BaseLoginRequest {

	private AutoLoginRequest(Context context, String url, RequestContext requestContext) {
		super(context, url, requestContext);
	}

	public static AutoLoginRequest create(Context context) {
		AutoLoginRequest loginRequest = new AutoLoginRequest(context,
				SdkConstants.gameApiUrl, RequestContext.getInstance());
		loginRequest.setRequestType(0);
		loginRequest.setRequestId((short) 20);

		return loginRequest;
	}

	@Override
	protected Pair<Boolean, String> fillLoginInfo(UserAccount account,
			JSONObject content) {

		// The base class fills its part of the account first, but its returned pair is ignored, so
		// only the two checks below decide the result.
		super.fillLoginInfo(account, content);

		Pair<Boolean, String> result = new Pair<Boolean, String>(true, null);

		String accountId = JsonUtils.getString(content, "AccountID");

		// The ID is checked before the signature, so a response that lacks both reports only
		// AccountID as missing.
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
		// Type 0 is the credential type that LoginManager and UserAccount.toPlatformUser treat as
		// a Baidu account.
		credential.setAccountIdType(0);
		credential.setAccountId(accountId);
		credential.setAutoLoginSign(loginSign);
		account.setCredential(credential);

		return result;

	}

}
