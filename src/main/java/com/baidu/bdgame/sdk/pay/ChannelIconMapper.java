/*
 * Maps payment channel ids to icon drawable names, and channel priorities to badge drawable ids,
 * as static lookups with no instance state.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ChannelIconMapper {
	/**
	 * Filled once in the static block and only read afterwards; keys must match channel ids
	 * exactly, including case.
	 */
	private static Map<String, String> CHANNEL_ICONS = new HashMap<String, String>();
	
	static {
		CHANNEL_ICONS.put("AliPay", "bdp_paycenter_img_zhifubao");
		CHANNEL_ICONS.put("RechargeCardPay", "bdp_paycenter_img_chongzhika");
		CHANNEL_ICONS.put("QuickPay", "bdp_paycenter_img_credit");
		CHANNEL_ICONS.put("BankCardPay", "bdp_paycenter_img_yinhangka");
		CHANNEL_ICONS.put("Mo9Pay", "bdp_paycenter_img_mo9");
		CHANNEL_ICONS.put("TencentPay", "bdp_paycenter_img_caifutong");
		CHANNEL_ICONS.put("GameCardPay", "bdp_paycenter_img_youxika");
		CHANNEL_ICONS.put("KubiPay", "bdp_paycenter_img_kubi");
		CHANNEL_ICONS.put("Bean91Pay", "bdp_paycenter_img_91bi");
		CHANNEL_ICONS.put("BaiduPay", "bdp_paycenter_img_baifubao");
		CHANNEL_ICONS.put("FreeBaiduBean", "bdp_paycenter_img_freebaidubean");
		CHANNEL_ICONS.put("QQWalletPay", "bdp_paycenter_img_qwallet");
		CHANNEL_ICONS.put("WeixinWallet", "bdp_paycenter_img_weixin");
		CHANNEL_ICONS.put("YiBaoCashCardPay", "bdp_paycenter_img_cashcard");
	}
	
	/**
	 * Returns the drawable name, not an id; an unknown id gives null.
	 */
	public static String getChannelIcon(String id) {
		return CHANNEL_ICONS.get(id);
	}
	
	/**
	 * Priorities 1, 2, 3 and 99 select a badge drawable; any other priority returns 0, which
	 * Android treats as no resource.
	 */
	public static int getMarkIcon(Context context, PayChannel channel) {
		switch (channel.getPriority()) {
		case 1:
			return ResourceUtils.getDrawableId(context, "bdp_bg_pay_icon_mark_discount");
		case 2:
			return ResourceUtils.getDrawableId(context, "bdp_bg_pay_icon_mark_rebate");
		case 3:
			return ResourceUtils.getDrawableId(context, "bdp_bg_pay_icon_mark_recommend");
		case 99:
			return ResourceUtils.getDrawableId(context, "bdp_bg_pay_icon_mark_minus");
		}
		return 0;
	}

}
