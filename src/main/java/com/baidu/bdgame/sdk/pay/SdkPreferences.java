package com.baidu.bdgame.sdk.pay;

public class SdkPreferences extends LoginTypeChecker {
}
