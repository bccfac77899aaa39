package com.baidu.bdgame.sdk.pay;

/**
 * The result code checks are ResultCodeUtils'; this name hands on to them.
 */
public class ResponseCodes extends ResultCodeUtils {
}
