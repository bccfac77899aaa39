/*
 * Pairs a PayOrder2 amount with an enabled flag that starts false; a plain holder with no checks.
 */
package com.baidu.bdgame.sdk.pay;

public class MoneyInfo {

    private PayOrder2 money;

    private boolean enabled;

    public PayOrder2 getMoney() {
        return money;
    }

    public void setMoney(PayOrder2 money) {
        this.money = money;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
