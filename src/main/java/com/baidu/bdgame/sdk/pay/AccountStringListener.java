package com.baidu.bdgame.sdk.pay;

/**
 * 接口请求的回调，附带一个字符串结果
 */
public interface AccountStringListener {

    /**
     * 操作结果返回
     * 
     * @param result
     *            PayOrderResult
     * @param str
     *            String
     */
    public void onResult(PayOrderResult result, String str);

}
