package com.baidu.bdgame.sdk.pay;

/**
 * Told the result a web pay page reported; ResultCallback3 is one.
 */
public interface PayResultListener {

	void onResult(int resultCode, String resultInfo);
}
