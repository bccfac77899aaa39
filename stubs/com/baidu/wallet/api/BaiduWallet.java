// Stand-in for the wallet SDK's BaiduWallet (com.baidu.wallet.api), with only the members the SDK
// calls. Application setup keeps the application and the passport domain; a payment reaches no
// wallet: it answers cancelled (2).
package com.baidu.wallet.api;

import android.app.Application;
import android.content.Context;

import com.baidu.android.pay.PayCallBack;
import com.baidu.sapi2.utils.enums.Domain;

import java.util.Map;

public class BaiduWallet {

    private static final BaiduWallet INSTANCE = new BaiduWallet();

    private Application application;
    private Domain passDomain;

    public static BaiduWallet getInstance() {
        return INSTANCE;
    }

    public void setPassDomain(Domain domain) {
        passDomain = domain;
    }

    public void initWallet(Application app) {
        application = app;
    }

    public void doPay(Context context, String orderInfo, PayCallBack callback,
            Map<String, String> params) {
        callback.onPayResult(2, "cancel");
    }
}
