/*
 * Holds the single DEFAULT_VERSION descriptor with code "1". The private constructor blocks any
 * other instance, and the version is always "1.0".
 */
package com.baidu.bdgame.sdk.pay;

public class ApiVersion {
	
	public static final ApiVersion DEFAULT_VERSION = new ApiVersion("1");

	private String code;
	private String version = "1.0";
	
	private ApiVersion(String code) {
		this.code = code;
	}
	
	public String getCode() {
		return code;
	}
	
	public String getVersion() {
		return version;
	}
}
