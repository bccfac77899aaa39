/*
 * Holds the jump URL and cash order serial that CashJumpTask sets, both checked to be non-empty
 * there.
 */
package com.baidu.bdgame.sdk.pay;

public class CashJumpResult {
    private String jumpUrl;
    private String cashOrderSerial;

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public String getCashOrderSerial() {
        return cashOrderSerial;
    }

    public void setCashOrderSerial(String cashOrderSerial) {
        this.cashOrderSerial = cashOrderSerial;
    }
}
