/*
 * Carries a submitted card payment's channel, cent amount, card number and password to its flow.
 */
package com.baidu.bdgame.sdk.pay;

public interface CardPayCallback {

	void onCardPaySubmit(PayProduct<PayChannelInfo> channel, long amountCent,
			String cardNumber, String cardPassword);

}
