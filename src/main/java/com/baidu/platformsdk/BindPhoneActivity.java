/*
 * Hosts the phone or mail binding pages: it presets a failure result, sizes its content from
 * DensityUtils.getShortSide and picks one of three controllers from the PayResult passed under
 * EXTRA_USER. A missing extra finishes the Activity at once, leaving the preset failure as the
 * result. Back presses, activity results and orientation changes go to the ViewControllerManager.
 */
package com.baidu.platformsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.bdgame.sdk.pay.BindMailController;
import com.baidu.bdgame.sdk.pay.BindPhoneCheckController;
import com.baidu.bdgame.sdk.pay.BindPhoneController;
import com.baidu.bdgame.sdk.pay.DensityUtils;
import com.baidu.bdgame.sdk.pay.PayResult;
import com.baidu.bdgame.sdk.pay.ResourceUtils;
import com.baidu.platformsdk.controller.ViewControllerManager;

@SuppressLint("NewApi")
public class BindPhoneActivity extends LoginWatchActivity {

	public static final String EXTRA_USER = "bundle_key_user";

	private ViewControllerManager viewControllerManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs first, so any exit before a controller sets its own result, such as back or a
		// missing extra, returns -4001.
		unregisterWatcher();

		if (Build.VERSION.SDK_INT >= 11) {
			setFinishOnTouchOutside(false);
		}

		View decorview = LayoutInflater.from(this).inflate(ResourceUtils.getLayoutId(this, "bdp_blank"), null);
		ViewGroup.LayoutParams layoutParams = decorview.getLayoutParams();
		if (layoutParams == null) {
			// Width comes from DensityUtils.getShortSide, and height wraps the content.
			layoutParams = new ViewGroup.LayoutParams(DensityUtils.getShortSide(this), ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			layoutParams.width = DensityUtils.getShortSide(this);
		}
		setContentView(decorview, layoutParams);
		viewControllerManager = ViewControllerManager.newInstance(this, ((ViewGroup) decorview));

		PayResult platformUser = getIntent().getParcelableExtra(EXTRA_USER);

		if (platformUser == null) {
			viewControllerManager.finishActivity();
			return;
		}

		Bundle extras = getIntent().getExtras();
		// Enabled takes precedence; only failed-and-confirmed opens mail binding. Any other case,
		// such as not enabled and not failed, opens the phone binding controller.
		if (platformUser.isEnabled()) {
			viewControllerManager.showNext(new BindPhoneCheckController(viewControllerManager), extras);
		} else if (platformUser.isFailed() && platformUser.isConfirmed()) {
			viewControllerManager.showNext(new BindMailController(viewControllerManager), extras);
		} else {
			viewControllerManager.showNext(new BindPhoneController(viewControllerManager), extras);
		}
	}

	// 预置默认的失败结果
	private void unregisterWatcher() {
		Intent result = new Intent();
		result.putExtra("intent_key_callback_result_code", -4001);
		result.putExtra("intent_key_callback_result_desc", getString(ResourceUtils.getStringId(this,"bdp_fail")));
		setResult(Activity.RESULT_OK, result);
	}

	@Override
	public void onBackPressed() {
		if (!viewControllerManager.onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		this.viewControllerManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Lets the current controller adapt to the new orientation after super has applied the
		// configuration.
		viewControllerManager.onActivityScreenOrientationChanged();
	}

	@Override
	public ViewControllerManager getControllerManager() {
		return this.viewControllerManager;
	}
}
