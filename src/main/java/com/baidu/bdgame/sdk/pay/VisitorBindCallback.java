package com.baidu.bdgame.sdk.pay;

/**
 * The result callback with its hook named onBindResult; onResult hands each result on to it.
 */
public interface VisitorBindCallback<T> extends ResultCallback<T> {

	void onBindResult(int resultCode, String resultDesc, T extraData);

	@Override
	default void onResult(int resultCode, String resultDesc, T extraData) {
		onBindResult(resultCode, resultDesc, extraData);
	}
}
