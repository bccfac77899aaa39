/*
 * Stand-in for the passport sign-in library's LoginDTO (com.baidu.sapi2.dto): what a login sends.
 * MERGE takes the account as a user name or a phone number; PHONE and USERNAME as that one only.
 */
package com.baidu.sapi2.dto;

public class LoginDTO {
    public String account;
    public String password;
    public String captcha;
    public LoginType loginType;

    public enum LoginType {
        MERGE, PHONE, USERNAME
    }
}
