/*
 * Holds one bound bank card from the card list: the bind id that the bind and unbind requests
 * send, plus the CardLast and CardName strings from the reply.
 */
package com.baidu.bdgame.sdk.pay;

public class BankCardInfo {

    private String bindId;
    private String cardLast;
    private String cardName;

    public String getBindId() {
        return bindId;
    }

    public void setBindId(String bindId) {
        this.bindId = bindId;
    }

    public String getCardLast() {
        return cardLast;
    }

    public void setCardLast(String cardLast) {
        this.cardLast = cardLast;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

}
