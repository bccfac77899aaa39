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

import com.baidu.bdgame.sdk.pay.DensityUtils;
import com.baidu.bdgame.sdk.pay.ResourceUtils;
import com.baidu.bdgame.sdk.pay.VisitorBindController;
import com.baidu.platformsdk.controller.ViewControllerManager;

/**
 * Hosts the screen that binds a guest (or a 91 / DK account) to a phone or mail account.
 */
@SuppressLint("NewApi")
public class VisitorBindActivity extends LoginWatchActivity {

	private ViewControllerManager viewControllerManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The failure result is set first, so a back press or early finish reports -4001; a bind
		// overwrites it with 0.
		presetFailure();

		if (Build.VERSION.SDK_INT >= 11) {
			setFinishOnTouchOutside(false);
		}

		View decorview = LayoutInflater.from(this).inflate(ResourceUtils.getLayoutId(this, "bdp_blank"), null);
		ViewGroup.LayoutParams layoutParams = decorview.getLayoutParams();
		if (layoutParams == null) {
			layoutParams = new ViewGroup.LayoutParams(DensityUtils.getShortSide(this), ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			layoutParams.width = DensityUtils.getShortSide(this);
		}
		setContentView(decorview, layoutParams);
		viewControllerManager = ViewControllerManager.newInstance(this, ((ViewGroup) decorview));

		viewControllerManager.showNext(new VisitorBindController(viewControllerManager), getIntent().getExtras());
	}

	private void presetFailure() {
		Intent result = new Intent();
		result.putExtra("intent_key_callback_result_code", -4001);
		result.putExtra("intent_key_callback_result_desc", getString(ResourceUtils.getStringId(this, "bdp_fail")));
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
		viewControllerManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		viewControllerManager.onActivityScreenOrientationChanged();
	}

	@Override
	public ViewControllerManager getControllerManager() {
		return viewControllerManager;
	}
}
