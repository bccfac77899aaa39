// Stand-in for the UnionPay SDK's UPPayAssistEx (com.unionpay), with only the member the SDK calls.
// It starts the given pay activity for a result, as the real library does; the stand-in
// PayActivity answers "cancel".
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {

    /**
     * Request code the pay activity is started with.
     */
    public static final int REQUEST_CODE = 10;

    public static int startPayByJAR(Activity activity, Class<?> payActivity, String spId,
            String sysProvider, String orderInfo, String mode) {
        Intent intent = new Intent(activity, payActivity);
        intent.putExtra("tn", orderInfo);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, REQUEST_CODE);
        return 0;
    }
}
