/*
 * Callback that delivers four string results in one onResult call.
 */
package com.baidu.bdgame.sdk.pay;

/**
 * 返回4个字符串结果的回调接口
 */
public interface CardInputCallback {

    public void onResult(String arg1, String arg2, String arg3, String arg4);
}
