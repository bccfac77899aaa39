// Stand-in for the UnionPay SDK's PayActivity (com.unionpay.uppay). It pays nothing: it finishes
// at once with the result extra pay_result = "cancel", the answer of a user who backed out.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra("pay_result", "cancel");
        setResult(RESULT_OK, result);
        finish();
    }
}
