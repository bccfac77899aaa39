/*
 * Common base for payment requests. The constructor captures the user id, product and merchant
 * order, and optional setters add action, merge payment and callback data. buildRequestBody writes
 * all of it into one JSON body that subclasses such as CashPayRequest extend. After a successful
 * delivery, a non-zero success tip is posted to the main thread.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.platformsdk.BDPlatformSetting;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentBaseRequest<T> extends BaseRequest<T> {

    private LabelValue2 callbackInfo;
    private PayProduct<?> paymentInfo;
    private PayOrder3 merchOrderInfo;
    private String accessToken;
    private Context context;
    private ActionBundle actionInfo;
    private ApiVersion mergePayment;

    private PaymentBaseRequest(Context ctx, String endpoint, RequestContext contractor) {
        super(ctx, endpoint, contractor);
    }

    /**
     * The access token is taken from LoginManager when the request is built, so a later change
     * there does not reach this request.
     */
    protected PaymentBaseRequest(Context ctx, PayProduct<?> paymentInfo, PayOrder3 merchOrderInfo) {
        super(ctx, SdkConstants.activeApiUrl, RequestContext.getDefault());
        this.accessToken = LoginManager.getInstance().getUserId();
        this.paymentInfo = paymentInfo;
        this.merchOrderInfo = merchOrderInfo;
        this.context = ctx;
    }

    @Override
    protected JSONObject buildRequestBody(RequestContext contractor) throws JSONException {
        // CpUid, ActionInfo, MergePayment, CallbackURL and ExtInfo are written as empty strings
        // when their source is absent, so those keys are always present.
        JSONObject json = new JSONObject();

        json.put("AccessToken", accessToken);
        if (paymentInfo != null) {
            json.put("PayType", paymentInfo.getIconUrl());
            json.put("PayID", paymentInfo.getLinkUrl());
        }
        if (merchOrderInfo != null) {
            json.put("CooperatorOrderSerial", merchOrderInfo.getOrderSerial());
            json.put("MerchandiseName", merchOrderInfo.getProductName());
            // Amounts and rate are sent as decimal strings; for example, a total of 600 becomes
            // "600".
            json.put("TotalAmount", String.valueOf(merchOrderInfo.getTotalPriceCent()));
            json.put("BankAmount", String.valueOf(merchOrderInfo.getPaidCent()));
            json.put("CpRate", String.valueOf(merchOrderInfo.getRatio()));
            json.put("CpUid", merchOrderInfo.getCpUid());
        } else {
            json.put("CpUid", "");
        }

        json.put("Uid", PlatformSdk2.getInstance().getAccountName(context));

        if (actionInfo != null) {
            json.put("ActionInfo", actionInfo.toString());
        } else {
            json.put("ActionInfo", "");
        }
        if (mergePayment != null) {
            // When set, MergePayment is a nested object; otherwise it is an empty string, so
            // readers must handle both types.
            JSONObject obj = new JSONObject();
            obj.put("Ver", mergePayment.getVersion());
            obj.put("PayID", mergePayment.getCode());
            json.put("MergePayment", obj);
        } else {
            json.put("MergePayment", "");
        }
        if (callbackInfo != null) {
            // The callback URL is sent only in the debug domain. In any other domain it is blanked
            // even when callbackInfo carries one.
            if (SdkConstants.domain == BDPlatformSetting.Domain.DOMAIN_DEBUG) {
                String url = callbackInfo.getLabel();
                if (TextUtils.isEmpty(url)) {
                    json.put("CallbackURL", "");
                } else {
                    json.put("CallbackURL", url);
                }
            } else {
                json.put("CallbackURL", "");
            }
            if (!TextUtils.isEmpty(callbackInfo.getValue())) {
                json.put("ExtInfo", callbackInfo.getValue());
            } else {
                json.put("ExtInfo", "");
            }
        } else {
            json.put("CallbackURL", "");
            json.put("ExtInfo", "");
        }
        return json;
    }

    /**
     * Zero means no tip; the subclass factories set it before the request runs.
     */
    private int successTip = 0;

    protected final void setSuccessTip(int prompt) {
        this.successTip = prompt;
    }

    /**
     * Same as setSuccessTip; both write the one field.
     */
    protected final void setPayType(int prompt) {
        setSuccessTip(prompt);
    }

    @Override
    protected final void deliverResult(int compose, String message, T result) {
        super.deliverResult(compose, message, result);
        if (compose == 0) {
            showResultTip();
        }
    }

    private void showResultTip() {
        if (successTip == 0) {
            return;
        }
        // Posting to the main looper runs GameLifecycle.onExitState on the main thread, whatever
        // thread delivers the result.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                GameLifecycle.onExitState(getContext(), successTip);
            }
        });
    }

    public final void setActionInfo(ActionBundle actionInfo) {
        this.actionInfo = actionInfo;
    }

    public final void setMergePayment(ApiVersion version) {
        this.mergePayment = version;
    }

    public final void setCallbackInfo(LabelValue2 callbackInfo) {
        this.callbackInfo = callbackInfo;
    }

    @Override
    protected String getUrl() {
        String url = SdkConstants.activeApiUrl;
        if (!TextUtils.isEmpty(url)) {
            return url;
        }
        return super.getUrl();
    }
}
