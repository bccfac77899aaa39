/*
 * Hosts the login UI in a dialog-style window and lets only one instance run at a time through a
 * static guard. With auto-login on (the default), it shows a LoginView and then picks a path. That
 * path is auto-login from a saved account, a session binding task for platform types 1 and 2, or
 * the login page, decided by platform type and AccountApi.checkState. With auto-login off, it goes
 * straight to the login page that matches the platform type. A cancel result is set first, so a
 * plain exit reports -1002. Window width follows orientation, and back presses and activity
 * results go to the controller manager; results also reach a one-shot listener.
 */
package com.baidu.platformsdk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.baidu.bdgame.sdk.pay.AccountApi;
import com.baidu.bdgame.sdk.pay.AccountCredentials;
import com.baidu.bdgame.sdk.pay.DefaultLoginController;
import com.baidu.bdgame.sdk.pay.DensityUtils;
import com.baidu.bdgame.sdk.pay.LoginInfo;
import com.baidu.bdgame.sdk.pay.LoginView;
import com.baidu.bdgame.sdk.pay.PhoneLoginController;
import com.baidu.bdgame.sdk.pay.ResourceHelper;
import com.baidu.bdgame.sdk.pay.ResultCallback;
import com.baidu.bdgame.sdk.pay.SavedAccount;
import com.baidu.bdgame.sdk.pay.SavedAccountLoader;
import com.baidu.bdgame.sdk.pay.SdkConstants;
import com.baidu.bdgame.sdk.pay.StatEventIds;
import com.baidu.bdgame.sdk.pay.StatReporter;
import com.baidu.bdgame.sdk.pay.TaskHandle;
import com.baidu.bdgame.sdk.pay.UpgradeFlow;
import com.baidu.bdgame.sdk.pay.UserAccount;
import com.baidu.bdgame.sdk.pay.UsernameLoginController;
import com.baidu.bdgame.sdk.pay.VisitorBindHelper;
import com.baidu.platformsdk.controller.ViewControllerManager;

@SuppressLint("NewApi")
public class LoginActivity extends LoginWatchActivity {

	/**
	 * A one-shot hook: onActivityResult calls it for the next result and then clears it.
	 */
	public interface ActivityResultListener {
		void onResult(int requestCode, int resultCode, Intent data);
	}

	private ViewControllerManager controllerManager;
	private ActivityResultListener resultListener;
	/**
	 * Shared by all instances: 0 means free, 1 means an instance currently owns the login screen.
	 */
	private static short launchGuard = 0;
	/**
	 * True when this instance has already released the guard or never took it, so releaseGuard
	 * cannot clear a guard held by another instance.
	 */
	private boolean destroyed = false;

	private LoginView loginView;
	
	public final static String autoLoginExtraKey = "bundle_key_autologin";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setCancelResult();

		// A second launch while the guard is held finishes at once, with the cancel result already
		// set. Marking it destroyed stops its onPause and onDestroy from freeing the other
		// instance's guard.
		if (launchGuard != 0) {
			destroyed = true;
			finish();
			return;
		}

		launchGuard = 1;
		destroyed = false;

		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			setFinishOnTouchOutside(false);
		}

		LayoutInflater inflater = LayoutInflater.from(this);

		View snapshotView = (View) inflater.inflate(
				ResourceHelper.getLayout(LoginActivity.this, "bdp_blank"),
				null);
		setContentView(snapshotView);

		// The window width is sized before the controller manager is built on the content view.
		updateWindowLayout(getResources().getConfiguration());

		controllerManager = ViewControllerManager.newInstance(this,
				(ViewGroup) snapshotView);
		
		// The extra defaults to true, so auto-login is the normal path.
		boolean autoLogin = getIntent().getBooleanExtra(autoLoginExtraKey, true);
		
		if(autoLogin) {
			loginView = new LoginView(controllerManager);
			controllerManager.showNextWithoutStack(loginView, null);
			loginView.start();
			
			// Platform type 0 goes straight to auto-login. Other types ask checkState with 1: true
			// runs autoLogin, while false or null runs chooseLoginMode.
			int platformType = AccountApi.resolvePlatformType(this.getApplicationContext());
			
			if (platformType == 0) {
				autoLogin();
			} else {
				AccountApi.checkState(LoginActivity.this,
						1,
						new ResultCallback<Boolean>() {
							@Override
							public void onResult(int code, String desc,
									Boolean enableIntelliLogin) {
								boolean useIntelliLogin = null != enableIntelliLogin
										&& enableIntelliLogin;
								if (useIntelliLogin) {
									autoLogin();
								} else {
									chooseLoginMode();
								}
							}
						});
			}
		} else {
			showLoginPage();
		}

	}

	private void autoLogin() {
		AccountApi.fetchUserInfo(this, new ResultCallback<SavedAccount>() {

			@Override
			public void onResult(int code, String desc, SavedAccount param) {
				// A saved account with a sign logs in through the LoginView. Otherwise platform
				// type 0 asks checkState with 3: true shows the login page, and false or null
				// switches the LoginView to manual mode. Other types show the login page.
				if(param != null && param.hasAccountSign()) {
					loginView.loginWith(param);
				} else {
					int platformType = AccountApi.resolvePlatformType(LoginActivity.this.getApplicationContext());
					if(platformType == 0) {
						AccountApi.checkState(LoginActivity.this, 3, new ResultCallback<Boolean>() {

							@Override
							public void onResult(int code, String desc,
									Boolean autoCheck) {
								// A null Boolean from the callback is treated as false.
								if(autoCheck != null && autoCheck) {
									showLoginPage();
								} else {
									loginView.showManual();
								}
							} 
							
						});
					} else {
						showLoginPage();
					}
				}
			}
			
		});
		
	}

	private void chooseLoginMode() {
		int type = AccountApi.resolvePlatformType(getApplicationContext());
		// Type 2 uses stored credentials and type 1 uses the session uid and token. Each starts a
		// task whose result picks the next screen; missing data or any other type falls back to
		// autoLogin.
		if (type == 2) {
			AccountCredentials avCredentials = SavedAccountLoader
					.load(this);
			if (avCredentials != null) {
				TaskHandle handle = AccountApi.startRefreshTask(LoginActivity.this,
						avCredentials.getUserName(),
						avCredentials.getAutoLoginSign(),
						new ResultCallback<Object>() {
							@Override
							public void onResult(int code, String content,
									Object extraData) {
								// Code 0 casts extraData to UserAccount and starts binding. 42100
								// and 42101 with a LoginInfo open the upgrade flow at the login
								// tip or phone input. Every other case shows the login page.
								if (code == 0) {
									new VisitorBindHelper(controllerManager,
											(UserAccount) extraData).startBinding();
								} else if (code == 42100
										&& extraData instanceof LoginInfo) {
									new UpgradeFlow(controllerManager,
											(LoginInfo) extraData).showLoginTip();
								} else if (code == 42101
										&& extraData instanceof LoginInfo) {
									new UpgradeFlow(controllerManager,
											(LoginInfo) extraData).showPhoneInput();
								} else {
									showLoginPage();
								}
							}
						});
				// The LoginView receives the type, the user name and the running task's handle.
				loginView.bindSession(2, avCredentials.getUserName(), handle);
			} else {
				autoLogin();
			}

		} else if (type == 1) {
			String bduUid = SdkConstants.sessionUid;
			if (!TextUtils.isEmpty(bduUid)) {
				TaskHandle handle = AccountApi.startUnbindTask(LoginActivity.this,
						SdkConstants.sessionToken, bduUid,
						new ResultCallback<Object>() {
							@Override
							public void onResult(int code, String content,
									Object extraData) {
								// Same dispatch as the type 2 branch, but with 41100 and 41101,
								// and the second opens email input instead of phone input.
								if (code == 0) {
									new VisitorBindHelper(controllerManager,
											(UserAccount) extraData).startBinding();
								} else if (code == 41100
										&& extraData instanceof LoginInfo) {
									new UpgradeFlow(controllerManager,
											(LoginInfo) extraData).showLoginTip();
								} else if (code == 41101
										&& extraData instanceof LoginInfo) {
									new UpgradeFlow(controllerManager,
											(LoginInfo) extraData).showEmailInput();
								} else {
									showLoginPage();
								}
							}
						});
				// For type 1 the session token, not a user name, is passed alongside the handle.
				loginView.bindSession(1, SdkConstants.sessionToken, handle);
			} else {
				autoLogin();
			}
		} else {
			autoLogin();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateWindowLayout(newConfig);
		controllerManager.onActivityScreenOrientationChanged();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releasing on a finishing pause lets a new instance start before this one's onDestroy
		// runs. releaseGuard ignores the second call.
		if (isFinishing())
			releaseGuard();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseGuard();
	}

	/**
	 * Clears the static guard at most once per instance, and only if this instance took it.
	 */
	private void releaseGuard() {
		if (destroyed == false) {
			destroyed = true;
			launchGuard = 0;
		}
	}

	private void updateWindowLayout(Configuration configuration) {
		if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// In landscape the width is the screen width minus the landscape padding on both
			// sides. For example, a 1920 px screen with 96 px padding gives 1728 px. Height is
			// WRAP_CONTENT only when new params are created.
			int width = DensityUtils.getScreenWidth(this)
					- getResources().getDimensionPixelSize(ResourceHelper.getDimenId(this, "bdp_account_activity_land_padding")) * 2;
			if (lp == null) {
				lp = new WindowManager.LayoutParams(width,
						WindowManager.LayoutParams.WRAP_CONTENT);
			} else {
				lp.width = width;
			}
			getWindow().setAttributes(lp);

		} else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			if (lp == null) {
				lp = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.FILL_PARENT,
						WindowManager.LayoutParams.WRAP_CONTENT);
			} else {
				// Portrait uses the full width; other orientations leave the window attributes
				// unchanged.
				lp.width = WindowManager.LayoutParams.FILL_PARENT;
			}
			getWindow().setAttributes(lp);
		}
	}

	private void showLoginPage() {
		// A stat event is reported each time the login page is shown.
		StatReporter.report(this,StatEventIds.newTag(2));
		
		// Platform types 0, 1 and 2 each get their own controller. Any other value shows nothing
		// new.
		switch (AccountApi.resolvePlatformType(this)) {
		case 0:
			controllerManager.showNextWithoutStack(
					new DefaultLoginController(controllerManager), null);
			break;
		case 1:
			controllerManager.showNextWithoutStack(
					new PhoneLoginController(controllerManager), null);
			break;
		case 2:
			controllerManager.showNextWithoutStack(
					new UsernameLoginController(controllerManager), null);
			break;

		}
	}

	private void setCancelResult() {
		Intent result = new Intent();
		result.putExtra("intent_key_callback_result_code",
				-1002);
		result.putExtra("intent_key_callback_result_desc",
				getString(ResourceHelper.getStringId(this,
						"bdp_passport_login_cancel")));
		setResult(RESULT_OK, result);
	}

	@Override
	public void onBackPressed() {
		if (!controllerManager.onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Controllers see the result first. The listener then gets it once and is cleared, so it
		// fires for a single result only.
		controllerManager.onActivityResult(requestCode, resultCode, data);

		if (resultListener != null) {
			resultListener.onResult(requestCode, resultCode, data);
			resultListener = null;
		}
	}

	public void setResultListener(ActivityResultListener listener) {
		resultListener = listener;
	}

	/**
	 * Frees the guard from outside any instance, so the next onCreate proceeds even while another
	 * instance still exists.
	 */
	public static void resetLaunchGuard() {
		launchGuard = 0;
	}

	@Override
	public ViewControllerManager getControllerManager() {
		return controllerManager;
	}
}
