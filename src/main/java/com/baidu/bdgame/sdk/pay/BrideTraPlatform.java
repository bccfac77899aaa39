/*
 * Connects this SDK's init, login, logout and float-window calls to DkPlatform, turning
 * DkPlatform's JSON callbacks into IResponse codes. init builds DkPlatformSettings and hands over
 * an InitCallback. That callback's success path stores the setting through PlatformFacade and
 * starts SdkManager's monitor. login and autoLogin both go through fetchFloatWindowData. When
 * PlatformFacade says login is required, the float-window result is wrapped in LoginResponse, so a
 * shown window counts as a successful login; otherwise the user info is checked at once. Session
 * expiry reaches the host through SessionFailedCallback, which is registered with DkPlatform only
 * while it is active.
 */
package com.baidu.bdgame.sdk.pay;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.IResponse;
import com.bridetra.platform.DkExitListener;
import com.bridetra.platform.DkPlatform;
import com.bridetra.platform.DkPlatformSettings;
import com.bridetra.platform.IDKSDKCallBack;
import com.bridetra.platform.bean.SynLoginUserInfo;

import org.json.JSONObject;

public class BrideTraPlatform {
	/**
	 * The class holds only static entry points and nested callbacks, so it is never instantiated.
	 */
	private BrideTraPlatform() {
		
	}

	/**
	 * Values from BridetraConfig win only when both its appId and appKey are non-empty; if either is
	 * empty, both come from the passed setting, so a half-filled config is ignored.
	 */
	private static DkPlatformSettings buildSettings(BDGameSDKSetting setting) {
		DkPlatformSettings settings = new DkPlatformSettings();
		// The game category is set to online for every build, whatever the passed setting says.
		settings.setGameCategory(DkPlatformSettings.GameCategory.ONLINE_Game);
		if (!TextUtils.isEmpty(BridetraConfig.appId)
				&& !TextUtils.isEmpty(BridetraConfig.appKey)) {
			settings.setAppid(BridetraConfig.appId);
			settings.setAppkey(BridetraConfig.appKey);
		} else {
			settings.setAppid(String.valueOf(setting.getAppID()));
			settings.setAppkey(setting.getAppKey());
		}
        BDGameSDKSetting.Orientation orientation = setting.getOrientation();
        // Only PORTRAIT maps to portrait; every other orientation value falls to the landscape
        // default.
        switch (orientation){
            case PORTRAIT:
                settings.setOrient(DkPlatformSettings.SCREEN_ORIENTATION_PORTRAIT);
                break;

            default:
                settings.setOrient(DkPlatformSettings.SCREEN_ORIENTATION_LANDSCAPE);
                break;
        }
		return settings;
	}
	
	/**
	 * One instance is created per init call; DkPlatform reports the result to it later through
	 * onResponse.
	 */
	static class InitCallback extends IDKSDKCallBack {
		public static InitCallback create(Context context, BDGameSDKSetting setting, IResponse<Void> response) {
			return new InitCallback(context, setting, response);
		}
		/*******************************
		 * 函数功能：解析json字符串，init_state字段为1表示初始化成功，其余按失败处理
		 ******************************/
		@Override
		public void onResponse(String json) {
			int stateCode = 0;
			try {
				JSONObject dkResponse = new JSONObject(json);
				stateCode = dkResponse.getInt("init_state");
			} catch (Exception e) {
				// Unparsable JSON or a missing init_state counts as failure, with code -10, just
				// like any state other than 1.
				onInitFail();
				return;
			}
			switch (stateCode) {
			case 1:
				// The setting is stored before success is reported, so PlatformFacade already has
				// it when the caller sees code 0.
				saveSetting();
				onInitSuccess();
				break;
			default:
				onInitFail();
				break;
			}
		}
		
		private Context context;
		private BDGameSDKSetting setting;
		private IResponse<Void> response;
		private InitCallback(Context context, BDGameSDKSetting setting, IResponse<Void> response) {
			this.setting = setting;
			this.response = response;
			// The application context is kept so the pending callback does not hold on to the
			// Activity passed to init.
			this.context = context.getApplicationContext();
		}
		
		private void onInitSuccess() {
			// The monitor starts before the caller hears of success. The response is optional, and
			// a null one only skips notification.
			SdkManager.getInstance().startMonitor();
			if (response != null) {
				response.onResponse(0,
						ResourceUtil.getString(context, "bd_game_init_success"),
						null);
			}
		}
		
		private void onInitFail() {
			if (response != null) {
				response.onResponse(-10,
						ResourceUtil.getString(context, "bd_game_init_fail"),
						null);
			}
		}

		private void saveSetting() {
			PlatformFacade.init(context, setting);
		}
	}
	
	public static void initApplication(Application app) {
		DkPlatform.initApplication(app);
	}
    /**
     * Returns at once; the outcome arrives later on InitCallback as code 0 or -10.
     */
    public static void init(Activity activity, BDGameSDKSetting setting, IResponse<Void> response) {
    	Log.i("DKPlatform", "Version: " + DkPlatform.getVersion());
        DkPlatformSettings settings = buildSettings(setting);
        InitCallback callback = InitCallback.create(activity, setting, response);
        DkPlatform.init(activity, settings, callback);
    }
    
    
    /**
     * Listens to float-window state and starts a login (mode 1) when DkPlatform reports state
     * 2005.
     */
    static class LoginStateCallback extends IDKSDKCallBack {
    	private Context context;
    	private IResponse<Void> response;
    	private LoginStateCallback(Context context, IResponse<Void> response) {
    		this.context = context;
    		this.response = response;
    	}
    	public static LoginStateCallback create(Context context, IResponse<Void> response) {
    		return new LoginStateCallback(context, response);
    	}
    	/**
    	 * 浮动窗口状态回调，
    	 * state_code为2005时执行登录
    	 */
        @Override
        public void onResponse(String json) {
        	int stateCode = 0;
        	try {
        		// This local JSONObject is scoped to the try block, so the response passed to
        		// loginWithMode below is the IResponse field.
        		JSONObject response = new JSONObject(json);
                stateCode = response.getInt("state_code");
        	} catch (Exception e) {
        		// Unreadable state JSON is printed and dropped, and no callback is invoked.
        		e.printStackTrace();
        		return;
        	}
            switch (stateCode) {
            case 2005:
            	PlatformFacade.loginWithMode(context, 1, response);
            	break;
            default:
            	Log.e("dk sdk", "IDKSDKCallBack response code is : " + stateCode);
            	break;
            }
        }
    }

    /**
     * 设置浮动窗口的状态回调<br>
     */
    public static void loadSuspendWindow(Context context, IResponse<Void> response) {
    	// Replaces whatever suspend-window callback DkPlatform held before.
    	IDKSDKCallBack listener = LoginStateCallback.create(context, response);
 		setSuspendWindowCallback(listener);
    }
    
    /**
     * @param listener 监听浮动窗口的状态
     */
    public static void setSuspendWindowCallback(IDKSDKCallBack listener) {
        DkPlatform.setDKSuspendWindowCallBack(listener);
    }
    
    
    /**
     * Turns a float-window fetch result into a login outcome. wrap reports to the caller and exits
     * the platform on failure; wrapQuiet does neither.
     */
    public static class LoginResponse implements IResponse {
        public static IResponse<Void> wrap(Context context, IResponse<Void> response) {
            return new LoginResponse(context, true, response);
        }

        public static IResponse<Void> wrapQuiet(Context context) {
            return new LoginResponse(context, false, null);
        }

        private IResponse<Void> callback;
        private Context context;
        /**
         * The initializer is always overwritten by the constructor.
         */
        private boolean logoutOnFailure = true;
        private LoginResponse(Context context, boolean logoutOnFailure, IResponse<Void> callback) {
            this.callback = callback;
            this.context = context;
            this.logoutOnFailure = logoutOnFailure;
        }

        private void onLoginFailed(String message) {
            if (logoutOnFailure) {
                PlatformFacade.exit(context);
            }
            if (callback != null) {
                // A failed login is reported as -21 with the message from the failed step.
                callback.onResponse(-21, message, null);
            }
        }
        private void onLoginSuccess() {
            // User info is checked before the caller is told of success.
            PlatformFacade.checkUserInfo(context);
            if (callback != null) {
                callback.onResponse(0,
                        ResourceUtil.getString(context, "bd_game_login_success"),
                        null);
            }
        }

        /**
         * Only code 0 is success; any other code, such as -10 from SuspendWindowCallback, runs the
         * failure path.
         */
        public void handleResult(int code, String message, Void data) {
            if (0 == code) {
                onLoginSuccess();
            } else {
                onLoginFailed(message);
            }
        }

        @Override
        public void onResponse(int code, String message, Object data) {
            // The raw IResponse type means data arrives as Object. SuspendWindowCallback always
            // passes null, which the cast accepts.
            handleResult(code, message, (Void) data);
        }
    }

    /**
     * 关闭浮动窗口<br>
     */
    public static void closeFloatWindow() {
        DkPlatform.closeFloatWindow();
    }

    /**
     * 加载登录窗口<br>
     */
    public static void login(Context context, IResponse<Void> response) {
        // When login is required, the caller hears only after the float-window data returns.
        // Otherwise the fetch gets no response, so it is neither retried nor reported, and the
        // caller gets 0 straight away.
        if (PlatformFacade.isLoginRequired(context)) {
            Log.i("Login", "synchronous load SuspendWindonw");
        	fetchFloatWindowData(context, LoginResponse.wrap(context, response));
        } else {
            Log.i("Login", "asynchronous load SuspendWindonw");
            fetchFloatWindowData(context, null);
            PlatformFacade.checkUserInfo(context);
            if (response != null) {
                response.onResponse(0,
                        ResourceUtil.getString(context, "bd_game_login_success"),
                        null);
            }
        }
    }
    /**
     * Same two branches as login with no caller to notify; a quiet wrapper means a failed login
     * does not exit the platform.
     */
    public static void autoLogin(Context context) {
        if (PlatformFacade.isLoginRequired(context)) {
            fetchFloatWindowData(context, LoginResponse.wrapQuiet(context));
        } else {
            fetchFloatWindowData(context, null);
            PlatformFacade.checkUserInfo(context);
        }
    }
    /**
     * Each call builds a new SuspendWindowCallback, so every fetch has its own failure count and
     * retry budget.
     */
    public static void fetchFloatWindowData(Context context, IResponse<Void> response) {
        IDKSDKCallBack listener = SuspendWindowCallback.create(context, response);
        DkPlatform.getFloatWindowData(listener);
    }
    static class SuspendWindowCallback extends IDKSDKCallBack {
    	public static SuspendWindowCallback create(Context context, IResponse<Void> response) {
    		return new SuspendWindowCallback(context, response);
    	}
    	private Context context;
    	private IResponse<Void> response;
    	/**
    	 * With a response set, the first failure makes failCount 1 (1 <= 1) and retries, and the
    	 * second makes it 2 and gives up. That is at most two requests.
    	 */
    	private static final int MAX_RETRY = 1;
    	private int failCount = 0;
    	private SuspendWindowCallback(Context context, IResponse<Void> response) {
    		this.context = context;
    		this.response = response;
    	}

    	private void onShowFailed(String message) {
    		++failCount;
    		Log.i("BDGameSDK", "DK ShowSuspendWindonw Fail " + failCount);
    		if (canRetry()) {
    			// Passing this keeps failCount across the retry.
    			DkPlatform.getFloatWindowData(this);
    		} else {
        		if (response != null) {
        			response.onResponse(-10, message, null);
        		}
        		// Runs only once retrying stops, which also covers the first failure when response
        		// is null.
        		PlatformFacade.setOrientation(context, 46);
    		}
    	}
    	
    	private boolean canRetry() {
    		// A fetch with no response never retries.
    		if (response == null) {
    			return false;
    		}
    		if (failCount <= MAX_RETRY) {
    			return true;
    		}
    		return false;
    	}
    	
    	private void onShowSuccess() {
    		Log.i("BDGameSDK", "DK ShowSuspendWindonw Success");
    		if (response != null) {
    			response.onResponse(0, null, null);
    		}
    	}
    	
    	/**
    	 * 成功调用getFloatWindowData()后将被调用，
    	 * state_code表示对应的结果<br>
    	 * 1021：显示浮动窗口成功
    	 */
        @Override
        public void onResponse(String json) {
        	int stateCode = 0;
            
        	try {
                JSONObject response = new JSONObject(json);
            	stateCode = response.getInt("state_code");
            } catch (Exception e) {
            	e.printStackTrace();
            	// A parse error counts as a failure like any non-1021 state, so it also uses up
            	// the retry budget.
            	onShowFailed(ResourceUtil.getString(context, "bd_game_login_suspend_window_fail"));
            	return;
            }

            switch (stateCode) {
            case 1021:
            	onShowSuccess();
            	break;
            default:
            	onShowFailed(ResourceUtil.getString(context, "bd_game_login_suspend_window_fail"));
            	break;
            }
        }
    }

    /**
     * Clears the suspend-window callback before closing the float window, so no LoginStateCallback
     * stays registered after logout.
     */
    public static void logout(Context context) {
        setSuspendWindowCallback(null);        // 退出登录
        closeFloatWindow();
    }

    /**
     * 显示多酷的退出界面<br>
     */
    public static void showExitDialog(Context context, DkExitListener listener) {
        DkPlatform.showExitDialog(context, listener);
    }

    public static void showFloatView(Activity activity) {
        DkPlatform.showFloatView(activity);
    }
    public static SynLoginUserInfo getAutoLoginUserInfo() {
        return DkPlatform.getAutoLoginUserInfo();
    }
    public static void showAnnouncement(Activity activity) {
        // Forwards to DkPlatform.getAnnouncementInfo with the given activity.
        DkPlatform.getAnnouncementInfo(activity);
    }

    /**
     * A ChannelHost that listens for session expiry. It receives state codes only after
     * setActive(true) registers it, and it passes itself to the ChannelHandler so the handler can
     * call reset.
     */
    public static class SessionFailedCallback extends IDKSDKCallBack implements ChannelHost {
        private Context context;
        private ChannelHandler listener;
        public SessionFailedCallback(Context context, ChannelHandler listener) {
            this.context = context;
            this.listener = listener;
        }
        
        @Override
        public void reset() {
            // Clears DkPlatform's stored login state.
            DkPlatform.resetLoginState();
        }

        @Override
        public void onResponse(String json) {
            int stateCode = 0;
            try {
                JSONObject response = new JSONObject(json);
                stateCode = response.getInt("state_code");
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            // All other state codes, like parse failures, are ignored.
            switch (stateCode) {
            case 1004: // Session失效
                if (listener != null) {
                    listener.onSessionFailed(context, this);
                }
                break;
            default:
                break;
            }
        }

        @Override
        public void setActive(boolean set) {
            if (set) {
                DkPlatform.setDkSessionFailedCallBack(this);
            } else {
                DkPlatform.setDkSessionFailedCallBack(null);
            }
        }
        @Override
        public String getChannelName() {
            return "BrideTra";
        }
    }
}
