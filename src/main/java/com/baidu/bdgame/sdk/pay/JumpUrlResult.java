/*
 * Carries the jump URL and cash order serial that CashPayJumpRequest reads from a successful
 * reply; it sets both only when non-empty.
 */
package com.baidu.bdgame.sdk.pay;

public class JumpUrlResult {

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
