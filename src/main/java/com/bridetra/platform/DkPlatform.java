/*
 * Public static entry points of the SDK, each delegating to the DKPlatformInternal singleton held
 * in mDkPlatformInternal. Most methods pass their arguments straight through; showSuspendWindow is
 * an alias of getFloatWindowData, and the two deprecated window methods do nothing.
 */
package com.bridetra.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.bridetra.platform.bean.SynLoginUserInfo;
import com.bridetra.platform.util.DkNoProguard;
import com.bridetra.platform.util.PlatformUtil;

/**
 * 容灾SDK接口，用于控制获取用户信息，初始化SDK等。
 * 
 * 
 */
public class DkPlatform implements DkNoProguard {

	/**
	 * 初始化SDK
	 * 
	 * @param settings
	 *            初始化时需要的一些SDK参数
	 * @param initCallBack
	 *            初始化完成后的回调
	 */
	public static void init(Activity activity, DkPlatformSettings settings,
			IDKSDKCallBack initCallBack) {
		mDkPlatformInternal.init(activity, settings, initCallBack);
	}

	/**
	 * Assigned when the class initializes, so it is already set when init, declared above it, is
	 * first called.
	 */
	private static DKPlatformInternal mDkPlatformInternal = DKPlatformInternal.getInstance();

	/**
	 * @param application
	 *            application对象
	 */
	public static void initApplication(Application application) {
		mDkPlatformInternal.setApplication(application);
	}

	/**
	 * 显示退出面板
	 */
	public static void showExitDialog(Context context, DkExitListener cb) {
		mDkPlatformInternal.showExitDialog(context, cb);
	}

	/**
	 * 等同于 getFloatWindowData
	 */
	@Deprecated
	public static void showSuspendWindow(IDKSDKCallBack cb) {
		getFloatWindowData(cb);
	}

	/**
	 * 获取浮动窗口数据
	 */
	public static void getFloatWindowData(IDKSDKCallBack cb) {
		mDkPlatformInternal.requestTipsInfo(cb);
	}

	@Deprecated
	public static void setSuspensionWindowVisibility(boolean show) {

	}

	public static void getAnnouncementInfo(Activity activity) {
		mDkPlatformInternal.showAnnouncement(activity);
	}

	public static void invokeActivity(Context context, Intent in,
			IDKSDKCallBack cb) {
		mDkPlatformInternal.handleIntent(context, in, cb);

	}

	/**
	 * 已废弃，不做任何操作
	 */
	@Deprecated
	public static void closeSuspenstWindow() {
	}

	public static void closeFloatWindow() {
		try {
			// Exceptions from dismissing the float window are swallowed and not reported to the
			// caller.
			mDkPlatformInternal.dismissFloatWindow();
		} catch (Exception e) {
		}
	}

	/**
	 * 暂停时的广告处理
	 */
	public static void pause(DkPageCallbackListener.AdPageListener cb) {
		// Passes the ad listener on to onPageShown; closeAdView pairs with it through
		// onPageClosed.
		mDkPlatformInternal.onPageShown(cb);
	}

	/**
	 * 关闭广告
	 */
	public static void closeAdView(DkPageCallbackListener.AdPageListener cb) {
		mDkPlatformInternal.onPageClosed(cb);
	}

	/**
	 * 当浮动窗口变化时的回调
	 */
	public static void setDKSuspendWindowCallBack(IDKSDKCallBack callback) {
		mDkPlatformInternal.setSuspendWindowCallback(callback);
	}

	/**
	 * 当session过期时的回调
	 */
	public static void setDkSessionFailedCallBack(IDKSDKCallBack callback) {
		mDkPlatformInternal.setSessionFailedCallback(callback);
	}

	public static void resetLoginState() {
		// Delegates to dismissDialog; no other login state is touched here.
		mDkPlatformInternal.dismissDialog();
	};
	
	/**
	 *@return String 容灾版本号
	 */
	public static String getVersion(){
		return mDkPlatformInternal.getSdkVersion();
	};

	
	/**
	 * 开启浮动窗口
	 */
	public static void startSuspensionView() {
		mDkPlatformInternal.refreshVisitor();
	};

	
	/**
	 * 判断应用是否在前台。
	 */
	public static boolean isAppOnForeground(android.content.Context context) {
		 return PlatformUtil.isAppOnForeground(context);
	};
	
	/**
	 * Unlike most methods here, this and getAutoLoginUserInfo call static methods of
	 * DKPlatformInternal rather than the singleton instance.
	 */
	public static SynLoginUserInfo getSyncLoginUserInfo(){
		return DKPlatformInternal.getLoginUserInfo();
	}
	
	public static SynLoginUserInfo getAutoLoginUserInfo(){
		return DKPlatformInternal.getSavedUserInfo();
	}
	
	public static void showFloatView(Context context){
		mDkPlatformInternal.showFloatWindow(context);
	}
	
	
}
