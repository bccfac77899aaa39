/*
 * Sends an account bind request and parses the reply as a login through BaseLoginRequest. The two
 * factories fill the same fields and differ only in request code, in showAlert and in whether the
 * session is persisted. buildBody sends the stored fields. After the base class validates the
 * reply, fillLoginInfo attaches a credential and fillResult decides what the caller receives.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定账号, 返回绑定后的登录信息
 *
 */
public class AccountBindRequest extends BaseLoginRequest {
    private String accessToken;
    private String bindUserName;
    private String bindCode;
    private String password;
    /**
     * False only for createBindNoPersist, and in that case fillResult hands back a LoginInfo
     * instead of the UserAccount.
     */
    private boolean showAlert;

    private AccountBindRequest(Context context) {
        super(context, SdkConstants.gameApiUrl, RequestContext.create());
    }

    public static AccountBindRequest createBind(Context context, String accessToken,
            String bindUserName, String bindCode, String password) {
        AccountBindRequest request = new AccountBindRequest(context);
        request.setRequestCode((short) 22);
        request.setMethod(4);
        request.accessToken = accessToken;
        request.bindUserName = bindUserName;
        request.bindCode = bindCode;
        request.password = password;
        request.showAlert = true;
        return request;
    }

    /**
     * Takes the same fields as createBind, but BaseLoginRequest does not save the resulting
     * account and the caller gets a LoginInfo.
     */
    public static AccountBindRequest createBindNoPersist(Context context, String accessToken,
            String bindUserName, String bindCode, String password) {
        AccountBindRequest request = new AccountBindRequest(context);
        request.setRequestCode((short) 39);
        request.setMethod(4);
        request.accessToken = accessToken;
        request.bindUserName = bindUserName;
        request.bindCode = bindCode;
        request.password = password;
        request.showAlert = false;
        request.setPersistSession(false);
        return request;
    }

    /**
     * AutoLoginSign must be present in the reply, yet an empty sign is what gets stored in the
     * credential. The credential type is 0, and the bind user name becomes the extra info.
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
        if (TextUtils.isEmpty(JsonUtils.getString(body, "AutoLoginSign"))) {
            fillResult.first = false;
            fillResult.second = missingField("AutoLoginSign");
            return fillResult;
        }

        AccountToken accountToken = new AccountToken();
        accountToken.setAccountIdType(0);
        accountToken.setAccountId(accountId);
        // 自动登录签名不保存, 设为空
        accountToken.setAutoLoginSign("");
        account.setExtraInfo(bindUserName);
        account.setCredential(accountToken);
        return fillResult;
    }

    /**
     * The base call first puts the account in data.second. For the no-persist variant it is then
     * replaced by a LoginInfo holding the account uid, its name, its credential type and the alert
     * title and body. The cast and getCredential rely on the base parser calling this only after
     * fillLoginInfo succeeded.
     */
    @Override
    protected void fillResult(RequestContext requestContext, int result, Pair<String, Object> data, Object account,
                              JSONObject body) {
        super.fillResult(requestContext, result, data, account, body);
        if (!showAlert) {
            UserAccount loginAccount = (UserAccount) account;
            // 返回一个LoginInfo提示用户
            LoginInfo info = new LoginInfo();
            info.setUid(loginAccount.getUid());
            info.setToken(loginAccount.getBaiduAccountName());
            info.setType(loginAccount.getCredential().getAccountIdType());
            TokenInfo alertInfo = new TokenInfo();
            alertInfo.setKey(JsonUtils.getString(body, "AlertMessageTitle"));
            alertInfo.setSecret(JsonUtils.getString(body, "AlertMessageBody"));
            info.setTokenInfo(alertInfo);
            data.second = info;
        }
    }

    @Override
    protected JSONObject buildBody(RequestContext requestContext) throws JSONException {
        // 绑定请求的body
        JSONObject body;
        body = new JSONObject();
        body.put("AccessToken", this.accessToken);
        body.put("BindUserName", this.bindUserName);
        body.put("BindCode", this.bindCode);
        body.put("PassWord", this.password);
        return body;
    }
}
