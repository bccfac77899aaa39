package com.baidu.bdgame.sdk.pay;

import com.baidu.platformsdk.PayOrderInfo;

public class PayOrder3 implements ExchangeRateInfo {

	/**
	 * Copies the order fields. hasAmount is true only for a positive total price, and paidCent
	 * starts at 0.
	 */
	public static PayOrder3 fromPayOrderInfo(PayOrderInfo payInfo) {
		PayOrder3 order = new PayOrder3();
		order.setOrderSerial(payInfo.getCooperatorOrderSerial());
		order.setProductName(payInfo.getProductName());
		order.setRatio(payInfo.getRatio());
		order.setTotalPriceCent(payInfo.getTotalPriceCent());
		order.setCpUid(payInfo.getCpUid());
		if (payInfo.getTotalPriceCent() > 0) {
			order.hasAmount = true;
		} else {
			order.hasAmount = false;
		}
		return order;
	}

	private String orderSerial;

	private String productName;

	private long totalPriceCent;

	private int ratio;

	private long paidCent = 0;

	private String cpUid;
	
	private boolean hasAmount;

	private PayOrder3() {}

	public boolean hasAmount() {
		return hasAmount;
	}

	public String getOrderSerial() {
		return orderSerial;
	}

	public void setOrderSerial(String orderSerial) {
		this.orderSerial = orderSerial;
	}
	
	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public long getTotalPriceCent() {
		return totalPriceCent;
	}

	public void setTotalPriceCent(long totalPriceCent) {
		this.totalPriceCent = totalPriceCent;
	}

	public int getRatio() {
		return ratio;
	}

	public void setRatio(int ratio) {
		this.ratio = ratio;
	}

	public long getPaidCent() {
		return paidCent;
	}

	public void setPaidCent(long paidCent) {
		this.paidCent = paidCent;
	}

	public String getCpUid() {
		return cpUid;
	}

	public void setCpUid(String cpUid) {
		this.cpUid = cpUid;
	}

	/**
	 * The same as hasAmount: the game fixed the price.
	 */
	public boolean isFixedAmount() {
		return hasAmount();
	}

	/**
	 * The same as hasAmount; the cash card flow asks it to skip the amount page.
	 */
	public boolean isCardBound() {
		return hasAmount();
	}

	/**
	 * The order's total price in cents.
	 */
	public long getAmount() {
		return getTotalPriceCent();
	}

	/**
	 * Sets an amount chosen for the order: it becomes both the total price and the part paid.
	 */
	public void setAmount(long amountCent) {
		setTotalPriceCent(amountCent);
		setPaidCent(amountCent);
	}

	public void setTotalAmount(long amountCent) {
		setTotalPriceCent(amountCent);
	}

	/**
	 * The fee of a cash card order is its total price.
	 */
	public void setFee(long feeCent) {
		setTotalPriceCent(feeCent);
	}

	public void setPayAmount(long amountCent) {
		setPaidCent(amountCent);
	}
	
	

}
