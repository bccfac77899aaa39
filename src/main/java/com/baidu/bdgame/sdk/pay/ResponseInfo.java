/*
 * Mutable result record; codes default to -1 and texts to empty strings.
 */
package com.baidu.bdgame.sdk.pay;

public class ResponseInfo {
    public int errorCode = -1;
    public int status = -1;
    public String message = "";
    public String detail = "";
}
