/*
 * Receives the chosen card channel, amount in cents and card details.
 */
package com.baidu.bdgame.sdk.pay;

public interface CardPayListener {
    void onCardPay(PayProduct<CardPayChannel> payChannel, long moneyCent, String cardNumber, String cardPwd);
}
