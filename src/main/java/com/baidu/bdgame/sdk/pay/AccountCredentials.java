/*
 * Holds a saved user name and the authorization string returned for it; SavedAccountLoader fills
 * both fields together.
 */
package com.baidu.bdgame.sdk.pay;

public class AccountCredentials {

    private String userName; // 用户名

    private String autoLoginSign; // 返回的授权串

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAutoLoginSign() {
        return autoLoginSign;
    }

    public void setAutoLoginSign(String autoLoginSign) {
        this.autoLoginSign = autoLoginSign;
    }
}
