/*
 * Holds the cash order serial that CashOrderCreateTask sets, after checking it is non-empty.
 */
package com.baidu.bdgame.sdk.pay;

public class CashOrderCreateResult {

    private String cashOrderSerial;

    public String getCashOrderSerial() {
        return cashOrderSerial;
    }

    public void setCashOrderSerial(String cashOrderSerial) {
        this.cashOrderSerial = cashOrderSerial;
    }
}
