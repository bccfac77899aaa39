/*
 * Runs a Baidu wallet cashier payment and maps its result code to a PayResultType on a
 * MainThreadCallback. pay rejects an empty order and creates a processor for one use. ensureLogin
 * runs a PassportPlatform task. Its onBegin starts doBaiduWalletPay, and its onResult reports
 * failure. Both the wallet result and the login result pass through dispatchResult.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.android.pay.PayCallBack;
import com.baidu.wallet.api.BaiduWallet;

import java.util.HashMap;
import java.util.Map;

/**
 * 百度收银台支付流程
 */
public class BfbPayProcessor {

    /**
     * Sent to the wallet as "userType" in every payment's params.
     */
    private static final String USER_TYPE = "1";

    private Context context;
    
    private String orderInfo;
    
    private MainThreadCallback<String> callback;
    
    private static final String TAG = "BfbPayManager";
    
    public static synchronized void pay(Context context, String orderInfo,
            MainThreadCallback<String> callback) {
        if (TextUtils.isEmpty(orderInfo)) {
            if (callback != null) {
                callback.postResult(PayResultType.fail, context.getResources().getString(
                        ResourceUtils.getStringId(context, "bdp_null_orderinfo")));
            }
            return;
        }
        // The payment itself starts only from the login task's onBegin.
        new BfbPayProcessor(context, orderInfo, callback).ensureLogin(context);
    }
    
    private BfbPayProcessor(Context context, String orderInfo,
            MainThreadCallback<String> callback) {
        this.context = context;
        this.orderInfo = orderInfo;
        this.callback = callback;
    }
    
    private Map<String, String> buildPayParams() {
        Map<String, String> map = new HashMap<>();
        map.put("userType", USER_TYPE);
        // The OAuth token is added only when a current user exists; otherwise the map holds only
        // userType.
        if (UserSession.getInstance().getCurrentUser(context) != null) {
        	map.put("tokenValue", UserSession
            		            .getInstance().getCurrentUser(context).getBaiduOAuthAccessToken());
        }
        
        return map;
    }

	private void ensureLogin(Context context) {
		PlatformSdk.startTask(context, new PassportPlatform(context) {
            @Override
            protected void onResult(Context context, int resultCode, String msg) {
                ToastHelper.showShortToast(context, msg);
                // The login outcome is reported as code 2, which dispatchResult maps to fail with
                // the cancel text.
                dispatchResult(2, msg);
            }

            @Override
            protected void onBegin(Context context) {
                doBaiduWalletPay();
            }
        });
	}

    private void doBaiduWalletPay() {

        BaiduWallet.getInstance().doPay(context, orderInfo, new PayCallBack() {

            @Override
            public void onPayResult(int returnCode, String returnMsg) {
                Logger.verbose(TAG, "rsult=" + returnCode + "#desc="
                        + returnMsg);
                dispatchResult(returnCode, returnMsg);

            }

            @Override
            public boolean isHideLoadingDialog() {
                // true: 隐藏支付SDK进度框
                return false;
            }
        }, buildPayParams());

    }

    private void dispatchResult(int resultCode, String msg) {
        // With a null callback the result is dropped silently, after any toast already shown.
        if (callback == null) {
            return;
        }
        Logger.verbose(TAG, "msg:" + msg);
        // Codes map as 0 to success, 1 to submit, and 2 to fail with the cancel text. Any other
        // code is treated as submit.
        switch (resultCode) {
        case 0:
            callback.postResult(PayResultType.success,
                    ResourceStrings.getStringByName(context, "bdp_passport_pay"));
            break;
        case 1:
            callback.postResult(PayResultType.submit, ResourceStrings.getStringByName(context,
                    "bdp_passport_pay_submit"));
            break;
        case 2:
            callback.postResult(PayResultType.fail, ResourceStrings.getStringByName(context,
                    "bdp_passport_pay_cancel"));
            break;
        default:
            callback.postResult(PayResultType.submit, ResourceStrings.getStringByName(context,
                    "bdp_passport_pay_submit"));
            break;
        }
    }
}
