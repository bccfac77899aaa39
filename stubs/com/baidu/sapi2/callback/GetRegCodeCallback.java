/*
 * Stand-in for the passport sign-in library's GetRegCodeCallback (com.baidu.sapi2.callback).
 */
package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.GetRegCodeResult;

public interface GetRegCodeCallback extends SapiCallback<GetRegCodeResult> {
    void onPhoneNumberExist(GetRegCodeResult result);
}
