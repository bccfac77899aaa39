/*
 * Stand-in for the passport sign-in library's GetDynamicPwdResult (com.baidu.sapi2.result): code and message only.
 */
package com.baidu.sapi2.result;

public class GetDynamicPwdResult extends SapiResult {
}
