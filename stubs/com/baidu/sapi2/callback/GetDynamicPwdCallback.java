/*
 * Stand-in for the passport sign-in library's GetDynamicPwdCallback (com.baidu.sapi2.callback).
 */
package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.GetDynamicPwdResult;

public interface GetDynamicPwdCallback extends SapiCallback<GetDynamicPwdResult> {
    void onCaptchaRequired(GetDynamicPwdResult result);
}
