/*
 * Exchanges a bduss string, together with the access token held in a LoginInfo's uid, for a login.
 * The response's AccountIDType selects the outcome: types 0 and 2 store a credential, type 0 also
 * keeps the bduss and type 2 the LoginInfo token, and any other value fails. Code 33100 yields a
 * LoginInfo built from the response. On success fillResult converts the filled UserAccount into
 * the LoginInfo returned to the caller.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BdussLoginRequest extends BaseLoginRequest {
    private static final short REQUEST_CODE = 45;

	/**
	 * Its uid is sent as AccessToken, and its token and type are reused by the response handlers,
	 * so it must be non-null before buildParams runs.
	 */
	private LoginInfo authToken;
	private String bduss;

	private BdussLoginRequest(Context context, String apiUrl, RequestContext requestContext) {
		super(context, apiUrl, requestContext);
	}

	public static BdussLoginRequest create(Context context, LoginInfo token, String bduss) {
		BdussLoginRequest request = new BdussLoginRequest(context, SdkConstants.GAME_API_URL, RequestContext.create());
        request.setRequestType(4);
        request.setCommandId(REQUEST_CODE);
		request.authToken = token;
		request.bduss = bduss;
		return request;
	}

	@Override
	protected JSONObject buildParams(RequestContext requestContext) throws JSONException {
		JSONObject object = new JSONObject();
		// A null bduss becomes "" and is written back to the field, so a type-0 account later
		// stores "" rather than null.
		bduss = (bduss == null ? "" : bduss);
		object.put("BDUSS", bduss);
		object.put("AccessToken", authToken.getUid());
		return object;
	}

	@Override
	protected Pair<Boolean, String> fillLoginInfo(UserAccount account, JSONObject object) {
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
		AccountToken credential = new AccountToken();
		// This check comes after the two string checks, so a response missing all three fields
		// reports AccountID.
		Number accountIdType = JsonUtils.getNumber(object, "AccountIDType");
		if (accountIdType == null) {
            result.first = false;
            result.second = missingFieldError("AccountIDType");
            return result;
		}
		int tempType = accountIdType.intValue();
		// Only types 0 and 2 are accepted. For example, type 2 stores the credential and sets
		// extra info to the LoginInfo token, while type 1 returns an invalid-field error with no
		// credential set.
		switch (tempType) {
		case 0:
		case 2:
			credential.setAccountIdType(tempType);
			credential.setAccountId(accountId);
			credential.setAutoLoginSign(autoLoginSign);
			account.setCredential(credential);
			if (tempType == 2) {
				account.setExtraInfo(authToken.getToken());
			}
			if (tempType == 0) {
				account.setBduss(bduss);
			}
            return result;
		default:
            result.first = false;
            result.second = invalidFieldError("AccountIDType");
            return result;
		}
	}

    @Override
    protected boolean handleOtherCode(RequestContext requestContext,
            int resultCode, Pair<String, Object> result, JSONObject object) {
        // Only code 33100 sets a result; any other code leaves result untouched, and the method
        // returns true either way.
        switch (resultCode) {
        case 33100:
            LoginInfo info = new LoginInfo();
            info.setUid(JsonUtils.getString(object, "AccessToken"));
            info.setToken(authToken.getToken());
            info.setType(2);
            TokenInfo tokenInfo = new TokenInfo();
            tokenInfo.setKey(JsonUtils.getString(object, "AlertMessageTitle"));
            tokenInfo.setSecret(JsonUtils.getString(object, "AlertMessageBody"));
            info.setTokenInfo(tokenInfo);
            result.second = info;
            break;
        default:
            break;
        }
        return true;
    }

	@Override
	protected void fillResult(RequestContext requestContext,
			int resultCode, Pair<String, Object> result, 
			final Object temp, JSONObject object) {
	    super.fillResult(requestContext, resultCode, result, temp, object);
        // temp must be the UserAccount that fillLoginInfo filled; both the cast and
        // getCredential() depend on that.
        UserAccount account = (UserAccount) temp;
        LoginInfo info = new LoginInfo();
        info.setUid(account.getUid());
        info.setToken(account.getBaiduAccountName());
        info.setType(account.getCredential().getAccountIdType());
        TokenInfo tokenInfo = new TokenInfo();
        tokenInfo.setKey(JsonUtils.getString(object, "AlertMessageTitle"));
        tokenInfo.setSecret(JsonUtils.getString(object, "AlertMessageBody"));
        info.setTokenInfo(tokenInfo);
        // Only when the new credential has type 0 is the original LoginInfo's type and token saved
        // as a config value.
        if (info.getType() == 0) {
            AccountApi.setConfigValue(getContext(), authToken.getType(), authToken.getToken());
        }
        result.second = info;
	}
}
