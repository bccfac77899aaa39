/*
 * Holds the cash order serial that the recharge-card requests read from a successful reply.
 */
package com.baidu.bdgame.sdk.pay;

public class CardRechargeResult {
    private String cashOrderSerial;

    public String getCashOrderSerial() {
        return cashOrderSerial;
    }

    public void setCashOrderSerial(String cashOrderSerial) {
        this.cashOrderSerial = cashOrderSerial;
    }
}
