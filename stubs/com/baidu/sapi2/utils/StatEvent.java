/*
 * Stand-in for the passport sign-in library's statistics events (com.baidu.sapi2.utils.StatEvent).
 */
package com.baidu.sapi2.utils;

public enum StatEvent {
    PV_LOGIN, OP_LOGIN, PV_QUICK_USER_REG, OP_QUICK_USER_REG
}
