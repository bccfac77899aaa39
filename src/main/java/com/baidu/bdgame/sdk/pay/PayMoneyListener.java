package com.baidu.bdgame.sdk.pay;

/**
 * 按指定金额充值(充值或支付91豆或酷币等)界面的回调接口
 */
public interface PayMoneyListener {
	/**
	 * 指定金额被确认
	 * @param money 用户指定的金额(单位:分)
	 */
	void onPayMoney(long money);
}
