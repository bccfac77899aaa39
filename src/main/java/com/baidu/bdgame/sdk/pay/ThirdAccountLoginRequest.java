/*
 * Completes a third-party login by sending the BDUSS and the uid of an earlier LoginInfo as the
 * access token, then parses the reply through BaseLoginRequest. resultInfo must be non-null. It
 * supplies the body's access token and the token used as extra info, in the 35100 reply and as the
 * saved config value. On success fillResult hands back a LoginInfo rather than the UserAccount.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方帐户登录
 * 
 */
public class ThirdAccountLoginRequest extends BaseLoginRequest {
	private String bduss;

	private final static short requestCode = 0x32;

	private ThirdAccountLoginRequest(Context context, String url, RequestContext requestContext) {
		super(context, url, requestContext);
	}

	private LoginInfo resultInfo;

	public static ThirdAccountLoginRequest create(Context context, LoginInfo loginInfo, final String bduss) {
		ThirdAccountLoginRequest request = new ThirdAccountLoginRequest(context, SdkConstants.gameApiUrl,
				RequestContext.create());
		request.setMethod(4);
		request.setRequestCode(requestCode);
		request.resultInfo = loginInfo;
		request.bduss = bduss;
		return request;
	}

	@Override
	protected JSONObject buildBody(RequestContext requestContext) throws JSONException {
		// 登录请求的body
		JSONObject body = new JSONObject();
		// Null becomes an empty string and is written back to the field, so the BDUSS that
		// fillLoginInfo later stores is the value that was sent.
		this.bduss = this.bduss == null ? "" : this.bduss;
		body.put("BDUSS", this.bduss);
		body.put("AccessToken", this.resultInfo.getUid());
		return body;
	}

	@Override
	protected Pair<Boolean, String> fillLoginInfo(UserAccount account, JSONObject body) {
		super.fillLoginInfo(account, body);

		Pair<Boolean, String> fillResult = new Pair<Boolean, String>(true, null);

		String accountId = JsonUtils.getString(body, "AccountID");
		if (TextUtils.isEmpty(accountId)) {
			fillResult.first = false;
			fillResult.second = missingField("AccountID");
			return fillResult;
		}
		String autoLoginSign = JsonUtils.getString(body, "AutoLoginSign");
		if (TextUtils.isEmpty(autoLoginSign)) {
			fillResult.first = false;
			fillResult.second = missingField("AutoLoginSign");
			return fillResult;
		}

		AccountToken accountToken = new AccountToken();
		// The reply's AccountIDType decides the credential. Only 0 and 1 are accepted, any other
		// number fails as unsupported, and a missing value fails as missing.
		Number typeNumber = JsonUtils.getNumber(body, "AccountIDType");
		if (typeNumber == null) {
			fillResult.first = false;
			fillResult.second = missingField("AccountIDType");
			return fillResult;
		}
		int accountIdType = typeNumber.intValue();
		switch (accountIdType) {
		case 0:
		case 1:
			accountToken.setAccountIdType(accountIdType);
			break;
		default:
			fillResult.first = false;
			fillResult.second = unsupportedField("AccountIDType");
			return fillResult;
		}
		accountToken.setAccountId(accountId);
		accountToken.setAutoLoginSign(autoLoginSign);
		// 第三方帐号登录
		account.setCredential(accountToken);
		// Type 1 takes the extra info from the earlier LoginInfo's token, while type 0 stores the
		// BDUSS instead.
		if (accountIdType == 1) {
			account.setExtraInfo(this.resultInfo.getToken());
		}
		if (accountIdType == 0) {
			account.setBduss(bduss);
		}
		return fillResult;
	}

	@Override
	protected boolean handleOtherCode(RequestContext requestContext, int result, Pair<String, Object> data, JSONObject body) {
		// Only 35100 yields a LoginInfo, with the reply's AccessToken as uid and type 1. Every
		// code returns true.
		switch (result) {
		case 35100:
			LoginInfo info = new LoginInfo();
			info.setUid(JsonUtils.getString(body, "AccessToken"));
			info.setToken(this.resultInfo.getToken());
			info.setType(1);
			TokenInfo thirdAlertInfo = new TokenInfo();
			thirdAlertInfo.setKey(JsonUtils.getString(body, "AlertMessageTitle"));
			thirdAlertInfo.setSecret(JsonUtils.getString(body, "AlertMessageBody"));
			info.setTokenInfo(thirdAlertInfo);
			data.second = info;
			break;
		}
		return true;
	}

	/**
	 * Replaces the account that the base call put in data.second with a LoginInfo built from it
	 * plus the alert title and body. For credential type 0, the earlier LoginInfo's token is saved
	 * as a config value under that LoginInfo's type.
	 */
	@Override
	protected void fillResult(RequestContext requestContext, int result, Pair<String, Object> data, Object account,
			JSONObject body) {
		super.fillResult(requestContext, result, data, account, body);
		UserAccount loginAccount = (UserAccount) account;
		LoginInfo info = new LoginInfo();
		info.setUid(loginAccount.getUid());
		info.setToken(loginAccount.getBaiduAccountName());
		info.setType(loginAccount.getCredential().getAccountIdType());
		TokenInfo alertInfo = new TokenInfo();
		alertInfo.setKey(JsonUtils.getString(body, "AlertMessageTitle"));
		alertInfo.setSecret(JsonUtils.getString(body, "AlertMessageBody"));
		info.setTokenInfo(alertInfo);
		if (info.getType() == 0) {
			// 类型为0时, 保存本次登录使用的帐号
			PlatformSdk.setConfigValue(getContext(), this.resultInfo.getType(), this.resultInfo.getToken());
		}
		data.second = info;
	}
}
