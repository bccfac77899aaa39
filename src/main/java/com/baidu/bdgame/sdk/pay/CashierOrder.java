package com.baidu.bdgame.sdk.pay;

import com.baidu.platformsdk.PayOrderInfo;

/**
 * The cashier's copy of the game's order is a PayOrder3; this hands on to it.
 */
public class CashierOrder {

	private CashierOrder() {
	}

	public static PayOrder3 fromPayOrderInfo(PayOrderInfo payInfo) {
		return PayOrder3.fromPayOrderInfo(payInfo);
	}
}
