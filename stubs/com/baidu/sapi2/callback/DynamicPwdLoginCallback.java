/*
 * Stand-in for the passport sign-in library's DynamicPwdLoginCallback (com.baidu.sapi2.callback).
 */
package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.DynamicPwdLoginResult;

public interface DynamicPwdLoginCallback extends SapiCallback<DynamicPwdLoginResult> {
}
