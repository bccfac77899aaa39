/*
 * A TaskHandle that can also be stopped; LoginFlow implements it.
 */
package com.baidu.bdgame.sdk.pay;

/**
 * 部分任务需要支持取消
 */
public interface Cancellable extends TaskHandle {
    void cancel();
}
