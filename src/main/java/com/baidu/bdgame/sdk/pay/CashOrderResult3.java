package com.baidu.bdgame.sdk.pay;

/**
 * Holds the cash order serial returned by the recharge requests.
 */
public class CashOrderResult3 {
    private String cashOrderSerial;

    public String getCashOrderSerial() {
        return cashOrderSerial;
    }

    public void setCashOrderSerial(String cashOrderSerial) {
        this.cashOrderSerial = cashOrderSerial;
    }
}
