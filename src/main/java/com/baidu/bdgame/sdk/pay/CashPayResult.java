/*
 * Holds a parsed cash payment reply: the cash order serial and the account money as a PayOrder2,
 * both filled by CashPayRequest.parseResponse.
 */
package com.baidu.bdgame.sdk.pay;

public class CashPayResult {

	private String cashOrderSerial;
	private PayOrder2 money;

	public String getCashOrderSerial() {
		return cashOrderSerial;
	}

	public void setCashOrderSerial(String cashOrderSerial) {
		this.cashOrderSerial = cashOrderSerial;
	}

	public PayOrder2 getMoney() {
		return money;
	}

	public void setMoney(PayOrder2 money) {
		this.money = money;
	}
	
}
