package com.baidu.bdgame.sdk.pay;

/**
 * One record of the consumption (order history) list, as the server sends it in OrderList.
 */
public class ConsumeOrder {

	private String name;
	private String type;
	private String orderNo;
	private String itemName;
	private String money;
	private String time;
	private String status;
	private String statusMessage;
	private String payName;

	/**
	 * @param name AppName, the game the order was for
	 * @param type OrderType
	 * @param orderNo CashOrderSerial
	 * @param itemName ItemName
	 * @param money Amount
	 * @param time StartDateTime, "yyyyMMdd HH:mm:ss"
	 * @param status OrderStatus: "0" unfinished, "1" paid, "2" failed
	 * @param statusMessage StateMsg
	 * @param payName PayName, the channel paid with
	 */
	public ConsumeOrder(String name, String type, String orderNo, String itemName, String money,
			String time, String status, String statusMessage, String payName) {
		this.name = name;
		this.type = type;
		this.orderNo = orderNo;
		this.itemName = itemName;
		this.money = money;
		this.time = time;
		this.status = status;
		this.statusMessage = statusMessage;
		this.payName = payName;
	}

	public String getName() {
		return name;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public String getItemName() {
		return itemName;
	}

	public String getMoney() {
		return money;
	}

	public String getTime() {
		return time;
	}

	public String getStatus() {
		return status;
	}

	public String getPayName() {
		return payName;
	}
}
