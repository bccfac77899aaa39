/*
 * Stand-in for the passport sign-in library's LoginCallback (com.baidu.sapi2.callback). The
 * stand-in has captcha off and asks for no web action, so it calls onLoginTypeConflict only.
 */
package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.LoginResult;

public interface LoginCallback extends SapiCallback<LoginResult> {
    void onCaptchaRequired(LoginResult result);

    void onProxyActionRequired(LoginResult result);

    void onLoginTypeConflict(LoginResult result);
}
