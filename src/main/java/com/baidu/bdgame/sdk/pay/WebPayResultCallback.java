/*
 * Receives a payment's integer result code together with its result text.
 */
package com.baidu.bdgame.sdk.pay;

/**
 * 回调
 */
public interface WebPayResultCallback extends PayResultListener {

	void onResult(int resultCode, String resultInfo);
}
