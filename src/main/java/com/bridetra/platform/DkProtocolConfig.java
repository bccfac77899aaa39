/*
 * Function codes for the float view: a bounding range from 10000 to 10100, with 10001 inside it.
 */
package com.bridetra.platform;

import com.bridetra.platform.util.DkNoProguard;

/**
 * 容灾协议配置类
 * 
 * 
 */
public class DkProtocolConfig implements DkNoProguard {
	public static final int FLOATVIEW_FUNCTION_BEGIN = 10000;
	public static final int FUNCTION_FLOATVIEW = 10001;
	public static final int FLOATVIEW_FUNCTION_END = 10100;
}
