/*
 * Binds a phone number to the account behind an access token and, on success, updates the current
 * account held by LoginManager. The three factories go through build and differ only in the
 * security type and code they set. createWithSecurity also stores a masked phone pattern, which
 * parseResponse compares with the account name through matchesPhonePattern.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机
 *
 */
public class PhoneBindRequest extends BaseRequest<Void> {
    private final static short requestCode = 0x0B;

    private String accessToken;
    private String phoneNo;
    /**
     * Set only by createWithSecurity. While it is null, matchesPhonePattern returns false and the
     * account name is never replaced.
     */
    private String phonePattern;
    private String phoneCode;
    /**
     * Null means buildBody sends type "0" and omits SecurityCode. create leaves it null,
     * createBasic sets "1" and createWithSecurity sets "2".
     */
    private String securityType = null;
    private String securityCode;

    private PhoneBindRequest(Context context, String url, RequestContext requestContext) {
        super(context, url, requestContext);
    }

    public static PhoneBindRequest create(Context context, String accessToken, String phoneNo, String phoneCode) {
        return build(context, accessToken, phoneNo, phoneCode, null, null);
    }

    public static PhoneBindRequest createBasic(Context context, String accessToken, String phoneNo, String phoneCode, String smsCode) {
        return build(context, accessToken, phoneNo, phoneCode, "1", smsCode);
    }

    public static PhoneBindRequest createWithSecurity(Context context, String accessToken, String phoneNo,
                                                      String phoneCode, String phonePattern, String smsCode) {
        PhoneBindRequest request = build(context, accessToken, phoneNo, phoneCode, "2", smsCode);
        request.phonePattern = phonePattern;
        return request;
    }

    private static PhoneBindRequest build(Context context, String accessToken, String phoneNo,
            String phoneCode, String securityType, String securityCode) {
        PhoneBindRequest request = new PhoneBindRequest(context, SdkConstants.gameApiUrl, RequestContext.create());
        request.setMethod(4);
        request.setRequestCode(requestCode);
        request.accessToken = accessToken;
        request.phoneNo = phoneNo;
        request.phoneCode = phoneCode;
        request.securityType = securityType;
        request.securityCode = securityCode;
        return request;
    }

    @Override
    protected JSONObject buildBody(RequestContext requestContext) throws JSONException {
        // 绑定手机请求的body
        JSONObject body = new JSONObject();
        body.put("AccessToken", this.accessToken);
        body.put("PhoneNo", this.phoneNo);
        body.put("PhoneCode", this.phoneCode);
        if (securityType == null) {
            body.put("SecurityType", "0");
        } else {
            body.put("SecurityType", this.securityType);
            body.put("SecurityCode", this.securityCode);
        }
        return body;
    }

    @Override
    protected boolean parseResponse(RequestContext requestContext, int result, Pair<String, Void> data, JSONObject body) {
        super.parseResponse(requestContext, result, data, body);

        // On success the current account, if any, is marked verified. Its name and extra info are
        // replaced by the pattern, and the session saved, only when the old name matches the
        // pattern.
        if (result == 0) {
            UserAccount account = LoginManager.getInstance().getAccount();
            if (account != null) {
                account.setVerified(true);
                if (matchesPhonePattern(account.getBaiduAccountName())) {
                    // 如果原本用户名与手机号匹配, 则直接更新用户名
                    account.setBaiduAccountName(phonePattern);
                    account.setExtraInfo(phonePattern);
                    PlatformSdk.saveSession(getContext(), account);
                }
            }
            data.first = "ok";
        }
        return true;
    }

    /**
     * Compares, position by position, only the characters before the first and after the last
     * non-digit of the pattern. For example, pattern "138****5678" becomes "138aaaa5678" with pos0
     * 3 and pos1 6, so indices 0-2 and 7-10 of "13812345678" are checked and it matches. A pattern
     * with no non-digit gives pos0 = pos1 = -1, so every position is compared. Unequal lengths and
     * empty or null inputs never match.
     */
    private boolean matchesPhonePattern(String account) {
        if (TextUtils.isEmpty(phonePattern) || TextUtils.isEmpty(account)) {
            return false;
        }
        if (phonePattern.length() != account.length()) {
            return false;
        }
        String patternNumbers = phonePattern.replaceAll("[^0-9]", "a");
        int pos0 = patternNumbers.indexOf("a");
        int pos1 = patternNumbers.lastIndexOf("a");
        // 只比较被遮挡部分之外的数字
        for (int i = 0; i < patternNumbers.length(); i++) {
            if (i < pos0 || i > pos1) {
                char ch = patternNumbers.charAt(i);
                if (account.charAt(i) != ch) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Prefers SdkConstants.gameApiUrl when it is non-empty.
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
