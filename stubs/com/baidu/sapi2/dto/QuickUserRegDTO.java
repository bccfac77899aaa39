/*
 * Stand-in for the passport sign-in library's QuickUserRegDTO (com.baidu.sapi2.dto).
 */
package com.baidu.sapi2.dto;

public class QuickUserRegDTO {
    public String username;
    public String password;
    public String captcha;
}
