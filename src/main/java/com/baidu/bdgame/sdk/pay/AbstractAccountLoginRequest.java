/*
 * Builds login requests that are never persisted, either from a user name and password or from a
 * token. Each factory creates an anonymous subclass whose buildParams supplies the body returned
 * by buildBody, sets the method and request code, and keeps the user name in accountName.
 * BaseLoginRequest parses the reply: a zero result reaches fillLoginInfo here and any other result
 * reaches handleOtherCode, and both read accountName.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号登录请求的基类
 *
 */
public abstract class AbstractAccountLoginRequest extends BaseLoginRequest {

    /**
     * User name given to the factory, reused as the account's extra info, the saved config value
     * and the LoginInfo token. When it is empty, those writes are skipped.
     */
    private String accountName;

    /**
     * Private, so only the factories below create instances. Persistence is turned off, so
     * BaseLoginRequest never calls storeAccount or updateAccount for these logins.
     */
    private AbstractAccountLoginRequest(Context context, String url, RequestContext requestContext) {
        super(context, url, requestContext);
        setPersistSession(false);
    }

    public static AbstractAccountLoginRequest createUserNameLogin(Context context, final String username,
            final String password) {
        AbstractAccountLoginRequest request = new AbstractAccountLoginRequest(context, SdkConstants.gameApiUrl, RequestContext.create()) {
            @Override
            protected JSONObject buildParams(RequestContext requestContext) throws JSONException {
                JSONObject body = new JSONObject();
                body.put("UserName", username);
                body.put("Password", password);
                return body;
            }
        };
        request.setMethod(4);
        request.setRequestCode((short) 49);
        request.accountName = username;
        return request;
    }

    /**
     * The user name is not sent. Only the token goes into the body, and username is kept locally
     * as accountName.
     */
    public static AbstractAccountLoginRequest createBridetraLogin(Context context, final String username, final String token) {
        AbstractAccountLoginRequest request = new AbstractAccountLoginRequest(context, SdkConstants.gameApiUrl, RequestContext.create()) {
            @Override
            protected JSONObject buildParams(RequestContext requestContext) throws JSONException {
                JSONObject body = new JSONObject();
                body.put("Bridetra_AccessToken", token);
                return body;
            }
        };
        request.setMethod(4);
        request.setRequestCode((short) 51);
        request.accountName = username;
        return request;
    }

    protected abstract JSONObject buildParams(RequestContext requestContext) throws JSONException;

    /**
     * AccountID and AutoLoginSign must both be non-empty, otherwise the first missing one is
     * reported and no credential is set. On success the credential uses account id type 1.
     */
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
        accountToken.setAccountIdType(1);
        accountToken.setAccountId(accountId);
        accountToken.setAutoLoginSign(autoLoginSign);
        if (!TextUtils.isEmpty(accountName)) {
            account.setExtraInfo(accountName);
        }
        account.setCredential(accountToken);
        return fillResult;
    }

    /**
     * Returns true for every code, so any non-zero result counts as handled. data.second is only
     * set for the four codes below and otherwise stays as the base parse left it.
     */
    protected boolean handleOtherCode(RequestContext requestContext, int result, Pair<String, Object> data, JSONObject body) {
        // 保存用户名配置
        if (result == 41100 || result == 34100) {
            if (!TextUtils.isEmpty(accountName)) {
                PlatformSdk
                        .setConfigValue(getContext(), 1, accountName);
            }
        }
        
        // For these codes the reply's AccessToken becomes the LoginInfo uid and the type is fixed
        // at 1. The alert title and body travel in the TokenInfo key and secret.
        if (result == 41100 || result == 34100 || result == 41101 || result == 34101) {
            LoginInfo info = new LoginInfo();
            String uid = JsonUtils.getString(body, "AccessToken");
            info.setUid(uid);
            if (!TextUtils.isEmpty(accountName)) {
                info.setToken(accountName);
            }
            info.setType(1);
            TokenInfo alertInfo = new TokenInfo();
            alertInfo.setKey(JsonUtils.getString(body, "AlertMessageTitle"));
            alertInfo.setSecret(JsonUtils.getString(body, "AlertMessageBody"));
            info.setTokenInfo(alertInfo);
            data.second = info;
        }
        return true;
    }

    @Override
    protected JSONObject buildBody(RequestContext requestContext) throws JSONException {
        // 请求的body
        return buildParams(requestContext);
    }
}
