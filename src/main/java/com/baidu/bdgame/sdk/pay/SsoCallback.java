/*
 * Reports a single sign-on lookup as a parsed JSON object or a bare failure.
 */
package com.baidu.bdgame.sdk.pay;

import org.json.JSONObject;

public interface SsoCallback {

    public void onSuccess(JSONObject result);
    public void onFailure();
}
