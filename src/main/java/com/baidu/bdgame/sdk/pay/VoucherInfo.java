/*
 * Describes one voucher that BalanceTask parses: an amount, an expiry string, an optional type and
 * an ActionBundle.
 */
package com.baidu.bdgame.sdk.pay;

public class VoucherInfo {

    /**
     * Null when VoucherType was absent or not 1 or 2.
     */
    private VoucherType type;
    private double amount;
    private String expireTime;
    private ActionBundle actionInfo;

    public static enum VoucherType {
        Original_Voucher,
        Balance_Voucher
    }

    public VoucherType getType() {
        return type;
    }

    public void setType(VoucherType type) {
        this.type = type;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public ActionBundle getActionInfo() {
        return actionInfo;
    }

    /**
     * Package-private, so only code in this package can attach the bundle.
     */
    void setActionInfo(ActionBundle actionInfo) {
        this.actionInfo = actionInfo;
    }

}
