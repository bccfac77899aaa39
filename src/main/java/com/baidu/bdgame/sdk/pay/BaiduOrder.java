package com.baidu.bdgame.sdk.pay;

/**
 * One record of the bean detail list, as the server sends it in OrderList.
 */
public class BaiduOrder {

	private int type;
	private String orderNo;
	private String beanAmount;
	private String time;
	private String name;
	private String money;
	private String content;

	/**
	 * @param type OrderType: 1 and 8 are recharges, 2 and 4 spending
	 * @param orderNo OrderSerial
	 * @param beanAmount Amount, in beans
	 * @param time StartDateTime, "yyyyMMdd HH:mm:ss"
	 * @param name Channel, the record's title
	 * @param money OrderMoney, the money paid for a recharge; may be empty
	 * @param content ItemName, what was bought; may be empty
	 */
	public BaiduOrder(int type, String orderNo, String beanAmount, String time, String name,
			String money, String content) {
		this.type = type;
		this.orderNo = orderNo;
		this.beanAmount = beanAmount;
		this.time = time;
		this.name = name;
		this.money = money;
		this.content = content;
	}

	public int getType() {
		return type;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public String getBeanAmount() {
		return beanAmount;
	}

	public String getTime() {
		return time;
	}

	public String getName() {
		return name;
	}

	public String getMoney() {
		return money;
	}

	public String getContent() {
		return content;
	}
}
