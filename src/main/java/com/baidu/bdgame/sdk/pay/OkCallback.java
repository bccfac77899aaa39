/*
 * Callback run after the user confirms the forbidden-account dialog.
 */
package com.baidu.bdgame.sdk.pay;

public interface OkCallback {
	public void onConfirm();
}
