/*
 * Stand-in for the passport sign-in library's DynamicPwdLoginResult (com.baidu.sapi2.result): code and message only.
 */
package com.baidu.sapi2.result;

public class DynamicPwdLoginResult extends SapiResult {
}
