/*
 * Logs in again with a stored AccountToken under command 46, sending its id type as a string along
 * with its id and sign. Session persistence stays on only for id type 0. On success it builds a
 * fresh credential from the stored type and the returned id and sign, copies the bduss from a
 * matching saved account, and for type 0 also requires AccountBindChecker to pass. Codes 36005 and
 * 36100 report the token to the RequestContext, and 36100 returns a LoginInfo for non-zero types.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenLoginRequest extends BaseLoginRequest {
    private static final short REQUEST_CODE = 46;

	private String accessToken;
	/**
	 * Must be non-null: create reads its id type immediately, and every later step reuses it.
	 */
	private AccountToken token;

	private TokenLoginRequest(Context context, String apiUrl, RequestContext requestContext) {
		super(context, apiUrl, requestContext);
	}

	public static TokenLoginRequest create(Context context, String accessToken, AccountToken token) {
		TokenLoginRequest request = new TokenLoginRequest(context, SdkConstants.GAME_API_URL, RequestContext.create());
        request.setRequestType(4);
        request.setCommandId(REQUEST_CODE);
		request.accessToken = accessToken;
		request.token = token;
		// Any type other than 0 turns persistence off, the same setting the account-name login
		// uses.
		if (token.getAccountIdType() != 0) {
			request.setPersistSession(false);
		}
		return request;
	}

	@Override
	protected JSONObject buildParams(RequestContext requestContext) throws JSONException {
		JSONObject object = new JSONObject();
		// The type is sent as a decimal string; for example, type 2 becomes "2".
		object.put("AccountIDType", String.valueOf(token.getAccountIdType()));
		object.put("AccountIDValue", token.getAccountId());
		object.put("AutoLoginSign", token.getAutoLoginSign());
		return object;
	}

    @Override
    protected Pair<Boolean, String> fillLoginInfo(UserAccount userAccount, JSONObject object) {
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
		AccountToken accountToken = new AccountToken();
		// The type is copied from the stored token, because this response is not read for one.
		accountToken.setAccountIdType(token.getAccountIdType());
		accountToken.setAccountId(accountId);
		accountToken.setAutoLoginSign(autoLoginSign);

        // The access token is stored as extra info for every id type.
        userAccount.setExtraInfo(accessToken);
		userAccount.setCredential(accountToken);
		
		// The lookup uses the new credential; when no saved account matches, the bduss stays
		// unset.
		SavedAccount localAccount = getAccountStore().findAccount(getContext(), accountToken);
		if (null != localAccount) {
			userAccount.setBduss(localAccount.getBduss());
		}

		// For type 0 the bind check replaces the success flag; on failure the error is the
		// token-invalid string, although the credential and extra info are already set.
		if (userAccount.getCredential().getAccountIdType() == 0) {
			result.first = AccountBindChecker.checkBound(getContext(), userAccount);
			if (!result.first) {
                result.second = ResourceUtils2.getStringByName(getContext(), "bdp_error_token_invalid");
			}
		}
        return result;
	}

    @Override
    protected boolean handleOtherCode(RequestContext requestContext,
            int resultCode, Pair<String, Object> result, JSONObject object) {
        switch (resultCode) {
        case 36005:
            // Only the context is told; result stays as it was.
            requestContext.onAccountUnregistered(getContext(), token);
            break;
        case 36100:
            // For type 0, code 36100 clears result.second and skips onAccountInvalid; other types
            // go on to report the token and build the LoginInfo.
            if (token.getAccountIdType() == 0) {
                result.second = null;
                break;
            }
            requestContext.onAccountInvalid(getContext(), token);
            LoginInfo info = new LoginInfo();
            // The uid comes from the response, while the token and type come from this request.
            info.setUid(JsonUtils.getString(object, "AccessToken"));
            info.setToken(accessToken);
            info.setType(token.getAccountIdType());
            
            TokenInfo tokenInfo = new TokenInfo();
            tokenInfo.setKey(JsonUtils.getString(object, "AlertMessageTitle"));
            tokenInfo.setSecret(JsonUtils.getString(object, "AlertMessageBody"));
            info.setTokenInfo(tokenInfo);
            result.second = info;
            break;
        }
        // Returns true for every code, including those not listed.
        return true;
    }
}
