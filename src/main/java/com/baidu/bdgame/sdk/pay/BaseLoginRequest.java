/*
 * Parses login replies for all its subclasses: it validates the common fields, builds a
 * UserAccount, lets subclasses add a credential or handle non-zero codes, and can persist the
 * account. parseResponse is final and fixes the order: base parse, common fields, fillLoginInfo,
 * the type-2 check, persistence, then fillResult. A failure puts an error message in data.first
 * and returns false. Success leaves "ok" and the account in data unless a subclass's fillResult
 * replaces them.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 登录返回信息解析
 *
 */
class BaseLoginRequest extends BaseRequest<Object> {
    /**
     * True by default. Subclasses turn it off to parse a login without saving it.
     */
    private boolean persistSession = true;

    protected BaseLoginRequest(Context context, String url, RequestContext requestContext) {
        super(context, url, requestContext);
    }

    @Override
    protected final boolean parseResponse(RequestContext requestContext, int result, Pair<String, Object> data, JSONObject body) {
        super.parseResponse(requestContext, result, data, body);
        // 非成功结果交给子类处理
        if (result != 0) {
            return handleOtherCode(requestContext, result, data, body);
        }

        // 初始登录信息
        String uid = JsonUtils.getString(body, "Uid");
        if (TextUtils.isEmpty(uid)) {
            data.first = missingField("Uid");
            return false;
        }
        String userName = JsonUtils.getString(body, "UserName");
        String displayName = JsonUtils.getString(body, "DisplayName");
        String hasPhoneNum = JsonUtils.getString(body, "HasPhoneNum");
        if (TextUtils.isEmpty(hasPhoneNum)) {
            data.first = missingField("HasPhoneNum");
            return false;
        }
        String accessToken = JsonUtils.getString(body, "AccessToken");
        if (TextUtils.isEmpty(accessToken)) {
            data.first = missingField("AccessToken");
            return false;
        }
        String baiduAccessToken = JsonUtils.getString(body, "Baidu_AccessToken");
        if (TextUtils.isEmpty(baiduAccessToken)) {
            data.first = missingField("Baidu_AccessToken");
            return false;
        }
        String baiduOauthId = JsonUtils.getString(body, "BaiduOauthID");
        if (TextUtils.isEmpty(baiduOauthId)) {
            data.first = missingField("BaiduOauthID");
            return false;
        }
        String ueda = JsonUtils.getString(body, "Ueda");

        UserAccount account = new UserAccount();
        account.setAccountId(uid);
        account.setBaiduAccountName(userName);
        account.setUserName(displayName);
        // Any integer other than 0 marks the account verified, so "2" gives true. A non-numeric
        // value such as "yes" fails as an invalid field.
        try {
            int phone = Integer.parseInt(hasPhoneNum);
            boolean hasPhone = (phone == 0 ? false : true);
            account.setVerified(hasPhone);
        } catch (NumberFormatException ex) {
            data.first = invalidField("HasPhoneNum");
            return false;
        }
        // The reply's AccessToken, not Uid, is stored as the account uid. Uid went into the
        // account id above.
        account.setUid(accessToken);
        account.setOauthAccessToken(baiduAccessToken);
        account.setBaiduOauthUid(baiduOauthId);
        if (!TextUtils.isEmpty(ueda)) {
            account.setSessionKey(ueda);
        }

        String isGuestText = JsonUtils.getString(body, "IsGuest");
        if (TextUtils.isEmpty(isGuestText)) {
            data.first = missingField("IsGuest");
            return false;
        }
        try {
            int isGuest = Integer.parseInt(isGuestText);
            boolean guest = (isGuest != 0);
            account.setGuest(guest);
        } catch (NumberFormatException ex) {
            data.first = invalidField("IsGuest");
            return false;
        }
        // 设置子类需要的登录信息
        Pair<Boolean, String> fillResult = fillLoginInfo(account, body);
        if (!fillResult.first) {
            data.first = fillResult.second;
            return false;
        }

        // Only type-2 credentials need HasEmail_91, which sets auto login the same way HasPhoneNum
        // sets verified.
        if (account.getCredential().getAccountIdType() == 2) {
            String hasEmail91Text = JsonUtils.getString(body, "HasEmail_91");
            if (TextUtils.isEmpty(hasEmail91Text)) {
                data.first = missingField("HasEmail_91");
                return false;
            }
            try {
                int hasEmail91 = Integer.parseInt(hasEmail91Text);
                account.setAutoLogin(hasEmail91 != 0);
            } catch (NumberFormatException ex) {
                data.first = invalidField("HasEmail_91");
                return false;
            }

        }
        // 保存用户登录数据
        if (persistSession) {
            storeAccount(requestContext, account);
            requestContext.updateAccount(getContext(), account);
        }
        fillResult(requestContext, result, data, account, body);
        return true;
    }

    public void setPersistSession(boolean presistSession) {
        this.persistSession = presistSession;
    }

    /**
     * Overriders return a Pair whose first is the success flag and whose second is the error
     * message. The base version returns null.
     */
    protected Pair<Boolean, String> fillLoginInfo(UserAccount account, JSONObject body) {
        return null;
    }

    /**
     * By default any non-zero result is treated as handled and data is left untouched.
     */
    protected boolean handleOtherCode(RequestContext requestContext, int result, Pair<String, Object> data, JSONObject body) {
        return true;
    }

    protected void fillResult(RequestContext requestContext, int result, Pair<String, Object> data, Object account,
                              JSONObject body) {
        data.first = "ok";
        data.second = account;
    }

    private void storeAccount(RequestContext requestContext, UserAccount account) {
        requestContext.saveAccount(getContext(), account);
    }

    /**
     * Uses SdkConstants.gameApiUrl when it is non-empty, otherwise the base URL.
     */
    @Override
    protected String getUrl() {
        if (!TextUtils.isEmpty(SdkConstants.gameApiUrl)) {
            return SdkConstants.gameApiUrl;
        } else {
            return super.getUrl();
        }
    }
}
