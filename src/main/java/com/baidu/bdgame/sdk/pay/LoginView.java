package com.baidu.bdgame.sdk.pay;

import com.baidu.platformsdk.controller.ViewControllerManager;

/**
 * The auto-login screen (AutoLoginController) under the names the login activity calls.
 */
public class LoginView extends AutoLoginController {

	public LoginView(ViewControllerManager controllerManager) {
		super(controllerManager);
	}

	/**
	 * Shows the waiting state before it is known how to log in.
	 */
	public void start() {
		showLoadingState();
	}

	/**
	 * Logs in with a saved account that has a sign.
	 */
	public void loginWith(SavedAccount account) {
		startAutoLogin(account);
	}

	/**
	 * No saved account: tries the installed platform apps (SSO), which fall back to the login page.
	 */
	public void showManual() {
		startSsoLogin();
	}

	/**
	 * Shows the legacy 91 or DK account being logged in, and keeps the task to cancel it.
	 */
	public void bindSession(int loginType, String account, TaskHandle taskHandle) {
		showAccountState(loginType, account, taskHandle);
	}
}
