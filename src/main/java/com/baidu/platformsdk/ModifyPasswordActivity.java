/*
 * Hosts the modify-password screen. It inflates a blank container as wide as the device's short
 * side and wraps it in a ViewControllerManager. It then shows a ModifyPasswordController, passing
 * the intent extras as its data. Back presses, activity results and orientation changes are
 * forwarded to the manager, and login broadcast handling comes from LoginWatchActivity.
 */
package com.baidu.platformsdk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.bdgame.sdk.pay.DensityUtils;
import com.baidu.bdgame.sdk.pay.ModifyPasswordController;
import com.baidu.bdgame.sdk.pay.ResourceHelper;
import com.baidu.platformsdk.controller.ViewControllerManager;

@SuppressLint("NewApi")
public class ModifyPasswordActivity extends LoginWatchActivity {

	private ViewControllerManager controllerManager;

	public final static String userKey = "bundle_key_user";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// setFinishOnTouchOutside exists only from API 11; the dialog stays open on outside taps.
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			setFinishOnTouchOutside(false);
		}

		LayoutInflater inflater = LayoutInflater.from(this);

		View snapshotView = (View) inflater.inflate(
				ResourceHelper.getLayout(ModifyPasswordActivity.this,
						"bdp_blank"), null);

		// A view inflated with a null parent may have no layout params, so new ones are built
		// then. Either way the width is the screen's short side, so the content keeps the same
		// width in both orientations.
		android.view.ViewGroup.LayoutParams layoutParams = snapshotView.getLayoutParams();
		
		if(layoutParams == null) {
			layoutParams = new ViewGroup.LayoutParams(DensityUtils.getShortSide(this), ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			layoutParams.width = DensityUtils.getShortSide(this);
		}
		
		setContentView(snapshotView, layoutParams);

		controllerManager = ViewControllerManager.newInstance(this,
				(ViewGroup) snapshotView);

		// All intent extras go to the controller as one Bundle; this is null if the activity was
		// started without extras.
		Bundle data = getIntent().getExtras();
		
		controllerManager.showNext(new ModifyPasswordController(
				controllerManager), data);

	}

	@Override
	public void onBackPressed() {
		// The default back, which finishes the activity, runs only when the controllers do not
		// consume the press.
		if (!controllerManager.onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Results go only to the controllers; the superclass is not called.
		controllerManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Unlike the other hosts here, only the controllers are notified; the window and container
		// sizes are not recalculated.
		controllerManager.onActivityScreenOrientationChanged();
	}

	@Override
	public ViewControllerManager getControllerManager() {
		return controllerManager;
	}
}
