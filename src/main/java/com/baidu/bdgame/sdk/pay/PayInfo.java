/*
 * Holds an amount, a name, an ActionBundle and a KudianType for one payment. Each setter stores
 * its value unchanged, and the fields start at zero or null.
 */
package com.baidu.bdgame.sdk.pay;

public class PayInfo {

    public static enum KudianType {

        /**
         * 原生酷点
         */
        Original_Kudian,

        Balance_Kudian

    }

    /**
     * Stored as a double with no range check.
     */
    private double amount;
    private String name;

    private ActionBundle action;

    private KudianType type;

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ActionBundle getAction() {
        return action;
    }

    public void setAction(ActionBundle action) {
        this.action = action;
    }

    public KudianType getType() {
        return type;
    }

    public void setType(KudianType type) {
        this.type = type;
    }
}
