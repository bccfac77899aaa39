package com.baidu.bdgame.sdk.pay;

/**
 * The result callback with its hook named onCallback; onResult hands each result on to it.
 */
public interface RequestCallback<T> extends ResultCallback<T> {

	void onCallback(int resultCode, String resultDesc, T extraData);

	@Override
	default void onResult(int resultCode, String resultDesc, T extraData) {
		onCallback(resultCode, resultDesc, extraData);
	}
}
