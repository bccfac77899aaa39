/*
 * Pair of order serial and payment parameter string, filled by PayParamRequest and PayOrderRequest
 * from the response fields.
 */
package com.baidu.bdgame.sdk.pay;

/**
 * 支付参数
 */
public class PayParams {

	/** 支付参数 */
	private String parameter;
	/** 订单号 */
	private String cashOrderSerial;

	public String getParameter() {
		return parameter;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

	public String getCashOrderSerial() {
		return cashOrderSerial;
	}

	public void setCashOrderSerial(String cashOrderSerial) {
		this.cashOrderSerial = cashOrderSerial;
	}

}
