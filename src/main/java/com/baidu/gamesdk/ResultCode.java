package com.baidu.gamesdk;

public interface ResultCode {
    int RESULT_OK = 0;// 成功
    int RESULT_NET_ERROR = -1;// 网络错误
    int RESULT_PARSE_ERROR = -2;// 应答解析错误

    /**
     * Several success codes share the value 0, so a result must be read with its operation in
     * mind.
     */
    int INIT_SUCCESS = RESULT_OK;// 初始化成功
    int INIT_FAIL = -10;// 初始化失败

    int LOGIN_SUCCESS = RESULT_OK;// 登录成功
    int LOGIN_CANCEL = -20;// 取消登录
    int LOGIN_FAIL = -21;// 登录失败

    /**
     * Equal to RESULT_OK, so a session-invalid callback cannot be told apart from success by code
     * alone.
     */
    int SESSION_INVALID = RESULT_OK;// session失效

    int PAY_SUCCESS = RESULT_OK;// 支付成功
    int PAY_CANCEL = -30;// 取消支付
    int PAY_FAIL = -31;// 支付失败 (其他原因)
    int PAY_SUBMIT_ORDER = -32;// 订单已提交

    int ONTAG_SUCCESS = RESULT_OK;// 事件上报成功
    /**
     * Shares the value -2 with RESULT_PARSE_ERROR.
     */
    int ONTAG_FAIL = RESULT_PARSE_ERROR;// 事件上报失败

}
