package com.bridetra.platform;

import com.bridetra.platform.util.DkNoProguard;

/**
 * 错误码
 * 
 * 
 */
public final class DkErrorCode implements DkNoProguard {
	/**
	 * 返回码，表示成功
	 */
	public static final int DC_OK = 0;
	/**
	 * 返回码，表示失败
	 */
	public static final int DC_Error = -1;

	/**
	 * 返回码，表示网络超时
	 */
	public static final int DK_NET_TIME_OUT = 504;

	/**
	 * 返回码，表示：上服务器请求数据错误
	 */

	public static final int DK_NET_DATA_ERROR = 1000;
	/**
	 * 返回码，表示：网络错误
	 */

	public static final int DK_NET_GENER_ERROR = 1001;

	/**
	 * 返回码，表示：用户没有登录，或者用户的SESSION过期
	 */

	public static final int DK_NEEDLOGIN = 1004;

	/**
	 * 返回码，表示：解析JSON串发生错误错误
	 */

	public static final int DK_JSON_PARSER_ERROR = 1017;

	/**
	 * 返回码, 表示登录成功
	 */

	public static final int DK_LOGIN_SUCCESS = 1021;
	/**
	 * 返回码, 表示登录失败
	 */
	public static final int DK_LOGIN_FAILED = 1022;
	/**
	 * 切换账号
	 */
	public static final int DK_CHANGE_USER = 2005;
	
	/**
	 * 已绑定
	 */
	public static final int DC_BIND = 1100;
}
