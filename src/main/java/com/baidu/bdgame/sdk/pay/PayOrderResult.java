/*
 * Holds the reply of a bank card bind or pay request: whether an SMS confirmation is flagged, plus
 * the cash and bank order serials that the confirm and query requests send back.
 */
package com.baidu.bdgame.sdk.pay;

public class PayOrderResult {
    private boolean smsConfirm;
    private String cashOrderSerial;
    private String bankOrderSerial;

    public boolean isSmsConfirm() {
        return smsConfirm;
    }

    public void setSmsConfirm(boolean smsConfirm) {
        this.smsConfirm = smsConfirm;
    }

    public String getCashOrderSerial() {
        return cashOrderSerial;
    }

    public void setCashOrderSerial(String cashOrderSerial) {
        this.cashOrderSerial = cashOrderSerial;
    }

    public String getBankOrderSerial() {
        return bankOrderSerial;
    }

    public void setBankOrderSerial(String bankOrderSerial) {
        this.bankOrderSerial = bankOrderSerial;
    }
}
