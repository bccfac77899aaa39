/*
 * Stand-in for the passport sign-in library's GetUserInfoResult (com.baidu.sapi2.result): the
 * masked phone number bound to the account, empty when none is.
 */
package com.baidu.sapi2.result;

public class GetUserInfoResult extends SapiResult {
    public String secureMobile;

    @Override
    public String toString() {
        return "GetUserInfoResult{code=" + getResultCode() + ", secureMobile=" + secureMobile + "}";
    }
}
