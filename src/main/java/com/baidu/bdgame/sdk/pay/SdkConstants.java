package com.baidu.bdgame.sdk.pay;

import com.baidu.platformsdk.BDPlatformSetting;

import java.util.Locale;

/**
 * SDK全局变量。
 */
public final class SdkConstants {
    public static boolean debugMode = false;
    public static BDPlatformSetting.Domain domain = BDPlatformSetting.Domain.DOMAIN_ONLINE;

    private SdkConstants() { }

    // 重置状态
    public static void reset() {
        domain = BDPlatformSetting.Domain.DOMAIN_ONLINE;
        loginState = 0;
        sessionUid = null;
        sessionToken = null;
        sessionName = null;
        
        resetUrls();
    }
    
    public static void resetUrls() {
        gameApiUrl = sdkApiUrl;
        activeApiUrl = sdkApiUrl;
    }
    
    public static final boolean ENABLE_LOG = false;
    public static final String SDK_VERSION = "3.7.4";
    public static final int DEFAULT_FLAG = 0;
    
    public static int loginState = 0;
    public static final Locale LOCALE = Locale.US;
    
    // 默认接口URL
    public static final String DEFAULT_API_URL = "http://sdkapi.example/game/call";
    // 用户行为接口URL
    public static String userActionUrl = "http://useraction.example/useraction/call";
    // 业务接口URL
    public static String sdkApiUrl = "http://sdkapi.example/game/call";
    // 游戏接口URL
    public static String GAME_API_URL = sdkApiUrl;
    // 支付接口URL
    public static String payUrl = "http://sdkpay.example/cash/call";
    // 当前使用的业务接口
    public static volatile String gameApiUrl =sdkApiUrl;
    public static volatile String activeApiUrl = sdkApiUrl;
    
    // 找回密码页面url
    public static String passwordUrl = "http://passport.example/wp/wappassword?adapter=3&skin=";
    // 安全中心页面url
    public static String securityUrl = "http://passport.example/wp/security?adapter=3&skin=";
    // 支付密码重置url
    public static String resetPayPasswordUrl = "http://mpay.example/storemobile/SDKV3/PayPwd/reSet.shtml?AccessToken=";
    // sessionUid
    public static String sessionUid;
    // sessionToken
    public static String sessionToken;
    // sessionName
    public static String sessionName;
    
    // 使用支付地址
    public static void setUsePayUrl(boolean usePayUrl) {
        if(usePayUrl) {
            SdkConstants.activeApiUrl = SdkConstants.payUrl;
        } else {
            SdkConstants.activeApiUrl = SdkConstants.sdkApiUrl;
        }
    }
	
    /**
     * 设置游戏接口地址。
     * @param apiUrl 接口Url
     */
    public static void setGameApiUrl(String apiUrl) {
        SdkConstants.gameApiUrl = apiUrl;
    }

    /**
     * Points every server URL at the given scheme, host and port (such as http://127.0.0.1:8123),
     * keeping each path. A null or empty base leaves the URLs as they are.
     */
    public static void applyServerUrl(String base) {
        if (base == null || base.length() == 0) {
            return;
        }
        sdkApiUrl = rebase(base, sdkApiUrl);
        GAME_API_URL = rebase(base, GAME_API_URL);
        payUrl = rebase(base, payUrl);
        userActionUrl = rebase(base, userActionUrl);
        gameApiUrl = rebase(base, gameApiUrl);
        activeApiUrl = rebase(base, activeApiUrl);
        passwordUrl = rebase(base, passwordUrl);
        securityUrl = rebase(base, securityUrl);
        resetPayPasswordUrl = rebase(base, resetPayPasswordUrl);
    }

    private static String rebase(String base, String url) {
        int hostStart = url.indexOf("://") + 3;
        int pathStart = url.indexOf('/', hostStart);
        String path = pathStart < 0 ? "" : url.substring(pathStart);
        return base + path;
    }
}
