/*
 * Stand-in for the passport sign-in library's QuickUserRegCallback (com.baidu.sapi2.callback).
 */
package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.QuickUserRegResult;

public interface QuickUserRegCallback extends SapiCallback<QuickUserRegResult> {
    void onCaptchaRequired(QuickUserRegResult result);

    void onUsernameExist(QuickUserRegResult result);
}
