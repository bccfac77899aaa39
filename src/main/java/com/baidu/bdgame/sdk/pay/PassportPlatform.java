/*
 * A MainThreadTask base that sets up SapiAccountManager from RequestContext's PassportConfig in
 * both onPrepare and onEnd, leaving onResult and onBegin to subclasses. cancel is final and empty,
 * so subclasses cannot add cancel behavior.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;

import com.baidu.platformsdk.BDPlatformSetting;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.SapiConfiguration;
import com.baidu.sapi2.utils.enums.Domain;

public abstract class PassportPlatform extends MainThreadTask {
    public PassportPlatform(Context context) {
        super(context);
    }

    @Override
    final public void cancel() {
    }

    @Override
    protected abstract void onResult(Context context, int status, String message);

    @Override
    protected abstract void onBegin(Context context);

    @Override
    protected void onPrepare(Context context) {
        initPassport(context);
    }

    @Override
    protected void onEnd(Context context) {
        initPassport(context);
    }

    /**
     * 使用当前的Passport配置初始化百度Passport
     */
    private void initPassport(Context context) {
        PassportConfig config = RequestContext.getInstance().getPassportConfig();
        // With no config, the failure is only logged; passport setup is skipped and no error
        // reaches onResult.
        if (config == null) {
            Logger.debug("BaiduPlatformSDK", "baidu passport init failed");
            return;
        }
        Logger.debug("BaiduPlatformSDK", "baidu passport init");
        // The product line comes from the config's template, app id and key; quick user is on, and
        // debug is on only when SdkConstants.domain is DOMAIN_DEBUG.
        SapiConfiguration conf = new SapiConfiguration
                .Builder(context)
                .setProductLineInfo(config.getTemplate(),
                        config.getAppId(),
                        config.getAppKey())
                .setRuntimeEnvironment(Domain.DOMAIN_ONLINE) // 设置SDK运行环境为线上环境
                .enableQuickUser(true)
                .debug(SdkConstants.domain == BDPlatformSetting.Domain.DOMAIN_DEBUG)
                .build();
        SapiAccountManager.getInstance().init(conf);
    }
}
