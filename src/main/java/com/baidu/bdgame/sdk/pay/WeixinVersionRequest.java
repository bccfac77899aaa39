/*
 * Requests a WeChat order for command 386. The request JSON carries three version strings given to
 * create. The reply is read into a WeixinOrder whatever its status or content.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求微信支付订单，附带微信相关版本号
 *
 */
public class WeixinVersionRequest extends PaymentBaseRequest<WeixinOrder> {

    /**
     * Set only by create and written into the request JSON.
     */
    private String weixinPluginSdkVersion;
    private String weixinPluginVersion;
    private String weixinVersion;	

	private WeixinVersionRequest(Context context, PayProduct<?> channel, PayOrder3 payInfo) {
		super(context, channel, payInfo);
	}
	
	/**
	 * The constructor is private, so create is the only way to set the command id, pay mode,
	 * success tip and version strings.
	 */
	public static WeixinVersionRequest create(Context context, PayProduct<?> channel, PayOrder3 payInfo,String weixinPluginSdkVersion,String weixinPluginVersion, String weixinVersion) {
		WeixinVersionRequest r = new WeixinVersionRequest(context, channel, payInfo);
		r.setCommandId((short) 386);
		r.setPayMode(4);
		r.setSuccessTip(0);
        r.weixinPluginSdkVersion = weixinPluginSdkVersion;
        r.weixinPluginVersion = weixinPluginVersion;
        r.weixinVersion = weixinVersion;
		return r;
	}
	
	@Override
    protected JSONObject buildRequestJson(RequestContext rCtx) throws JSONException {
        // The three keys are added on top of the base request body; org.json drops a key whose
        // value is null.
        JSONObject json = super.buildRequestJson(rCtx);
        // 插件SDK版本号
        json.put("WeiXinPlugInSDKVersion", weixinPluginSdkVersion);
        // 插件App版本号
        json.put("WeiXinPlugInVersion", weixinPluginVersion);
        // 微信版本号
        json.put("WeiXinVersion", weixinVersion);
        
        return json;
    }
	
	@Override
    protected boolean parseResponse(RequestContext rCtx, int status, Pair<String, WeixinOrder> result,
            JSONObject rootData) {
        // No status or field checks are made. Missing values are stored as JsonUtils returns them,
        // and the method always returns true.
        String cashOrderSerial = JsonUtils.getString(rootData, "CashOrderSerial");
        String parameter = JsonUtils.getString(rootData, "Parameter");
        String upgradeUrl = JsonUtils.getString(rootData, "UpgradeUrl");
        Number upgradeVersion = JsonUtils.getNumber(rootData, "UpgradeVersion");

        WeixinOrder order = new WeixinOrder();
        order.setCashOrderSerial(cashOrderSerial);
        order.setParameter(parameter);
        order.setUpgradeUrl(upgradeUrl);
        // upgradeVersion is set only when the reply has a number, otherwise it keeps its default
        // of 0.
        if (upgradeVersion != null) {
            order.setUpgradeVersion(upgradeVersion.intValue());
        }

        result.second = order;
        return true;
    }
}
