/*
 * Payment outcomes that select dialog contents, page sections and callback codes.
 */
package com.baidu.bdgame.sdk.pay;

/**
 * 支付结果类型
 *
 */
public enum PayResultType {
    success, fail, submit, cancel, notSupport
}
