package com.baidu.bdgame.sdk.pay;

/**
 * Handle of a started task; Cancellable is the one the task starters return.
 */
public interface TaskHandle {
    void cancel();
}
