/*
 * Callback that receives the resulting BankCardInfo through onComplete.
 */
package com.baidu.bdgame.sdk.pay;

/**
 * 完成时的回调
 */
public interface CompleteListener {

    public void onComplete(BankCardInfo info);
}
