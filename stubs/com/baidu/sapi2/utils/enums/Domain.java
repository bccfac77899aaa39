/*
 * Stand-in for the passport sign-in library's server environments (com.baidu.sapi2.utils.enums.Domain).
 */
package com.baidu.sapi2.utils.enums;

public enum Domain {
    DOMAIN_ONLINE
}
