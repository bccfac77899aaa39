package com.baidu.bdgame.sdk.pay;

/**
 * The account calls under the name the login screens use; each one is PlatformSdk's.
 */
public class AccountApi extends PlatformSdk {
}
