/*
 * Stand-in for the passport sign-in library's result base class (com.baidu.sapi2.result.SapiResult):
 * a result code (0 is success) and a message. Filled by the stand-in SapiAccountService.
 */
package com.baidu.sapi2.result;

public class SapiResult {
    private int resultCode;
    private String resultMsg;

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResult(int code, String msg) {
        resultCode = code;
        resultMsg = msg;
    }
}
