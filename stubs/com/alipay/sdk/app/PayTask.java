// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), with only the members the SDK calls.
// It never reaches Alipay: every payment answers that the user cancelled (resultStatus 6001).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * Answers in the Alipay result format: resultStatus={6001};memo={...};result={}.
     */
    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={6001};memo={cancel};result={}";
    }
}
