/*
 * Offers one shared instance, DEFAULT; the private constructor prevents any other.
 */
package com.baidu.bdgame.sdk.pay;

public class DefaultHolder {

	public static final DefaultHolder DEFAULT = new DefaultHolder();

	private DefaultHolder() {}
}
