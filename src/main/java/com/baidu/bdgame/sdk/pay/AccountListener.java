package com.baidu.bdgame.sdk.pay;

/**
 * 接口请求的回调
 */
public interface AccountListener {

    /**
     * 操作结果返回
     * 
     * @param result
     *            PayOrderResult
     */
    public void onResult(PayOrderResult result);

}
