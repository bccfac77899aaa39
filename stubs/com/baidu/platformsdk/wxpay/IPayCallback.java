// Stand-in for the WeChat pay plug-in's IPayCallback (com.baidu.platformsdk.wxpay).
// Result codes: 0 success, 2 failure, 3 cancel.
package com.baidu.platformsdk.wxpay;

public interface IPayCallback {

    void onCallback(int resultCode, String resultDes);
}
