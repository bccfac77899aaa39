/*
 * Callback with one method that receives a boolean enabled flag.
 */
package com.baidu.bdgame.sdk.pay;

public interface StateListener {

	public void onStateChanged(boolean enabled);
}
