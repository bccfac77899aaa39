package com.baidu.gamesdk;

/**
 * 回调接口: the result code (see ResultCode), its description and the result data.
 */
public interface IResponse<T> {

    void onResponse(int resultCode, String resultDesc, T extraData);
}
