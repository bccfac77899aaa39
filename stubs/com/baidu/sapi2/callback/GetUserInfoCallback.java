/*
 * Stand-in for the passport sign-in library's GetUserInfoCallback (com.baidu.sapi2.callback).
 */
package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.GetUserInfoResult;

public interface GetUserInfoCallback extends SapiCallback<GetUserInfoResult> {
    void onBdussExpired(GetUserInfoResult result);
}
