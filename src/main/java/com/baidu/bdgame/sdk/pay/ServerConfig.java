package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 服务器配置读取器。
 */
public class ServerConfig {
    /** 用户帐号找回密码 */
    public static final String KEY_GET_PASSWORD_USER_PASSPORT = "GetPassword_UserBaidu";
    /** 用户帐号找回密码 */
    public static final String KEY_GET_PASSWORD_USER_GAME_CENTER = "GetPassword_UserBridetra";
    /** 用户帐号找回密码 */
    public static final String KEY_GET_PASSWORD_USER_APP_STORE = "GetPassword_User91";
    /** 支付密码找回 */
    public static final String KEY_GET_PASSWORD_PAY_PASSPORT = "GetPassword_PayBaidu";
    /** 支付密码找回 */
    public static final String KEY_GET_PASSWORD_PAY_APP_STORE = "GetPassword_Pay91";
    /** 客服电话 */
    public static final String KEY_SERVICE_PHONE = "BaiduServicePhone";
    /** 公告间隔时间 */
    public static final String KEY_ANNOUNCE_INTERVAL = "AnnounceTimeInterval";
    /** 用户页面样式表地址 */
    public static final String KEY_USER_CSS_URL = "BaiduUserCssUrl";
    /** 是否开启任务 */
    public static final String KEY_TASK_IS_OPEN = "Task_IsOpen";
    /** 手机助手站点地址 */
    public static final String KEY_ASSISTANT_SITE_URL = "BaiduPhoneAssistant_SiteUrl";
    /** 帐号注册地址 */
    public static final String KEY_PASSPORT_REGISTER_URL = "BaiduPassportReigster_Url";
        
    private JSONObject config;
    
    public ServerConfig(JSONObject config) {
        this.config = config;
    }
    
    public JSONObject getConfig() {
        return this.config;
    }
    
    public String getValue(String key) {
        return JsonUtils.getString(config, key);
    }
    
    /**
     * 判断服务器配置是否合法，即配置中是否包含指定字段。
     * @return 是否合法(true:合法,false:不合法)及缺失的字段
     */
    public static Pair<Boolean, String> checkRequiredKeys(Context context, 
            JSONObject remoteCfgJson) {
        List<String> requiredKeys = new ArrayList<String>(6);
        requiredKeys.add(KEY_GET_PASSWORD_USER_PASSPORT);
        requiredKeys.add(KEY_GET_PASSWORD_USER_GAME_CENTER);
        requiredKeys.add(KEY_GET_PASSWORD_USER_APP_STORE);
        requiredKeys.add(KEY_GET_PASSWORD_PAY_APP_STORE);
        requiredKeys.add(KEY_ANNOUNCE_INTERVAL);
        requiredKeys.add(KEY_PASSPORT_REGISTER_URL);
        
        for (int i = 0; i < requiredKeys.size(); i++) {
            String requiredKey = requiredKeys.get(i);
            String value = JsonUtils.getString(remoteCfgJson, requiredKey);
            if (TextUtils.isEmpty(value)) {
                return new Pair<Boolean, String>(Boolean.FALSE, requiredKey);
            }
        }
        return new Pair<Boolean, String>(Boolean.TRUE, null);
    }
}
