/*
 * Callback type whose call() takes no arguments and returns nothing.
 */
package com.baidu.bdgame.sdk.pay;

public interface Callback {
    void call();
}
