package com.baidu.bdgame.sdk.pay;

/**
 * What the amount pages need to show the exchange ratio: how many of the game's product one unit
 * of money buys. The cashier's order (PayOrder3) is one.
 */
public interface ExchangeRateInfo {

	int getRatio();

	String getProductName();
}
