package com.baidu.bdgame.sdk.pay;

/**
 * SDK功能开关。
 */
public final class SdkSettings {
    static class Holder {
        final static SdkSettings INSTANCE = new SdkSettings();
    }
    
    private SdkSettings() {
    }
    
    /**
     * 获取功能开关实例。
     */
    public static SdkSettings getInstance() {
        return Holder.INSTANCE;
    }
    
    private boolean autoLogin = true;
    private boolean showFloatWindow = false;
    private boolean enableStat = true;
    private boolean enableUpdate = true;
    private boolean enableDebugLog = false;
    private boolean enablePayment = false;
    private boolean enableFeedback = true;
    
    public boolean getAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public boolean getShowFloatWindow() {
        return showFloatWindow;
    }

    public void setShowFloatWindow(boolean showFloatWindow) {
        this.showFloatWindow = showFloatWindow;
    }

    public boolean getEnableStat() {
        return enableStat;
    }

    public void setEnableStat(boolean enableStat) {
        this.enableStat = enableStat;
    }

    public boolean getEnableUpdate() {
        return enableUpdate;
    }

    public void setEnableUpdate(boolean enableUpdate) {
        this.enableUpdate = enableUpdate;
    }
    
    public boolean getEnableDebugLog() {
        return enableDebugLog;
    }

    public void setEnableDebugLog(boolean enableDebugLog) {
        this.enableDebugLog = enableDebugLog;
    }
    
    /**
     * 获取是否开启充值功能的开关。
     */
    public boolean getEnablePayment() {
        return enablePayment;
    }
    
    /**
     * 设置是否开启充值功能开关。
     */
    public void setEnablePayment(boolean enablePayment) {
        this.enablePayment = enablePayment;
    }
    
    /**
     * 获取是否开启反馈功能的开关。
     */
    public boolean getEnableFeedback() {
        return enableFeedback;
    }
    
    /**
     * 设置是否开启反馈功能功能开关。
     */
    public void setEnableFeedback(boolean enableFeedback) {
        this.enableFeedback = enableFeedback;
    }
}
