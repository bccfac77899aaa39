package com.baidu.bdgame.sdk.pay;

/**
 * The DK app id and app key of a game that still uses its old DK settings; when both are set they
 * take the place of the ones in the game's setting.
 */
public class BridetraConfig {

	public static String appId;

	public static String appKey;

	private BridetraConfig() {
	}
}
