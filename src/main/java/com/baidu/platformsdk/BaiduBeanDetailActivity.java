/*
 * Hosts the detail page: the window gets a background drawable and its container goes to a
 * ViewControllerManager, which shows a BeanDetailController with the launching intent's extras.
 * Container padding follows screen orientation at start and on configuration changes, and the
 * window is stretched to full size. Back presses and activity results are routed to the controller
 * manager.
 */
package com.baidu.platformsdk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;

import com.baidu.bdgame.sdk.pay.BeanDetailController;
import com.baidu.bdgame.sdk.pay.DeviceInfo;
import com.baidu.bdgame.sdk.pay.ResourceUtils;
import com.baidu.platformsdk.controller.ViewControllerManager;

/**
 * 消费明细页Activity
 * 
 */
@SuppressLint("NewApi")
public class BaiduBeanDetailActivity extends LoginWatchActivity {

	private ViewControllerManager viewControllerManager;

    private ViewGroup container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(ResourceUtils.getDrawableId(getBaseContext(),"bdp_transparent"));
		if (Build.VERSION.SDK_INT >= 11) {
			setFinishOnTouchOutside(false);
		}

		setContentView(ResourceUtils.getLayoutId(this, "bdp_paycenter_blank"));
        container = (ViewGroup) findViewById(ResourceUtils.getViewId(this,"bdp_paycenter_main"));
        // The container must be looked up before the manager is created, since the manager renders
        // into it.
        viewControllerManager = ViewControllerManager.newInstance(this, container);

		Bundle extras = getIntent().getExtras();
		viewControllerManager.showNext(new BeanDetailController(viewControllerManager), extras);
        // DeviceInfo orientation 1 gets the same padding as landscape in onConfigurationChanged,
        // and 0 the same as portrait.
        unregisterWatcher();
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	// 根据当前屏幕方向设置内边距
	private void unregisterWatcher() {
		int orientation = DeviceInfo.getOrientation(this.getBaseContext());
		int margin = DeviceInfo.dpToPx(this.getBaseContext(),0);
		if (orientation == 1) {
            container.setPadding(margin, margin / 2, margin, margin / 2);
        } else if (orientation == 0) {
            container.setPadding(margin/2, margin, margin / 2, margin);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int margin = DeviceInfo.dpToPx(this.getBaseContext(),0);
        // Landscape pads left and right by the full margin and top and bottom by half; portrait
        // swaps them. Integer halving drops the remainder, e.g. 15 gives 7.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            container.setPadding(margin, margin / 2, margin, margin / 2);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            container.setPadding(margin / 2, margin, margin / 2, margin);
        }
		// Called after the new padding is set, so the controller manager reacts to the updated
		// layout.
		viewControllerManager.onActivityScreenOrientationChanged();
	}

	@Override
	public void onBackPressed() {
		if (!viewControllerManager.onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are handed wholly to the controller manager, without calling super.
		this.viewControllerManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public ViewControllerManager getControllerManager() {
		return this.viewControllerManager;
	}
}
