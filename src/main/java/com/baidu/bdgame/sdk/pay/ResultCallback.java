package com.baidu.bdgame.sdk.pay;

/**
 * Receives failure data as JSON, or a cancel.
 */
public interface ResultCallback {
	
	public void onFailure(String jsonData);

	public void onCancel();
}
