/*
 * Callback type whose perform() takes no arguments and returns nothing.
 */
package com.baidu.bdgame.sdk.pay;

public interface Action {
    void perform();
}
