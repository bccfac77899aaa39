/*
 * Starts a UnionPay payment from an order number and turns the plugin's answer into a
 * PayResultType for a MainThreadCallback. startPayment creates an instance, registers it as
 * AssistActivity's pending launcher and starts that activity. start receives the assist activity
 * and launches the plugin from it, and the plugin's result comes back through
 * handleActivityResult. An empty order number fails at once without starting anything.
 */
package com.baidu.bdgame.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.platformsdk.AssistActivity;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

public class UnionPayManager implements ActivityLauncher {

    private static final String TAG = "UnionPayManager";
    private static final String PAY_MODE_PRODUCTION = "00";// 银联生产环境
    /**
     * These result strings are compared, ignoring case, with the pay_result extra.
     */
    private static final String RESULT_SUCCESS = "success";

    private static final String RESULT_FAIL = "fail";


    private static final String RESULT_CANCEL = "cancel";



    private MainThreadCallback<String> resultCallback;

    private Context context;
    /**
     * 银联交易流水号
     */
    private String orderInfo;


    /**
     * Static and synchronized, so concurrent calls create and register their instances one after
     * another.
     */
    public static synchronized void startPayment(Activity context, String orderInfo, MainThreadCallback<String> resultCallback) {
        if (TextUtils.isEmpty(orderInfo)) {
            if (resultCallback != null) {
                resultCallback.postResult(PayResultType.fail, context.getResources().getString(ResourceUtils.getStringId(context, "bdp_null_orderinfo")));
            }
            return;
        }

        UnionPayManager unionPay = new UnionPayManager(context, orderInfo, resultCallback);

        Intent intent = new Intent();
        intent.setClass(context, AssistActivity.class);
        // The instance is registered before startActivity so it is already pending when the assist
        // activity comes up.
        AssistActivity.setPendingActivity(unionPay);
        context.startActivity(intent);
    }

    private UnionPayManager(Activity context, String orderInfo, MainThreadCallback<String> resultCallback) {
        this.orderInfo = orderInfo;
        this.resultCallback = resultCallback;
        this.context = context;
    }

    @Override
    public void start(Activity assistActivity) {

        launchUnionPay(assistActivity);

    }

    @Override
    public boolean handleActivityResult(Activity assistActivity, int requestCode, int resultCode,
                               Intent data) {

        // With no callback the result is consumed but ignored.
        if (resultCallback == null) {
            return true;
        }

        if (data != null && data.getExtras() != null) {
            String payResult;
            payResult = data.getExtras().getString("pay_result");
            Logger.verbose(TAG, payResult);

            // Any pay_result other than the three known strings, including a missing one, is
            // reported as submit with no text.
            PayResultType resultType = PayResultType.submit;
            String resultDesc = null;

            if (RESULT_SUCCESS.equalsIgnoreCase(payResult)) {
                resultType = PayResultType.success;

            } else if (RESULT_FAIL.equalsIgnoreCase(payResult)) {

                resultDesc = context.getResources().getString(ResourceUtils.getStringId(context, "bdp_passport_pay_fail"));
                resultType = PayResultType.fail;

            } else if (RESULT_CANCEL.equalsIgnoreCase(payResult)) {

                resultDesc = context.getResources().getString(ResourceUtils.getStringId(context, "bdp_passport_pay_cancel"));
                // A cancel is also reported as fail, told apart from a failure only by its
                // message.
                resultType = PayResultType.fail;
            }
            resultCallback.postResult(resultType, resultDesc);
        } else {
            // A result with no data or no extras is reported as submit as well.
            resultCallback.postResult(PayResultType.submit, null);
        }

        return true;
    }

    private void launchUnionPay(Activity activity) {
        // orderInfo is passed as the order number, with the two nulls and the mode string as
        // given.
        UPPayAssistEx.startPayByJAR(activity, PayActivity.class, null, null, orderInfo, PAY_MODE_PRODUCTION);


    }
}
