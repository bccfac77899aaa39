package com.baidu.bdgame.sdk.pay;

/**
 * The result callback with its hook named a; onResult hands each result on to it.
 */
public interface o<T> extends ResultCallback<T> {

	void a(int resultCode, String resultDesc, T extraData);

	@Override
	default void onResult(int resultCode, String resultDesc, T extraData) {
		a(resultCode, resultDesc, extraData);
	}
}
