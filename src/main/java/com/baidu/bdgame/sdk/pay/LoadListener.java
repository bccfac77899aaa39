/*
 * Callback reporting a loaded BankCardInfo through onLoaded or a failure through onError.
 */
package com.baidu.bdgame.sdk.pay;

public interface LoadListener {

    public void onLoaded(BankCardInfo info);

    public void onError();
}
