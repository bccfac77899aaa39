/*
 * Result of a cash order request as filled by CashOrderRequest.parseResponse; status holds the raw
 * response Status, and the two constants name the values 0 and 1.
 */
package com.baidu.bdgame.sdk.pay;

public class CashOrderResult {

	public static final int STATUS_SUCCESS = 0;

	public static final int STATUS_PENDING = 1;

	/** 订单号 */
	private String cashOrderSerial;
	/** 跳转信息 */
	private String jumpInfo;
	/** 结果状态，见常量 */
	private int status;

	public String getCashOrderSerial() {
		return cashOrderSerial;
	}

	public void setCashOrderSerial(String cashOrderSerial) {
		this.cashOrderSerial = cashOrderSerial;
	}

	public String getJumpInfo() {
		return jumpInfo;
	}

	public void setJumpInfo(String jumpInfo) {
		this.jumpInfo = jumpInfo;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
