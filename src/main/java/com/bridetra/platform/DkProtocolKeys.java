package com.bridetra.platform;

import com.bridetra.platform.util.DkNoProguard;

/**
 * 容灾协议状态变量配置类
 * 
 * 
 */
public final class DkProtocolKeys implements DkNoProguard {
	/**
	 * 用户ID
	 */
	public static final String USER_ID = "user_id";
	/**
	 * 用户名称
	 */
	public static final String USER_NAME = "user_name";
	/**
	 * sessionID
	 */
	public static final String USER_SESSIONID = "user_sessionid";
	/**
	 * 容灾登录状态
	 */
	public static final String USER_LOGIN_STATE = "user_login_state";

	/**
	 * 功能码
	 */
	public static final String FUNCTION_CODE = "function_code";
	/**
	 * CP订单号key
	 */
	public static final String FUNCTION_ORDER_ID = "cp_order_id";
	/**
	 * CP金额key
	 */
	public static final String FUNCTION_AMOUNT = "cp_amount";
	/**
	 * CP支付描述
	 */
	public static final String FUNCTION_PAY_DESC = "cp_pay_desc";
	/**
	 * 等同金币比例
	 */
	public static final String FUNCTION_EXCHANGE_RATIO = "cp_exchange_ratio";
	/**
	 * 金币名称
	 */
	public static final String FUNCTION_GAMEBI_NAME = "cp_gamebi_name";

	/**
	 * 充值回调init状态码key
	 */
	public static final String FUNCTION_INIT_STATE_CODE = "init_state";
	/**
	 * 充值回调支付状态码key
	 */
	public static final String FUNCTION_STATE_CODE = "state_code";

	/**
	 * 充值回调结果描述key
	 */
	public static final String FUNCTION_MESSAGE = "message";

	/**
	 * 签约回调结果描述
	 */
	public static final String FUNCTION_RESULTDESC = "resultDesc";

	/**
	 * 签约回调结果
	 */
	public static final String FUNCTION_ORDERINFO = "payorderinfo";

	/**
	 * 普通标志，任何标志都不用加的
	 */
	public static final int FUNCTION_FLAG_NORMAL = 1;
	/**
	 * 立即退出标记
	 */
	public static final int FUNCTION_FLAG_FORCE_CLOSE = 2;
}
