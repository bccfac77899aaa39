package com.baidu.bdgame.sdk.pay;

/**
 * 接口请求的回调，附带String，int，long结果
 */
public interface AccountDetailListener {

    /**
     * 操作结果返回
     * 
     * @param result
     *            PayOrderResult
     * @param str
     *            String
     * @param i
     *            integer
     * @param l
     *            long
     */
    public void onResult(PayOrderResult result, String str, int i, long l);

}
