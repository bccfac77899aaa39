/*
 * Base for SDK screens that close themselves when a login broadcast arrives. onCreate creates a
 * LoginWatcher with a callback and subscribes it; finishing or destruction unsubscribes and
 * releases it. Code 0 closes the screen, and -1003 first shows an invalid-passport tip. Closing
 * goes through the subclass's controller manager when it has one, else through finish().
 */
package com.baidu.platformsdk;

import android.os.Bundle;

import com.baidu.bdgame.sdk.pay.ResultCallback;
import com.baidu.bdgame.sdk.pay.ToastUtils;
import com.baidu.platformsdk.controller.ViewControllerManager;

public abstract class LoginWatchActivity extends BaseActivity {

	protected LoginWatcher loginWatcher;
	protected ResultCallback<Void> loginCallback;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerWatcher();
		// The watcher and callback must exist before activation; setWatcherActive does nothing
		// while either is null.
		setWatcherActive(true);
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		// Unsubscribes as soon as a finishing pause happens. The later onDestroy call then finds
		// loginWatcher null and does nothing.
		if (isFinishing()) {
			unregisterWatcher();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterWatcher();
	}
	
	private void unregisterWatcher() {
		setWatcherActive(false);
		if(loginWatcher != null) {
			loginWatcher.release();
			loginWatcher = null;
		}
	}
	
	private void registerWatcher() {
		// LoginActivity gets no watcher. loginWatcher stays null there, so every other watcher
		// step in this class is skipped.
		if(this.getClass().getSimpleName().equals(LoginActivity.class.getSimpleName())) {
			return;
		}
		loginWatcher = new LoginWatcher(this);
		loginCallback = new ResultCallback<Void>() {

			@Override
			public void onResult(int code, String desc, Void v) {
				// Only 0 and -1003 cause action; any other code is ignored.
				switch (code) {
				
				case 0:
					onLoginSuccess();
					break;
					
				case -1003:
					onPassportInvalid();
					break;
				}
			}
		};
	}

	private void onPassportInvalid() {
		ToastUtils.showTip(getApplicationContext(), "bdp_paycenter_tips_passport_invalid_passport");
		if(getControllerManager() != null) {
			getControllerManager().finishActivity();
		} else {
			finish();
		}
	}
	
	private void onLoginSuccess() {
		if(getControllerManager() != null) {
			getControllerManager().finishActivity();
		} else {
			finish();
		}
	}
	
	private void setWatcherActive(boolean isActive) {
		if(loginWatcher != null && loginCallback != null) {
			if(isActive) {
				loginWatcher.addListener(loginCallback);
			} else {
				loginWatcher.removeListener(loginCallback);
			}
		}
	}
	
	protected abstract ViewControllerManager getControllerManager();
}
