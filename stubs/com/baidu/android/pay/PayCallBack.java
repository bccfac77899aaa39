// Stand-in for the wallet SDK's PayCallBack (com.baidu.android.pay): told the outcome of a wallet
// payment (0 success, 1 submitted, 2 cancelled).
package com.baidu.android.pay;

public interface PayCallBack {

    void onPayResult(int returnCode, String returnMsg);

    boolean isHideLoadingDialog();
}
