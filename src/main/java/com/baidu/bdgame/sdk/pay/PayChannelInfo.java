/*
 * Plain holder for one pay channel's name, a money value, a list of amounts, and the accepted card
 * types and card lengths.
 */
package com.baidu.bdgame.sdk.pay;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付渠道信息
 */
public class PayChannelInfo {

	private String name;

	private double money;

	/**
	 * The lists start empty, so getters return null only if a setter was given null; getters hand
	 * out the stored lists themselves, and setters replace them without copying.
	 */
	private List<Long> moneyList = new ArrayList<Long>();

	private List<Integer> cardTypes = new ArrayList<Integer>(1);

	private List<Integer> cardLengths = new ArrayList<Integer>(1);

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}

	public List<Integer> getCardTypes() {
		return cardTypes;
	}

	public void setCardTypes(List<Integer> cardTypes) {
		this.cardTypes = cardTypes;
	}

	public List<Integer> getCardLengths() {
		return cardLengths;
	}

	public void setCardLengths(List<Integer> cardLengths) {
		this.cardLengths = cardLengths;
	}

	public List<Long> getMoneyList() {
		return moneyList;
	}

	public void setMoneyList(List<Long> moneyList) {
		this.moneyList = moneyList;
	}

}
