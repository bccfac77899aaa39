package com.baidu.bdgame.sdk.pay;

import com.baidu.platformsdk.PayOrderInfo;

public class PayOrder3 {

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
	
	

}
