/*
 * Callback that receives one long value, such as an amount in cents.
 */
package com.baidu.bdgame.sdk.pay;

public interface LongCallback {
    void onValue(long value);
}
