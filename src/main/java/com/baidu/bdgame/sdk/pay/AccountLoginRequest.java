/*
 * Builds an account-name login request in two forms: one authenticates with a password and the
 * other with a sign issued earlier. Each form is an anonymous subclass that supplies only the JSON
 * body, and both share the response handling below. Both forms use request type 4, their own
 * command id and the remembered user name, and neither persists the session. On success
 * fillLoginInfo turns the response's AccountID and AutoLoginSign into a type-2 AccountToken. For
 * four result codes handleOtherCode instead builds a LoginInfo from the response's access token
 * and alert texts.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AccountLoginRequest extends BaseLoginRequest {
	/**
	 * Assigned by both factories after construction and read only by the response handlers, which
	 * use it only when it is non-empty.
	 */
	private String userName;

	private AccountLoginRequest(Context context, String apiUrl, RequestContext requestContext) {
		super(context, apiUrl, requestContext);
		// Runs in the shared private constructor, so session persistence is off for every request
		// either factory builds.
		setPersistSession(false);
	}
	
	public static AccountLoginRequest createWithPassword(
	        Context context, String userName, String password) {
		AccountLoginRequest request = new AccountLoginRequest(context, SdkConstants.GAME_API_URL,
				RequestContext.create()) {
			@Override
			protected JSONObject buildBody(RequestContext requestContext) throws JSONException {
				JSONObject object = new JSONObject();
				object.put("UserName", userName);
				object.put("Password", password);
				return object;
			}
		};
		// The anonymous body reads the captured parameters directly, so the field assignment below
		// matters only for fillLoginInfo and handleOtherCode.
		request.setRequestType(4);
		request.setCommandId((short) 44);
		request.userName = userName;
		return request;
	}

	public static AccountLoginRequest createWithUapSign(Context context, String userName, String uapAutoLoginSign) {
		AccountLoginRequest request = new AccountLoginRequest(context, SdkConstants.GAME_API_URL,
				RequestContext.create()) {
			@Override
			protected JSONObject buildBody(RequestContext requestContext) throws JSONException {
				JSONObject object = new JSONObject();
				object.put("UserName", userName);
				object.put("UapAutoLoginSign", uapAutoLoginSign);
				return object;
			}
		};
		request.setRequestType(4);
		request.setCommandId((short) 48);
		request.userName = userName;
		return request;
	}

	/**
	 * buildParams delegates here, so the request body is exactly the object each factory's
	 * override returns.
	 */
	protected abstract JSONObject buildBody(RequestContext requestContext) throws JSONException;

	@Override
	protected JSONObject buildParams(RequestContext requestContext) throws JSONException {
		return buildBody(requestContext);
	}

    @Override
    protected Pair<Boolean, String> fillLoginInfo(UserAccount userAccount, JSONObject object) {
        // The superclass fills its part first; then both fields must be non-empty, and a missing
        // one returns (false, message) before any credential is set.
        super.fillLoginInfo(userAccount, object);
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
		token.setAccountIdType(2);
		token.setAccountId(accountId);
		token.setAutoLoginSign(autoLoginSign);

		// The user name is stored as extra info only when it is non-empty; the credential is set
		// either way.
		if (!TextUtils.isEmpty(userName)) {
			userAccount.setExtraInfo(userName);
		}
		userAccount.setCredential(token);
        return result;
    }

    @Override
    protected boolean handleOtherCode(RequestContext requestContext,
            int resultCode, Pair<String, Object> result, JSONObject object) {
        // Codes 42100 and 32100 also save the user name under config key 2 before the LoginInfo is
        // built; codes 42101 and 32101 only build it.
        if (resultCode == 42100 || resultCode == 32100) {
            if (!TextUtils.isEmpty(userName)) {
                AccountApi.setConfigValue(getContext(), 2, userName);
            }
        }
        if (resultCode == 42100 || resultCode == 32100 || resultCode == 42101 || resultCode == 32101) {

            LoginInfo info = new LoginInfo();
            // For these four codes the LoginInfo carries the response AccessToken as uid, the user
            // name as token, and the alert title and body as the token info key and secret.
            info.setUid(JsonUtils.getString(object, "AccessToken"));
            if (!TextUtils.isEmpty(userName)) {
                info.setToken(userName);
            }
            info.setType(2);
            
            TokenInfo tokenInfo = new TokenInfo();
            tokenInfo.setKey(JsonUtils.getString(object, "AlertMessageTitle"));
            tokenInfo.setSecret(JsonUtils.getString(object, "AlertMessageBody"));
            info.setTokenInfo(tokenInfo);
            result.second = info;
        }
        // Returns true for every code; for codes not listed above result.second keeps whatever
        // value it already had.
        return true;
    }
}
