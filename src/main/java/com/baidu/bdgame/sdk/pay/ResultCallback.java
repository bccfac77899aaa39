package com.baidu.bdgame.sdk.pay;

/**
 * Receives failure data as JSON, or a cancel.
 * It is also the generic result callback (ResultCallback4); a method not overridden does nothing.
 */
public interface ResultCallback<T> extends ResultCallback4<T> {
	
	public default void onFailure(String jsonData) {
	}

	public default void onCancel() {
	}

	@Override
	public default void onResult(int resultCode, String resultDesc, T extraData) {
	}
}
