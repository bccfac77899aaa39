/*
 * Classifies integer result codes using the failure and cancel constants of PlatformSdk2.
 */
package com.baidu.bdgame.sdk.pay;

import java.util.List;

public class ResultCodeUtils {

	public static boolean isNotErrorCode(int code) {
		if (code != PlatformSdk2.CODE_FAILED && code != PlatformSdk2.CODE_CANCELLED) {
			return true;
		}
		return false;
	}

	public static boolean isCancelCode(int code) {
		return code == PlatformSdk2.CODE_FAILED;
	}
	
	/**
	 * A null or empty list accepts every code; a null list element throws on unboxing.
	 */
	public static boolean matchesCode(int code, List<Integer> codes) {
		if (codes == null || codes.isEmpty()) {
			return true;
		}
		for (Integer acceptCode : codes) {
			if (code == acceptCode) {
				return true;
			}
		}
		return false;
	}
}
