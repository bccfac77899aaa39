/*
 * Holds a PayOrder2 amount and a status that starts at STATUS_IDLE. setStatus stores any int
 * without checking it against the three constants.
 */
package com.baidu.bdgame.sdk.pay;

public class PaymentInfo {

    private PayOrder2 money;

    public static final int STATUS_IDLE = 0;
    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_DONE = 2;

    private int status = STATUS_IDLE;

    public PayOrder2 getMoney() {
        return money;
    }

    public void setMoney(PayOrder2 money) {
        this.money = money;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
