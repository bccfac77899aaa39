/*
 * Wraps the BaiduPlatformSdk singleton behind its own lazily created singleton and forwards each
 * call with its context and callback. It also defines the result codes and broadcast actions that
 * callers compare against. Login, account change and pay are throttled: each keeps a static
 * timestamp from SystemClock.elapsedRealtime and drops a call made within 1000 ms of its last
 * accepted one. A dropped call never reaches the platform, so its callback is not invoked; pay
 * reports the drop by returning false instead.
 */
package com.baidu.bdgame.sdk.pay;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.SystemClock;

import com.baidu.platformsdk.BDPlatformSetting;
import com.baidu.platformsdk.BDPlatformUser;
import com.baidu.platformsdk.OrderStatus;
import com.baidu.platformsdk.PayOrderInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PlatformSDK的封装类
 */
public final class PlatformSdk2 {

	private PlatformSdk2() {}
	
	/**
	 * Holder idiom: INSTANCE is built when this class is first initialized, which happens on the
	 * first getInstance call. Class initialization makes that creation happen once, even across
	 * threads.
	 */
	static class InstanceHolder {
		
		static final PlatformSdk2 INSTANCE = new PlatformSdk2();
		
		private InstanceHolder() {}
	}
	
	/**
	 * Every call returns the same instance.
	 */
	public static PlatformSdk2 getInstance() {
		return InstanceHolder.INSTANCE;
	}
	
	// 应用注册的广播的Action
	public static final String ACTION_LOGIN = 
			"com.baidu.platformsdk.intent.login";
	
	// 接口回调的结果码的关键字
	public static final String KEY_RESULT_CODE = "result_code";
	
	// 接口回调的描述信息的关键字
	public static final String KEY_RESULT_DESC = "result_desc";
	
	// 接口回调的结果码最小值
	public static final int CODE_MIN_VALUE = 0x80000000;
	
	// 成功
	public static final int CODE_SUCCESS = 0;
	
	// 失败
	public static final int CODE_FAILED = -1; 
	
	// 取消
	public static final int CODE_CANCELLED = -2; 
	
	/**
	 * Shares the value 0 with CODE_SUCCESS, so a comparison cannot tell them apart.
	 */
	public static final int CODE_NONE = 0; // 无
	
	// 充值上限
	public static final int CODE_PAY_LIMIT = 95;
	
	// 用户未登陆
	public static final int CODE_NOT_LOGGED_IN = -1001;
	
	// 网络异常
	public static final int CODE_NETWORK_ERROR = -1002;
	
	// 参数错误
	public static final int CODE_PARAM_ERROR = -1003;
	
	public String getVersion() {
		return BaiduPlatformSdk.getInstance().getVersion();
	}
	
	public void init(Context context, BDPlatformSetting setting) {
		BaiduPlatformSdk.getInstance().init(context, setting);
	}
	
	public boolean isReady(Context context) {
		return BaiduPlatformSdk.getInstance().isReady(context);
	}

	/**
	 * Time of the last accepted login, in milliseconds since boot. It is static, so the one-second
	 * window spans all callers.
	 */
	private static long lastLoginTime;

	public void login(Context context, final ResultCallback4<Void> callback) {
		// 1秒内的重复调用直接忽略
		long elapse = SystemClock.elapsedRealtime();
		// Example: if a login is accepted at 5000 ms, a call at 5600 ms gives 600 < 1000 and
		// returns without updating the timestamp. A call at 6001 ms is then accepted.
		if (elapse - lastLoginTime < 1000) {
			Logger.verbose("BaiduPlatformSDK", "login too often");
			return;
		} else {
			lastLoginTime = elapse;
		}
		BaiduPlatformSdk.getInstance().startConcert(context, callback);
	}
	
	/**
	 * Sends {"event": eventName, "properties": data}. putOpt leaves out a null value, and if
	 * building the object throws, nothing is reported.
	 */
	public void logEvent(Context context, String eventName, JSONObject data) {
		JSONObject params = new JSONObject();
        try {
			params.putOpt("event", eventName);
			params.putOpt("properties", data);
	        BaiduPlatformSdk.getInstance().reportEvent(context, params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public boolean queryPendingOrder(Context context, final ResultCallback4<Integer> listener) {
		return BaiduPlatformSdk.getInstance().queryUserId(context, listener);
	}

	/**
	 * Last accepted changeAccount time. It is kept apart from lastLoginTime, so a recent login
	 * does not block an account change.
	 */
	private static long lastChangeTime;

	/**
	 * Payment codes use the -3000 range; the other groups here use the -1000, -2000 and -4000
	 * ranges.
	 */
	public static final int CODE_CHANGE_OK = 0;

	public static final int CODE_PAY_FAILED = -3001;

	public static final int CODE_PAY_CANCELLED = -3002;

	public static final int CODE_PAY_UNKNOWN = -3003;

    public void changeAccount(Context context, final ResultCallback4<Void> listener) {
		long elapse = SystemClock.elapsedRealtime();
		// Same one-second throttle as login, on its own timestamp; a dropped call does not invoke
		// the listener.
		if (elapse - lastChangeTime < 1000) {
			Logger.verbose("BaiduPlatformSDK", "changeAccount too often");
			return;
		} else {
			lastChangeTime = elapse;
		}
    	BaiduPlatformSdk.getInstance().startConcertMode(context, listener);
    }

	public boolean logout(Context context) {
		return BaiduPlatformSdk.getInstance().isSupported(context);
	}

	public boolean isLoggedIn(Context context) {
		return BaiduPlatformSdk.getInstance().isLoggedIn(context);
	}

	public String getAccountName(Context context) {
		return BaiduPlatformSdk.getInstance().getUsername(context);
	}

	public String getAccessToken(Context context) {
		return BaiduPlatformSdk.getInstance().getSessionId(context);
	}

	public boolean isAccountBound(Context context) {
		return BaiduPlatformSdk.getInstance().isSupported(context);
	}
	
	/**
	 * Last accepted pay time; its window is separate from those of login and account change.
	 */
	private static long lastPayTime;

	public static final String ACTION_GUEST_TO_FULL = "com.baidu.platformsdk.intent.guest2fullmember";
	
	public static final String ACTION_CONVERT_TO_BAIDU = "com.baidu.platformsdk.intent.convert2baiduaccount";
	
	public static final int CODE_GUEST_OK = 0;
	
	/**
	 * Shares -2001 with CODE_CONVERT_ERROR, so the code alone does not say which flow failed.
	 */
	public static final int CODE_GUEST_ERROR = -2001; // 转为百度帐号错误
	
	public static final int CODE_CONVERT_OK = 0;
	
	public static final int CODE_CONVERT_ERROR = -2001; // 转为百度帐号错误
	
	public static final int CODE_BIND_OK = 0;
	
	public static final int CODE_BIND_ERROR = -4001; // 绑定失败
	
	
	/**
	 * Returns false without contacting the platform when throttled; otherwise returns the
	 * platform's own result.
	 */
	public boolean pay(Context context, PayOrderInfo payOrderInfo, String reserved, ResultCallback4<PayOrderInfo> resultListener) {
		long elapse = SystemClock.elapsedRealtime();
		if (elapse - lastPayTime < 1000) {
			Logger.verbose("BaiduPlatformSDK", "pay too often");
			return false;
		} else {
			lastPayTime = elapse;
		}
		return BaiduPlatformSdk.getInstance().pay(context, payOrderInfo, reserved, resultListener);
	}

	/**
	 * Looks up the order by cpOrderSerial and returns the platform's boolean; the status arrives
	 * through listener.
	 */
	public boolean queryOrderStatus(Context context, String cpOrderSerial,
			ResultCallback4<OrderStatus> listener) {
		return BaiduPlatformSdk.getInstance().queryOrderStatus(context, cpOrderSerial, listener);
	}

	public String getUserId(Context context) {
		return BaiduPlatformSdk.getInstance().getDeviceId(context);
	}

	public BDPlatformUser getCurrentUser(Context context) {
		return BaiduPlatformSdk.getInstance().getCurrentUser(context);
	}

	public boolean bindAccount(Context context, final ResultCallback4<Void> listener) {
		return BaiduPlatformSdk.getInstance().startVisitorBind(context, listener);
	}

	public boolean convertGuestAccount(Context context, final ResultCallback4<Void> listener) {
		return BaiduPlatformSdk.getInstance().startAccountBind(context, listener);
	}

	public boolean isGuest(Context context) {
		return BaiduPlatformSdk.getInstance().startModifyPassword(context);
	}

	public boolean showModifyPassword(Context context) {
		return BaiduPlatformSdk.getInstance().startModifyPassword(context);
	}

	public boolean isPhoneAccount(Context context) {
		return BaiduPlatformSdk.getInstance().needsVerification(context);
	}

	public boolean requestPhoneVerify(Context context, final ResultCallback4<Void> listener) {
		return BaiduPlatformSdk.getInstance().startPhoneBind(context, listener);
	}

	public boolean bindPhoneNumber(Context context, final ResultCallback4<Void> listener) {
		return BaiduPlatformSdk.getInstance().startPhoneUnbind(context, listener);
	}

	public boolean isBindPhone(Context context) {
		return BaiduPlatformSdk.getInstance().startSecurityCheck(context);
	}

	public boolean isRealName(Context context) {
		return BaiduPlatformSdk.getInstance().startSecurityVerify(context);
	}

	/**
	 * Not throttled; the balance arrives as a Double through listener.
	 */
	public boolean queryBalance(Context context, final ResultCallback4<Double> listener) {
		return BaiduPlatformSdk.getInstance().queryBalance(context, listener);
	}

	public boolean isFloatingVisible(Context context) {
		return BaiduPlatformSdk.getInstance().startBeanDetail(context);
	}

	public boolean isAutoLogin(Context context) {
		return BaiduPlatformSdk.getInstance().startOrderDetail(context);
	}

	public void showFloatWindow(Context context) {
		BaiduPlatformSdk.getInstance().logout(context);
	}

	public void hideFloatWindow(Context context) {
		BaiduPlatformSdk.getInstance().clearSession(context);
	}

	/**
	 * Hands the listener to the platform's account listener; this class keeps no reference to it.
	 */
	public void setListener(final TokenInvalidListener onTokenInvalideListener) {
		BaiduPlatformSdk.getInstance().setAccountListener(onTokenInvalideListener);
	}

	public void refreshToken(Context context, final ResultCallback4<Void> listener) {
		BaiduPlatformSdk.getInstance().checkBindStatus(context, listener);
	}

	public void setDebugMode(Context context, boolean enable) {
		BaiduPlatformSdk.getInstance().setLoginEnabled(context, enable);
	}

	/**
	 * Passes libDir and chnId through unchanged; no Context is needed.
	 */
	public void setChannel(String libDir, String chnId) {
		BaiduPlatformSdk.getInstance().setChannelInfo(libDir, chnId);
	}

    public void setOrientation(Context context, int orientation) {
        BaiduPlatformSdk.getInstance().startWebPage(context, orientation);
    }
    
	public boolean isPlatformAvailable(Context context) {
		return BaiduPlatformSdk.getInstance().isOverlayEnabled(context);
	}
	
	public void attachApplication(Application application) {
		BaiduPlatformSdk.getInstance().initWallet2(application);
	}
	
	public boolean isTestMode(Context context) {
		return BaiduPlatformSdk.getInstance().isRecordingSupported(context);
	}

	public boolean isLandscape(Context context) {
		return BaiduPlatformSdk.getInstance().areRecordingControlsEnabled(context);
	}
	
	public void setAutoRotate(Context context, boolean enabled) {
		BaiduPlatformSdk.getInstance().setRecordingControlsEnabled(context, enabled);
	}
	
	/**
	 * Forwards the activity's resume event to the platform, as onActivityPause does for pause.
	 */
	public void onActivityResume(Activity activity) {
		BaiduPlatformSdk.getInstance().onActivityResumed(activity);
	}
	
	public void onActivityPause(Activity activity) {
		BaiduPlatformSdk.getInstance().onActivityPaused(activity);
	}
}
