/*
 * Holds a passport app id, app key and template. equals compares all three fields and treats null
 * and empty text as the same value.
 */
package com.baidu.bdgame.sdk.pay;

import android.text.TextUtils;

/**
 * 通行证配置信息
 */

public class PassportConfig {
    private String appId;
    private String appKey;
    private String template;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        if (!(object instanceof PassportConfig)) {
            return false;
        }
        PassportConfig origin = (PassportConfig) object;
        if (!isSameValue(this.appId, origin.appId)) {
            return false;
        }
        if (!isSameValue(this.appKey, origin.appKey)) {
            return false;
        }
        if (!isSameValue(this.template, origin.template)) {
            return false;
        }
        return true;
    }

    private static boolean isSameValue(String first, String second) {
        // For example, null and "" count as equal, "" and "x" do not, and two non-empty values are
        // compared with String.equals.
        if (TextUtils.isEmpty(first) && TextUtils.isEmpty(second)) {
            return true;
        }
        if (TextUtils.isEmpty(first) || TextUtils.isEmpty(second)) {
            return false;
        }
        return first.equals(second);
    }

    @Override
    public String toString() {
        // Renders as "baidu passport {appID:…, appKey:…, tpl:…}", and null fields print as "null".
        return new StringBuilder()
                .append("baidu passport {")
                .append("appID:" + appId)
                .append(", appKey:" + appKey)
                .append(", tpl:" + template + "}")
                .toString();
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
