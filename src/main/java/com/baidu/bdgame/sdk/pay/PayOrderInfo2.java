/*
 * Holds an order lookup parsed by CashOrderTask and converts it to the platform OrderStatus
 * object. toOrderStatus copies the cooperator serial, the price in cents and the description, and
 * maps the integer status to the enum. cashOrderSerial and activityInfo are not carried over.
 */
package com.baidu.bdgame.sdk.pay;

import com.baidu.platformsdk.OrderStatus;

public class PayOrderInfo2 {

    private String cashOrderSerial;
    private String cooperatorOrderSerial;
    /**
     * Price in whole cents, for example 1234 for 12.34.
     */
    private long orderPriceCent;
    /**
     * Stays STATUS_UNKNOWN (-1) until setStatus is called; CashOrderTask only ever stores 0, 1 or
     * 2.
     */
    private int status = STATUS_UNKNOWN;
    private String statusDesc;
    private String activityInfo;

    public static final int STATUS_UNKNOWN = -1;
    public static final int STATUS_SUBMIT = 0;
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_FAIL = 2;

    public String getCashOrderSerial() {
        return cashOrderSerial;
    }

    public void setCashOrderSerial(String cashOrderSerial) {
        this.cashOrderSerial = cashOrderSerial;
    }

    public String getCooperatorOrderSerial() {
        return cooperatorOrderSerial;
    }

    public void setCooperatorOrderSerial(String cooperatorOrderSerial) {
        this.cooperatorOrderSerial = cooperatorOrderSerial;
    }

    public long getOrderPriceCent() {
        return orderPriceCent;
    }

    public void setOrderPriceCent(long orderPriceCent) {
        this.orderPriceCent = orderPriceCent;
    }

    public int getStatus() {
        return status;
    }

    public OrderStatus toOrderStatus() {
        OrderStatus orderStatus = new OrderStatus();
        orderStatus.setCpOrderSerial(cooperatorOrderSerial);
        orderStatus.setOrderPriceCent(orderPriceCent);
        orderStatus.setStatusDesc(statusDesc);
        // Any status other than 0, 1 or 2, including the initial -1, maps to Unknown.
        OrderStatus.Status status = OrderStatus.Status.Unknown;
        if (this.status == STATUS_SUBMIT) {
            status = OrderStatus.Status.Submit;
        }
        else if (this.status == STATUS_SUCCESS) {
            status = OrderStatus.Status.Success;
        }
        else if (this.status == STATUS_FAIL) {
            status = OrderStatus.Status.Fail;
        }
        orderStatus.setStatus(status);
        return orderStatus;
    }

    /**
     * Stores the value as given, without checking it against the constants.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }

    public String getActivityInfo() {
        return activityInfo;
    }

    public void setActivityInfo(String activityInfo) {
        this.activityInfo = activityInfo;
    }
}
