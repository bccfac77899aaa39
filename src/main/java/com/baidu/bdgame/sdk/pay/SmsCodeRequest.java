/*
 * Requests, for an access token, the phone number and text of an SMS and returns them as an
 * SmsMessage. create sets the token, buildBody sends it, and parseResponse reads SMSNumber and
 * SMSContent from a zero-result reply.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取短信号码和内容
 *
 */
public class SmsCodeRequest extends BaseRequest<SmsMessage> {

    private final static short requestCode = 0xC;

    private String accessToken;

    private SmsCodeRequest(Context context, String url, RequestContext requestContext) {
        super(context, url, requestContext);
    }

    public static SmsCodeRequest create(Context context, String accessToken) {
        SmsCodeRequest request = new SmsCodeRequest(context, SdkConstants.gameApiUrl, RequestContext.create());
        request.setMethod(4);
        request.setRequestCode(requestCode);
        request.accessToken = accessToken;
        return request;
    }

    @Override
    protected JSONObject buildBody(RequestContext requestContext) throws JSONException {
        // 请求的body
        JSONObject body = new JSONObject();
        body.put("AccessToken", this.accessToken);
        return body;
    }

    /**
     * Both fields must be non-empty, and the number is checked first. A non-zero result returns
     * true without setting data here.
     */
    @Override
    protected boolean parseResponse(RequestContext requestContext, int result, Pair<String, SmsMessage> data, JSONObject body) {
        super.parseResponse(requestContext, result, data, body);

        if (result == 0) {
            String smsNumber = JsonUtils.getString(body, "SMSNumber");
            if (TextUtils.isEmpty(smsNumber)) {
                data.first = missingField("SMSNumber");
                return false;
            }
            String smsContent = JsonUtils.getString(body, "SMSContent");
            if (TextUtils.isEmpty(smsContent)) {
                data.first = missingField("SMSContent");
                return false;
            }
            SmsMessage message = new SmsMessage();
            message.setPhoneNo(smsNumber);
            message.setContent(smsContent);
            data.first = "ok";
            data.second = message;
        }
        return true;
    }

    /**
     * Uses SdkConstants.gameApiUrl when it is non-empty, otherwise the base URL.
     */
    @Override
    protected String getUrl() {
        if (!TextUtils.isEmpty(SdkConstants.gameApiUrl)) {
            return SdkConstants.gameApiUrl;
        } else {
            return super.getUrl();
        }
    }
}
