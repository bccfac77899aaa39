package com.baidu.gamesdk;

/**
 * 初始化参数: the game's app id and app key, the server domain and the screen orientation.
 */
public class BDGameSDKSetting {

    public enum Domain {
        // 线上
        ONLINE,
        // 调试
        DEBUG
    }

    public enum Orientation {
        // 横屏
        LANDSCAPE,
        // 竖屏
        PORTRAIT
    }

    private int appID;

    private String appKey;

    private Domain domain;

    private Orientation orientation;

    public int getAppID() {
        return appID;
    }

    public void setAppID(int appID) {
        this.appID = appID;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public Domain getDomain() {
        return domain;
    }

    public void setDomain(Domain domain) {
        this.domain = domain;
    }

    public Orientation getOrientation() {
        return orientation;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }
}
