/*
 * Integer request codes shared as interface constants; each constant's name ends in its own value.
 */
package com.baidu.bdgame.sdk.pay;

public interface RequestCodes {
	int REQUEST_CODE_19 = 19;
	int REQUEST_CODE_20 = 20;
	int REQUEST_CODE_21 = 21;
	int REQUEST_CODE_22 = 22;
	int REQUEST_CODE_23 = 23;
	int REQUEST_CODE_24 = 24;
	int REQUEST_CODE_25 = 25;
	int REQUEST_CODE_26 = 26;
	int REQUEST_CODE_27 = 27;
	int REQUEST_CODE_28 = 28;
	int REQUEST_CODE_29 = 29;
	int REQUEST_CODE_30 = 30;
	int REQUEST_CODE_31 = 31;
	int REQUEST_CODE_32 = 32;
	int REQUEST_CODE_33 = 33;
	int REQUEST_CODE_34 = 34;
	int REQUEST_CODE_35 = 35;
	int REQUEST_CODE_36 = 36;
	int REQUEST_CODE_37 = 37;
	int REQUEST_CODE_38 = 38;
	int REQUEST_CODE_39 = 39;
	int REQUEST_CODE_40 = 40;
	
	int REQUEST_CODE_49 = 49;
	int REQUEST_CODE_50 = 50;
	int REQUEST_CODE_51 = 51;
	int REQUEST_CODE_52 = 52;
	int REQUEST_CODE_55 = 55;
	int REQUEST_CODE_56 = 56;
	int REQUEST_CODE_57 = 57;
	/**
	 * 42 is listed out of numeric order, but no value in this set repeats. A new code must take a
	 * number not already used here.
	 */
	int REQUEST_CODE_42 = 42;
	int REQUEST_CODE_58 = 58;
}
