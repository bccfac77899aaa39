/*
 * Sets (306), checks (307) or resets (368) a pay password, sending the password and access token
 * with request mode 4. The three factories differ only in the command. parseResponse returns true
 * for every reply, without reading data or setting a result.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PayPasswordTask extends BaseRequest<Void> {

    /**
     * Sent as given under "PayPassword"; nothing here checks it.
     */
    private String payPassword;
    private String accessToken;

    private PayPasswordTask(Context context, String url, RequestContext requestContext) {
        super(context, url, requestContext);
    }

    public static PayPasswordTask createPayPasswordSet(Context context, String accessToken, String payPassword) {
        PayPasswordTask task = new PayPasswordTask(context, SdkConstants.activeApiUrl,
                RequestContext.create());
        task.setRequestMode(4);
        task.setCommand((short) 306);
        task.payPassword = payPassword;
        task.accessToken = accessToken;
        return task;
    }

    public static PayPasswordTask createPayPasswordCheck(Context context, String accessToken, String payPassword) {
        PayPasswordTask task = new PayPasswordTask(context, SdkConstants.activeApiUrl,
                RequestContext.create());
        task.setRequestMode(4);
        task.setCommand((short) 307);
        task.payPassword = payPassword;
        task.accessToken = accessToken;
        return task;
    }

    public static PayPasswordTask createPayPasswordReset(Context context, String accessToken, String payPassword) {
        PayPasswordTask task = new PayPasswordTask(context, SdkConstants.activeApiUrl,
                RequestContext.create());
        task.setRequestMode(4);
        task.setCommand((short) 368);
        task.payPassword = payPassword;
        task.accessToken = accessToken;
        return task;
    }

    @Override
    protected JSONObject buildRequestBody(RequestContext requestContext) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("PayPassword", payPassword);
        jo.put("AccessToken", accessToken);
        return jo;
    }

    @Override
    protected String getServiceUrl() {
        // Uses the current activeApiUrl when it is non-empty, otherwise the base class URL.
        if (!TextUtils.isEmpty(SdkConstants.activeApiUrl)) {
            return SdkConstants.activeApiUrl;
        }
        return super.getServiceUrl();
    }

    @Override
    protected boolean parseResponse(RequestContext requestContext, int command, Pair<String, Void> reason, JSONObject data) {
        // Returns true whatever the command, and leaves reason untouched.
        return true;
    }
}
