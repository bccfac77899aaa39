/*
 * Declares an empty public class that holds no state and defines no behavior.
 */
package com.baidu.bdgame.sdk.pay;

public class SdkPlaceholder {

}
