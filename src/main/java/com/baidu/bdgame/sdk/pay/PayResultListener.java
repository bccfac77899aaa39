package com.baidu.bdgame.sdk.pay;

/**
 * Told the result a web pay page reported; WebPayResultCallback is one.
 */
public interface PayResultListener {

	void onResult(int resultCode, String resultInfo);
}
