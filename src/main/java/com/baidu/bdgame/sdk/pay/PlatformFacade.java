/*
 * Bridges the game's login, payment, lifecycle and event calls to the PlatformSdk2 singleton and
 * to BrideTraPlatform. Static methods fetch PlatformSdk2.getInstance() on each call, and nested
 * adapter classes turn its ResultCallback results into the caller's IResponse codes. init
 * configures that singleton and restores any synced channel session. Login runs in two stages: a
 * PlatformSdk2 login or account change comes first, and on code 0 BrideTraPlatform.login takes
 * over with the caller's callback. For a guest user, payment first binds an account and then
 * resends the same order.
 */
package com.baidu.bdgame.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.IResponse;
import com.baidu.platformsdk.BDPlatformSetting;
import com.baidu.platformsdk.BDPlatformUser;
import com.baidu.platformsdk.OrderStatus;
import com.baidu.platformsdk.PayOrderInfo;
import com.bridetra.game.DKGameSDK;
import com.bridetra.platform.bean.SynLoginUserInfo;

import java.util.Map;

import org.json.JSONObject;

public class PlatformFacade {

	/**
	 * Private constructor, so the class is only used through its static members and nested
	 * classes.
	 */
	private PlatformFacade() {
	}

	/**
	 * Builds a new BDPlatformSetting from the game settings, copying the app ID and key. A DEBUG
	 * domain maps to DOMAIN_DEBUG, and any other domain, null included, maps to DOMAIN_ONLINE. A
	 * PORTRAIT orientation becomes 1, and any other value, null included, becomes 0.
	 */
	private static BDPlatformSetting toPlatformSetting(BDGameSDKSetting setting) {
		BDPlatformSetting s = new BDPlatformSetting();
		s.setAppID(setting.getAppID());
		s.setAppKey(setting.getAppKey());

		if (BDGameSDKSetting.Domain.DEBUG.equals(setting.getDomain())) {
			s.setDomain(BDPlatformSetting.Domain.DOMAIN_DEBUG);
		} else {
			s.setDomain(BDPlatformSetting.Domain.DOMAIN_ONLINE);
		}
		if (BDGameSDKSetting.Orientation.PORTRAIT.equals(setting.getOrientation())) {
			s.setOrientation(1);
		} else {
			s.setOrientation(0);
		}
		return s;
	}

	/**
	 * Logs the version and configures PlatformSdk2 with the converted settings. Only after that
	 * does it restore the synced session, so that setChannel acts on the configured singleton.
	 */
	public static void init(Context context, BDGameSDKSetting setting) {
		Log.i("BDPlaform",
				"Version: " + PlatformSdk2.getInstance().getVersion());
		PlatformSdk2.getInstance().init(context, toPlatformSetting(setting));

		restoreSession();
	}

	public static String getVersion() {
		return PlatformSdk2.getInstance().getVersion();
	}

	/**
	 * Sets the channel user from the synced login info, if it has a token.
	 */
	private static void restoreSession() {
		SynLoginUserInfo info = BrideTraPlatform.getAutoLoginUserInfo();
		if (info != null && !TextUtils.isEmpty(info.getDktoken())) {
			PlatformSdk2.getInstance().setChannel(info.getUsername(),
					info.getDktoken());
		}
	}

	public static boolean isLoggedIn(Context context) {
		return PlatformSdk2.getInstance().isLoggedIn(context);
	}

	public static String getUserId(Context context) {
		return PlatformSdk2.getInstance().getAccountName(context);
	}

	public static String getAccessToken(Context context) {
		return PlatformSdk2.getInstance().getAccessToken(context);
	}

	public static boolean isFloatingVisible(Context context) {
		return PlatformSdk2.getInstance().isFloatingVisible(context);
	}
	
	/**
	 * Reads the current platform user and passes it to UserInfoUpdater.update exactly as
	 * getCurrentUser returns it.
	 */
	public static void checkUserInfo(Context context){
		BDPlatformUser currentUser = PlatformSdk2.getInstance().getCurrentUser(context);
		UserInfoUpdater.update(context, currentUser);
	}

	/**
	 * Connects one channel to the platform. It keeps the context and handler given at
	 * construction, hides the float window on reset, and registers itself as the token listener
	 * while it is active.
	 */
	public static class ChannelAdapter implements ChannelHost,
			TokenInvalidListener {

		private Context context;
		private ChannelHandler handler;

		public ChannelAdapter(Context context, ChannelHandler handler) {
			this.context = context;
			this.handler = handler;
		}

		@Override
		public void reset() {
			PlatformSdk2.getInstance().hideFloatWindow(context);
		}

		/**
		 * The url argument is ignored. The handler receives the caller's context and this adapter,
		 * and when there is no handler the request is dropped.
		 */
		@Override
		public void handleRequest(Context context, String url) {
			if (handler != null) {
				handler.handleRequest(context, this);
			}
		}

		@Override
		public void setActive(boolean active) {
			// Only the active adapter receives account events. The cast selects the
			// TokenInvalidListener overload of setListener when clearing the listener.
			if (active) {
				PlatformSdk2.getInstance().setListener(this);
			} else {
				PlatformSdk2.getInstance().setListener(
						(TokenInvalidListener) null);
			}
		}

		@Override
		public String getChannelName() {
			return "91";
		}

	}

	public static void setLogEnabled(Context context, boolean enable) {
		PlatformSdk2.getInstance().setDebugMode(context, enable);
	}

	public static void setOrientation(Context context, int orientation) {
		PlatformSdk2.getInstance().setOrientation(context, orientation);
	}

	/**
	 * Shows the float window first, then turns auto-rotate off for the same context.
	 */
	public static void startSdk(Context context) {
		PlatformSdk2.getInstance().showFloatWindow(context);
		PlatformSdk2.getInstance().setAutoRotate(context, false);
	}

	/**
	 * The DK resume hook runs only when SdkManager holds a non-empty session token. The platform
	 * resume hook runs only in test mode, and onPause repeats both checks.
	 */
	public static void onResume(Activity activity) {
		String sessionToken = SdkManager.getInstance().getSessionToken();
		if (!TextUtils.isEmpty(sessionToken)) {
			DKGameSDK.onResume(activity, sessionToken);
		}

		if (PlatformSdk2.getInstance().isTestMode(activity)) {
			PlatformSdk2.getInstance().onActivityResume(activity);
		}
	}

	public static void onPause(Activity activity) {
		String sessionToken = SdkManager.getInstance().getSessionToken();
		if (!TextUtils.isEmpty(sessionToken)) {
			DKGameSDK.onPause(activity, sessionToken);
		}

		if (PlatformSdk2.getInstance().isTestMode(activity)) {
			PlatformSdk2.getInstance().onActivityPause(activity);
		}
	}

	public static boolean isTestMode(Context context) {
		return PlatformSdk2.getInstance().isTestMode(context);
	}

	/**
	 * Wraps the callback in a ResponseAdapter and returns whatever PlatformSdk2 returns for the
	 * request.
	 */
	public static boolean queryBalance(Context context,
			IResponse<Integer> callback) {
		return PlatformSdk2.getInstance().queryPendingOrder(context,
				ResponseAdapter.create(callback));
	}

	/**
	 * Forwards the code, description and data unchanged to an IResponse. When the callback is
	 * null, every result is a no-op. create only builds the Integer form.
	 */
	static class ResponseAdapter<T> implements ResultCallback<T> {

		private IResponse<T> callback;

		private ResponseAdapter(IResponse<T> resp) {
			callback = resp;
		}

		public static ResultCallback<Integer> create(IResponse<Integer> resp) {
			return new ResponseAdapter<Integer>(resp);
		}

		@Override
		public void onResult(int result, String resultDesc, T data) {
			if (callback != null) {
				callback.onResponse(result, resultDesc, data);
			}
		}

	}

	/**
	 * Login modes for loginWithMode. Only MODE_CANCELABLE changes how a failed account change is
	 * reported.
	 */
	public static final int MODE_NORMAL = 1;
	public static final int MODE_CANCELABLE = 2;

	public static void loginWithMode(final Context context, int mode,
			IResponse<Void> callback) {
		PlatformSdk2.getInstance().changeAccount(
				context,
				LoginCallback2.create(context, mode,
						callback));
	}

	/**
	 * Handles the result of the account change started by loginWithMode. It keeps the context,
	 * mode and caller callback for the second login stage.
	 */
	static class LoginCallback2 implements ResultCallback<Void> {

		private IResponse<Void> callback;
		private Context context;
		private int mode;

		private LoginCallback2(Context ctx, int mode,
				IResponse<Void> actual) {
			this.callback = actual;
			this.context = ctx;
			this.mode = mode;
		}

		private void startLogin() {
			BrideTraPlatform.login(context, callback);
		}

		/**
		 * With MODE_CANCELABLE, a failure logs the user out and reports -21 with the localized
		 * user-cancel string. MODE_NORMAL or any other mode sends no response, and resultDesc is
		 * not used.
		 */
		private void onLoginFailed(String resultDesc) {
			if (mode != MODE_NORMAL) {
				if (mode == MODE_CANCELABLE) {
					PlatformFacade.logout(context);
					if (callback != null) {
						callback.onResponse(
								-21,
								ResourceUtil.getString(context,
										"bd_game_login_user_cancel"), null);
					}
				}
			}
		}
		
		@Override
		public void onResult(int code, String resultDesc, Void data) {
			// Code 0 means the account change succeeded, and the BrideTra login then gets the
			// caller's callback to finish the flow.
			if (code == 0) {
				startLogin();
			} else {
				onLoginFailed(resultDesc);
			}
		}
		
		public static LoginCallback2 create(Context ctx, int mode,
				IResponse<Void> callback) {
			return new LoginCallback2(ctx, mode, callback);
		}

	}

	public static void logout(Context context) {
		PlatformSdk2.getInstance().logout(context);
	}

	/**
	 * Logs the user out of the platform and closes the DK float window.
	 */
	public static void exit(Context context) {
		logout(context);
		BrideTraPlatform.closeFloatWindow();
	}

	/**
	 * Whether a login has to wait for the DK session (the DK side is open, sdk_bridetra in the
	 * handshake reply).
	 */
	public static boolean isLoginRequired(Context context) {
		return PlatformSdk2.getInstance().isPlatformAvailable(context);
	}

	public static void logout(Context context, ResultCallback<Void> listener) {
		PlatformSdk2.getInstance().refreshToken(context, listener);
	}

	/**
	 * Checks the SDK version before any login. On a mismatch, the callback gets -21 with a
	 * localized message built from the current version, and no platform login starts.
	 */
	public static void login(final Context context, IResponse<Void> callback) {
		if (!isSdkVersionValid(context)) {
			String message =  ResourceUtil.getString(context, "bd_game_sdkversion_invalid_desc", PlatformSdk2.getInstance().getVersion());
			Log.e("login", message);
			callback.onResponse(-21, message, null);
			return;
		}
		PlatformSdk2.getInstance().login(context, AutoLoginCallback.create(context, callback));
	}
	
	/**
	 * The version is valid only when the manifest meta-data BDGameVersion equals PlatformSdk2's
	 * version string. A missing bundle or key, or a different string, shows a long Toast and
	 * returns false. A NameNotFoundException returns false without a Toast.
	 */
	private static boolean isSdkVersionValid(Context context) {
		try {
		ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = info.metaData;
			String version = bundle == null ? null : bundle.getString("BDGameVersion");
			if (!TextUtils.isEmpty(version) && version.equals(PlatformSdk2.getInstance().getVersion())) {
				return true;
			}
			Toast.makeText(context, ResourceUtil.getString(context, "bd_game_sdkversion_invalid"), Toast.LENGTH_LONG).show();
			return false;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	static class AutoLoginCallback implements ResultCallback<Void> {
		
		private IResponse<Void> callback;
		private Context context;
		
		private AutoLoginCallback(Context ctx, IResponse<Void> actual) {
			this.callback = actual;
			this.context = ctx;
		}
		
		public static AutoLoginCallback create(Context ctx,
				IResponse<Void> callback) {
			return new AutoLoginCallback(ctx, callback);
		}
		
		private void startLogin() {
			BrideTraPlatform.login(context, callback);
		}

		private void onError(String resultDesc) {
			if (callback != null) {
				callback.onResponse(-20, resultDesc, null);
			}
		}

		private void onCancel(String resultDesc) {
			if (callback != null) {
				callback.onResponse(-21, resultDesc, null);
			}
		}

		/**
		 * Maps the platform login result. Code 0 continues into BrideTraPlatform.login, -1002
		 * reports -20 and -1001 reports -21, each with resultDesc. Any other code sends no
		 * response.
		 */
		@Override
		public void onResult(int code, String resultDesc, Void data) {
			if (code == 0) {
				startLogin();
			} else {
				if (code == -1002) {
					onError(resultDesc);
				} else if (code == -1001) {
					onCancel(resultDesc);
				}
			}
		}

	}

	/**
	 * For a guest user, the order goes to bindAccount and the method returns true at once, leaving
	 * the payment to GuestLoginPayCallback. For any other user, null included, the method returns
	 * the result of PlatformSdk2.pay.
	 */
	public static boolean pay(Context context, PayOrderInfo info, String orderId,
			IResponse<PayOrderInfo> callback) {
		
		BDPlatformUser user = PlatformSdk2.getInstance().getCurrentUser(context);
		if (user != null && user.isGuest()) {
			PlatformSdk2.getInstance().bindAccount(
					context,
					new GuestLoginPayCallback(context, info, orderId,
							callback));
			return true;
		}
		
		return PlatformSdk2.getInstance().pay(context, info, orderId,
				PayCallback.create(callback));
	}

	public static void onEvent(Context context, String event,
			Map<String, String> eventMap) {
		if (TextUtils.isEmpty(event) || eventMap.isEmpty()
				|| eventMap.size() == 0) {
			// The exception is created only so that the log entry carries a stack trace of the
			// call.
			try {
				throw new Exception();
			} catch (Exception e) {
				Log.e("bdp_ontag", "Exception: eventId or map is empty", e);
			}
		} else {
			try {
				// Any exception from building the JSON or logging the event is caught and logged
				// here rather than thrown.
				JSONObject eventJson = new JSONObject(eventMap);
				PlatformSdk2.getInstance().logEvent(context, event,
						eventJson);
			} catch (Exception e) {
				Log.e("bdp_ontag", "Exception: eventId or map is error", e);
			}
		}
	}

	static class OrderStatusCallback implements ResultCallback<OrderStatus> {

		private IResponse<OrderStatus> callback;

		private OrderStatusCallback(IResponse<OrderStatus> callback) {
			this.callback = callback;
		}

		/**
		 * Both switch arms pass the status through unchanged, so the caller sees the platform's
		 * own codes.
		 */
		@Override
		public void onResult(int status, String resultDesc, OrderStatus data) {
			if (callback != null) {
				switch (status) {

				case 0:
					callback.onResponse(0, resultDesc, data);
					break;
				default:
					callback.onResponse(status, resultDesc, data);
				}
			}

		}

		public static OrderStatusCallback create(
				IResponse<OrderStatus> callback) {
			return new OrderStatusCallback(callback);
		}

	}

	/**
	 * Wraps the callback so that order status codes pass through unchanged, and returns
	 * PlatformSdk2's own result for the query.
	 */
	public static boolean queryOrderStatus(Context context, String orderId,
			IResponse<OrderStatus> callback) {
		return PlatformSdk2.getInstance().queryOrderStatus(
				context,
				orderId,
				OrderStatusCallback.create(callback));

	}

	static class PayCallback implements ResultCallback<PayOrderInfo> {

		private IResponse<PayOrderInfo> callback;

		private PayCallback(IResponse<PayOrderInfo> callback) {
			this.callback = callback;
		}

		/**
		 * Maps the payment status to game codes: 0 stays 0, -3001 becomes -30, -3002 becomes -31,
		 * and any other value, such as -3003, becomes -32. resultDesc and data pass through
		 * unchanged.
		 */
		@Override
		public void onResult(int status, String resultDesc, PayOrderInfo data) {
			if (callback != null) {
				switch (status) {
				case 0:
					callback.onResponse(0, resultDesc, data);
					break;
				case -3001:
					callback.onResponse(-30, resultDesc, data);
					break;
				case -3002:
					callback.onResponse(-31, resultDesc, data);
					break;
				default:
					callback.onResponse(-32, resultDesc, data);
				}
			}

		}

		public static PayCallback create(IResponse<PayOrderInfo> callback) {
			return new PayCallback(callback);
		}

	}
	/**
	 * Keeps the context, order, orderId and caller callback from pay, so the payment can be resent
	 * once bindAccount reports back.
	 */
	static class GuestLoginPayCallback implements ResultCallback<Void> {

		private Context context;
		private PayOrderInfo payOrderInfo;
		private IResponse<PayOrderInfo> callback;
		private String orderId;

		GuestLoginPayCallback(Context ctx, PayOrderInfo payOrder,
				String oId, IResponse<PayOrderInfo> callback) {
			context = ctx;
			this.payOrderInfo = payOrder;
			this.orderId = oId;
			this.callback = callback;
		}

		@Override
		public void onResult(int code, String resultDesc, Void v) {
			// On a successful bind the BrideTra auto login runs before the payment is resent with the
			// same order and orderId.
			if (code == 0) {
				BrideTraPlatform.autoLogin(context);

				PlatformSdk2.getInstance().pay(context, payOrderInfo, orderId,
						PayCallback.create(callback));
			} else {
				// A failed bind is reported as -30, the same code PayCallback uses for -3001,
				// together with the held order info.
				if (callback != null) {
					callback.onResponse(-30, resultDesc, payOrderInfo);
				}
			}
		}
	}

}
