/*
 * Result of PayOrderRequest: status holds the raw response Status, which the three constants name,
 * with the jump info and the returned PayParams beside it.
 */
package com.baidu.bdgame.sdk.pay;

public class PayResult2 {
	public static final int STATUS_SUCCESS = 0;
	public static final int STATUS_PENDING = 1;
	public static final int STATUS_FAILED = 2;

	/** 结果状态，见常量 */
	private int status;
	/** 跳转信息 */
	private String jumpInfo;
	/** 支付参数 */
	private PayParams payParams;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getJumpInfo() {
		return jumpInfo;
	}

	public void setJumpInfo(String jumpInfo) {
		this.jumpInfo = jumpInfo;
	}

	public PayParams getPayParams() {
		return payParams;
	}

	public void setPayParams(PayParams payParams) {
		this.payParams = payParams;
	}

}
