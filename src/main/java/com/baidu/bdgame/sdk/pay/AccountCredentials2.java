/*
 * Plain holder for a user name, a login token and a login secret, each set and read through a
 * getter and setter pair with no checks.
 */
package com.baidu.bdgame.sdk.pay;

/**
 * 登录必要信息
 */

public class AccountCredentials2 {
    private String userName;
    private String token;
    /**
     * Stays null until setSecret is called, like the other two fields, which are left at their
     * default null.
     */
    private String secret = null;

    /**
     * 获得登录票据
     */
    public String getToken() {
        return token;
    }

    /**
     * 设置登录票据
     */
    public void setToken(String token) {
        this.token = token;
    }

    /**
     * 获得登录密钥
     */
    public String getSecret() {
        return secret;
    }

    /**
     * 设置登录密钥
     */
    public void setSecret(String secret) {
        this.secret = secret;
    }

    /**
     * 获得用户名称
     */
    public String getUserName() {
        return userName;
    }

    /**
     * 设置用户名称
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }
}
