/*
 * Builds and parses the partner login request. create stores the type, OAuth parameters and
 * version, and buildRequestBody turns them into the JSON body. On success fillLoginInfo requires
 * an AccountID and stores it as a sign-less credential marked third-party. Codes 37100 and 37101
 * are turned into a LoginInfo for the caller.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方登录的Request。
 */
public class OAuthLoginRequest extends BaseLoginRequest {
	
	/**
	 * Request id sent through setRequestId in create.
	 */
	private static final short REQUEST_ID = 47;
	
	/**
	 * 第三方账号的类型
	 */
	private String platformType;
	/**
	 * OAuth参数
	 */
	private String oauthParams;
	
	/**
	 * OAuth第三方登录的版本
	 */
	private String oauthVersion;
	
	/**
	 * Private, so instances come only from create; every instance turns off the base class's
	 * persist-session flag.
	 */
	private OAuthLoginRequest(Context context, String url, RequestContext requestContext) {
		super(context, url, requestContext);
		setPersistSession(false);
	}

	/**
	 * Uses the game API URL with a fresh RequestContext and request type 4.
	 */
	public static OAuthLoginRequest create(Context context, String type, String params, String oauthVersion) {
		OAuthLoginRequest request = new OAuthLoginRequest(context, 
				SdkConstants.gameApiUrl,
				RequestContext.create());
		request.setRequestType(4);
		request.setRequestId(REQUEST_ID);
		request.platformType = type;
		request.oauthParams = params;
		request.oauthVersion = oauthVersion;
		return request;
	}
	
	@Override
	protected JSONObject buildRequestBody(RequestContext requestContext) throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("ThirdPlatformType", platformType);
		obj.put("OAuthParams", oauthParams);
		// A null or empty version falls back to "2"; for example create(ctx, t, p, null) sends
		// OAuthVersion "2".
		if (!TextUtils.isEmpty(oauthVersion)) {
			obj.put("OAuthVersion", oauthVersion);
		} else {
			obj.put("OAuthVersion", "2");
		}
		return obj;
	}
	
	/**
	 * Override父类的方法。
	 */
	@Override
	protected Pair<Boolean, String> fillLoginInfo(UserAccount ua, JSONObject data) {
		// Base fields are filled first. The result starts as success with no message and becomes
		// false with getMissingFieldMessage when AccountID is empty; in that case ua gets no
		// credential.
		super.fillLoginInfo(ua, data);
		Pair<Boolean, String> errInfo = new Pair<Boolean, String>(true, null);
		
		String accountId = JsonUtils.getString(data, "AccountID");
		if (TextUtils.isEmpty(accountId)) {
			errInfo.first = false;
			errInfo.second = getMissingFieldMessage("AccountID");
		} else {
			// 第三方登录的情况下，AutoLoginSign是不存在的
			AccountToken token = new AccountToken();
			// Id type 2 and a null sign, since this login yields only an account id.
			token.setAccountIdType(2);
			token.setAccountId(accountId);
			token.setAutoLoginSign(null);
			
			ua.setThirdParty(true);
			ua.setCredential(token);
		}
		
		return errInfo;
	}
	
	@Override
	protected boolean handleOtherCode(RequestContext requestContext,
			int errCode, Pair<String, Object> result, JSONObject data) {
		switch (errCode) {
		// For both codes the LoginInfo takes its uid from AccessToken, a null token and type 2.
		// The alert title and body are stored as the TokenInfo key and secret, and the whole
		// object goes into result.second.
		case 37100:
		case 37101:
			LoginInfo loginInfo = new LoginInfo();
			loginInfo.setUid(JsonUtils.getString(data, "AccessToken"));
			loginInfo.setToken(null);
	        loginInfo.setType(2);
	        
	        TokenInfo tokenInfo = new TokenInfo();
	        tokenInfo.setKey(JsonUtils.getString(data, "AlertMessageTitle"));
	        tokenInfo.setSecret(JsonUtils.getString(data, "AlertMessageBody"));
	        loginInfo.setTokenInfo(tokenInfo);
	        
	        result.second = loginInfo;
			break;
			
		default:
			break;
		}

		// Returns true for every code, including codes not listed.
		return true;
	}
	
}
