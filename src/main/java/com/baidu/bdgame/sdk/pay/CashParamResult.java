/*
 * Holds the Parameter string and cash order serial that CashParamTask sets, both checked to be
 * non-empty there.
 */
package com.baidu.bdgame.sdk.pay;

public class CashParamResult {
    private String parameter;
    private String cashOrderSerial;

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    public String getCashOrderSerial() {
        return cashOrderSerial;
    }

    public void setCashOrderSerial(String cashOrderSerial) {
        this.cashOrderSerial = cashOrderSerial;
    }
}
