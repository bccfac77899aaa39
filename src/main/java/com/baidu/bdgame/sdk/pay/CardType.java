package com.baidu.bdgame.sdk.pay;

/**
 * Bank card kinds: credit card or debit card.
 */
public enum CardType {

	creditCard,	// 信用卡
	cashCard; // 储蓄卡

}
