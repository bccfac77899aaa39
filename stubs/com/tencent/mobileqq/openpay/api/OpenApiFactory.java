// Stand-in for the QQ wallet open-pay SDK's OpenApiFactory (com.tencent.mobileqq.openpay.api).
// The API it hands out stands for mobile QQ being installed and supporting pay. A pay request
// pays nothing: once the caller is back on the main thread, the cancelled answer comes as the
// broadcast com.baidu.bdgame.sdk.qq.action (RESULT_STATUS cancel, no description), the way the
// SDK waits for it.
package com.tencent.mobileqq.openpay.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.baidu.bdgame.sdk.pay.PayResultType;
import com.tencent.mobileqq.openpay.data.pay.PayApi;

public class OpenApiFactory {

    public static IOpenApi getInstance(final Context context, String appId) {
        return new IOpenApi() {
            @Override
            public boolean isMobileQQInstalled() {
                return true;
            }

            @Override
            public boolean isMobileQQSupportApi(String apiName) {
                return true;
            }

            @Override
            public boolean execApi(PayApi api) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent("com.baidu.bdgame.sdk.qq.action");
                        intent.putExtra("RESULT_STATUS", PayResultType.cancel);
                        context.sendBroadcast(intent);
                    }
                });
                return true;
            }
        };
    }
}
