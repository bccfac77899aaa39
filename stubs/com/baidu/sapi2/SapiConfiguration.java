/*
 * Stand-in for the passport sign-in library's configuration (com.baidu.sapi2.SapiConfiguration):
 * the product line (tpl, app id, app key) the platform server hands out, the environment, quick
 * user and debug switches. The stand-in keeps them and does not use them.
 */
package com.baidu.sapi2;

import android.content.Context;

import com.baidu.sapi2.utils.enums.Domain;

public class SapiConfiguration {
    public final Context context;
    public final String tpl;
    public final String appId;
    public final String appKey;
    public final Domain environment;
    public final boolean quickUser;
    public final boolean debug;

    private SapiConfiguration(Builder builder) {
        context = builder.context;
        tpl = builder.tpl;
        appId = builder.appId;
        appKey = builder.appKey;
        environment = builder.environment;
        quickUser = builder.quickUser;
        debug = builder.debug;
    }

    public static class Builder {
        private final Context context;
        private String tpl;
        private String appId;
        private String appKey;
        private Domain environment;
        private boolean quickUser;
        private boolean debug;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder setProductLineInfo(String tpl, String appId, String appKey) {
            this.tpl = tpl;
            this.appId = appId;
            this.appKey = appKey;
            return this;
        }

        public Builder setRuntimeEnvironment(Domain domain) {
            environment = domain;
            return this;
        }

        public Builder enableQuickUser(boolean enable) {
            quickUser = enable;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public SapiConfiguration build() {
            return new SapiConfiguration(this);
        }
    }
}
