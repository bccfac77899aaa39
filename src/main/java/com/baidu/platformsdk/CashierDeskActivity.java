/*
 * Hosts the payment cashier screen. onCreate reads a PayOrderInfo and a callback-extra string from
 * the launching intent and passes them to a PayCenterFlow, which drives a ViewControllerManager
 * over the main container, then starts the flow. A cancel result is stored first, so leaving
 * before the flow reports anything gives the caller a cancellation. Back presses, activity results
 * and orientation changes are forwarded to the controller manager, and the container padding is
 * set again on rotation. The LoginWatchActivity base reacts to login broadcasts and closes the
 * screen through getControllerManager.
 */
package com.baidu.platformsdk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;

import com.baidu.bdgame.sdk.pay.ActionBundle;
import com.baidu.bdgame.sdk.pay.CashierOrder;
import com.baidu.bdgame.sdk.pay.DeviceInfo;
import com.baidu.bdgame.sdk.pay.GameLifecycle;
import com.baidu.bdgame.sdk.pay.LabelValue2;
import com.baidu.bdgame.sdk.pay.PayCenterFlow;
import com.baidu.bdgame.sdk.pay.ResourceHelper;
import com.baidu.platformsdk.controller.ViewControllerManager;

public class CashierDeskActivity extends LoginWatchActivity {

	private ViewControllerManager controllerManager;
	private ViewGroup mainContainer;
	private PayCenterFlow payPresenter;

	static final String userKey = "user";
	public static final String orderKey = "order";
	static final String callbackExtraKey = "callback_extra";

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs before any other setup, so a back press or finish that comes before the flow sets
		// its own result reports code -3001.
		setCancelResult();

		// setFinishOnTouchOutside exists only from API 11. Keeping the window open on outside taps
		// stops a stray touch from dismissing the payment.
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			setFinishOnTouchOutside(false);
		}

		setContentView(ResourceHelper.getLayout(this, "bdp_paycenter_blank"));

		mainContainer = (ViewGroup) findViewById(ResourceHelper.getId(this,
				"bdp_paycenter_main"));

		controllerManager = ViewControllerManager.newInstance(this,
				mainContainer);

		payPresenter = new PayCenterFlow(controllerManager);
		// The order extra is required: getExtInfo() is called on it without a null check, so
		// launching without it throws.
		PayOrderInfo order = getIntent().getParcelableExtra(orderKey);
		// The label holds the caller's callback-extra string and the value holds the order's ext
		// info. Together they form the flow's account source.
		LabelValue2 accountSource = new LabelValue2();
		accountSource.setLabel(getIntent().getStringExtra(callbackExtraKey));
		accountSource.setValue(order.getExtInfo());

		payPresenter.setOrderSource(CashierOrder.fromPayOrderInfo(order));
		payPresenter.setAccountSource(accountSource);
		// No channel source is given; the cast selects the ActionBundle overload of
		// setChannelSource.
		payPresenter.setChannelSource((ActionBundle) null);
		// All three sources are set before start(), which begins the flow on the controller
		// manager.
		payPresenter.start();

		// Padding depends on the orientation value from DeviceInfo: 1 and 0 get different layouts,
		// and any other value leaves the padding as it is.
		applyPadding();

		// Stretches the window to the full screen in both directions after the content is in
		// place.
		getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		GameLifecycle.onCreate(this);
	}

	private void applyPadding() {
		int orientation = DeviceInfo.getOrientation(getBaseContext());
		int paddingPixel = DeviceInfo.dpToPx(getBaseContext(), 0.0f);
		if (orientation == 1)
			mainContainer.setPadding(paddingPixel, paddingPixel / 2,
					paddingPixel, paddingPixel / 2);
		else if (orientation == 0)
			mainContainer.setPadding(paddingPixel / 2, paddingPixel,
					paddingPixel / 2, paddingPixel);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// In landscape the full value goes left and right with half on top and bottom; portrait
		// swaps the two.
		int paddingPixel = DeviceInfo.dpToPx(getBaseContext(), 0.0f);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mainContainer.setPadding(paddingPixel, paddingPixel / 2,
					paddingPixel, paddingPixel / 2);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			mainContainer.setPadding(paddingPixel / 2, paddingPixel,
					paddingPixel / 2, paddingPixel);
		}

		// Controllers are told of the rotation only after the container padding has been updated.
		controllerManager.onActivityScreenOrientationChanged();
	}

	@Override
	public void onBackPressed() {
		// The controller manager handles back first. Only when it returns false does the default
		// back run, finishing with the stored cancel result.
		if (!controllerManager.onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		// Results go only to the controllers; the superclass is not called.
		controllerManager.onActivityResult(requestCode, resultCode, data);
	}

	private void setCancelResult() {
		Intent result = new Intent();
		// -3001 is paired with the localized pay-cancel text, under the same result extra keys
		// ConcertActivity uses.
		result.putExtra("intent_key_callback_result_code", -3001);
		result.putExtra("intent_key_callback_result_desc",
				getString(ResourceHelper.getStringId(this,
						"bdp_passport_pay_cancel")));
		setResult(RESULT_OK, result);
	}

	@Override
	public ViewControllerManager getControllerManager() {
		return controllerManager;
	}
}
