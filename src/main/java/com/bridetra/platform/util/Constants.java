package com.bridetra.platform.util;

import com.bridetra.platform.bean.BackAdInfo;

import java.util.List;

public class Constants {

	public static final boolean DEBUG = false;

	// 下载游戏时使用SDK自带的下载管理器，否则在浏览器中打开下载地址
	public static boolean isDownloadNative = true;

	public static boolean isShowOmlet = false;

	// 1：横屏游戏的页面使用横屏布局
	public static int screen_landscape_flag = 1;

	// 悬浮窗会话及提示信息
	public static String TIPS_INFO_URL = "http://dk.example/dk/tipsinfo";
	// 公告
	public static String DK_GET_ANNOUNCEMENT = "http://dk.example/dk/announcement";
	// 统计
	public static String DK_MOBILE_STATISTIC_URL = "http://dk.example/dk/statistic";
	// 启动页logo
	public static String DK_GET_LOGO_URL = "http://dk.example/dk/logo";
	// 暂停页广告
	public static String DK_GET_AD_URL = "http://dk.example/dk/ad";
	// 退出页广告
	public static String DK_GET_BACK_AD_URL = "http://dk.example/dk/backad";

	public static final String BAIDU_PUSH_API_KEY = "YOUR_PUSH_API_KEY";

	// 退出页广告类型、游戏列表及热门游戏地址，由退出页广告请求填写
	public static int exitAdType = 0;
	public static List<BackAdInfo> backAdList;
	public static String hotGameUrl;

	/**
	 * Points every DK URL above at another server: scheme, host and port are replaced by baseUrl
	 * (such as http://127.0.0.1:8123) and each path is kept. A null baseUrl leaves them as they
	 * are.
	 */
	public static void applyServerUrl(String baseUrl) {
		if (baseUrl == null) {
			return;
		}
		TIPS_INFO_URL = baseUrl + pathOf(TIPS_INFO_URL);
		DK_GET_ANNOUNCEMENT = baseUrl + pathOf(DK_GET_ANNOUNCEMENT);
		DK_MOBILE_STATISTIC_URL = baseUrl + pathOf(DK_MOBILE_STATISTIC_URL);
		DK_GET_LOGO_URL = baseUrl + pathOf(DK_GET_LOGO_URL);
		DK_GET_AD_URL = baseUrl + pathOf(DK_GET_AD_URL);
		DK_GET_BACK_AD_URL = baseUrl + pathOf(DK_GET_BACK_AD_URL);
	}

	// The part after scheme, host and port, from the first '/' behind "//".
	private static String pathOf(String url) {
		return url.substring(url.indexOf('/', url.indexOf("//") + 2));
	}
}
