/*
 * Holds the WeChat order reply. WeixinVersionRequest fills it; the wallet flow passes parameter to
 * the pay SDK and uses the upgrade fields to update the plugin.
 */
package com.baidu.bdgame.sdk.pay;

/**
 * 微信支付订单数据
 * 
 */
public class WeixinOrder {

    private String cashOrderSerial;

    private String parameter;

    private String upgradeUrl;

    /**
     * Stays 0 when the reply has no UpgradeVersion.
     */
    private int upgradeVersion;

    public String getCashOrderSerial() {
        return cashOrderSerial;
    }

    public void setCashOrderSerial(String cashOrderSerial) {
        this.cashOrderSerial = cashOrderSerial;
    }

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    public String getUpgradeUrl() {
        return upgradeUrl;
    }

    public void setUpgradeUrl(String upgradeUrl) {
        this.upgradeUrl = upgradeUrl;
    }

    public int getUpgradeVersion() {
        return upgradeVersion;
    }

    public void setUpgradeVersion(int upgradeVersion) {
        this.upgradeVersion = upgradeVersion;
    }

}
