package com.baidu.bdgame.sdk.pay;

/**
 * Generic result callback: a result code (0 is success), a description and the result data.
 */
public interface ResultCallback4<T> {

	void onResult(int resultCode, String resultDesc, T extraData);
}
