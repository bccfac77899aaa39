package com.baidu.bdgame.sdk.pay;

/**
 * 按密码确认窗口的回调接口
 */
public interface PasswordListener {
	/**
	 * 点击确定，返回密码框输入值
	 * @param pwd 输入的密码
	 */
	void onPasswordEntered(String pwd);
	
	/**
	 * 忘记密码
	 */
	void onForgotPassword();
}
