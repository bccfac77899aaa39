/*
 * Logs in with a BDUSS value, and the body carries only that value. After BaseLoginRequest
 * validates the reply, fillLoginInfo attaches a type-0 credential and stores the BDUSS and user
 * name on the account. Persistence stays at its default, so the account is saved.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * bduss登录接口
 *
 */
public class BdussLoginRequest2 extends BaseLoginRequest {
    private String bduss;
    /**
     * Not sent to the server; used only as the account's extra info.
     */
    private String userName;

    private final static short requestCode = 0x02;

    private BdussLoginRequest2(Context context, String url, RequestContext requestContext) {
        super(context, url, requestContext);
    }

    public static BdussLoginRequest2 create(Context context, String userName, String bduss) {
        BdussLoginRequest2 request = new BdussLoginRequest2(context, SdkConstants.gameApiUrl, RequestContext.create());
        request.setMethod(4);
        request.setRequestCode(requestCode);
        request.bduss = bduss;
        request.userName = userName;
        return request;
    }

    @Override
    protected JSONObject buildBody(RequestContext requestContext) throws JSONException {
        // 登录请求的body
        JSONObject body = new JSONObject();
        body.put("BDUSS", this.bduss);
        return body;
    }

    /**
     * AccountID and AutoLoginSign must both be non-empty. The first missing one is reported, and
     * the account then gets no credential.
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
        accountToken.setAccountIdType(0);
        accountToken.setAccountId(accountId);
        accountToken.setAutoLoginSign(autoLoginSign);
        account.setExtraInfo(userName);
        account.setCredential(accountToken);
        account.setBduss(bduss);
        return fillResult;
    }
}
