// Stand-in for the WeChat pay plug-in's BDPWXPayVersion (com.baidu.platformsdk.wxpay): the
// versions of WeChat and of the plug-in on the device; 0 means not installed.
package com.baidu.platformsdk.wxpay;

public class BDPWXPayVersion {

    private final int weiXinVersion;
    private final int plugInVersion;
    private final int plugInSdkVersion;

    BDPWXPayVersion(int weiXinVersion, int plugInVersion, int plugInSdkVersion) {
        this.weiXinVersion = weiXinVersion;
        this.plugInVersion = plugInVersion;
        this.plugInSdkVersion = plugInSdkVersion;
    }

    public int getWeiXinVersion() {
        return weiXinVersion;
    }

    public int getWeiXinPlugInVersion() {
        return plugInVersion;
    }

    public int getWeiXinPlugInSDKVersion() {
        return plugInSdkVersion;
    }
}
