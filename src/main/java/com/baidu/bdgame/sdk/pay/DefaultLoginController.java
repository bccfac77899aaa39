/*
 * Shows a login screen with a title bar and a content area that holds one of three panels: the
 * main account panel, or one of two sub panels opened through its other-login listener. inSubPanel
 * records whether a sub panel is showing, so both the back button and the system back key return
 * to the main panel. The three panel objects are built once in onInitView, and their views are
 * swapped in and out of contentContainer.
 */
package com.baidu.bdgame.sdk.pay;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;

public class DefaultLoginController extends ViewController {
	private ImageView backButton;
	private TextView titleText;
	private ImageView closeButton;
	private LinearLayout contentContainer;

	private AccountLoginController baiduPanel;
	private AccountLoginView smsPanel;
	private AccountLoginView2 dkPanel;

	private boolean inSubPanel;

	public DefaultLoginController(ViewControllerManager controllerManager) {
		super(controllerManager);
	}

	@Override
	protected View onCreateView(Activity activity) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		View view = inflater.inflate(ResourceUtils.getLayoutId(activity,
				"bdp_view_controller_account_login_baidu"), null);

		backButton = (ImageView) view.findViewById(ResourceUtils.getViewId(
				activity, "imgBack"));
		titleText = (TextView) view.findViewById(ResourceUtils.getViewId(
				activity, "txtTitle"));
		closeButton = (ImageView) view.findViewById(ResourceUtils.getViewId(
				activity, "imgClose"));
		contentContainer = (LinearLayout) view.findViewById(ResourceUtils
				.getViewId(activity, "linView"));
		return view;
	}

	@Override
	protected void onResume(boolean firstTime, Bundle args) {
		// onScreenOrientationChanged runs only on the first resume.
		if (firstTime) {
			onScreenOrientationChanged();
		}
	}

	@Override
	protected void onInitView(Activity activity, View view) {

		baiduPanel = new AccountLoginController(this, true);
		// onLoginDkClicked opens dkPanel and onLogin91Clicked opens smsPanel.
		baiduPanel.setOtherLoginListener(new AccountLoginController.OtherLoginListener() {
			@Override
			public void onLoginDkClicked() {
				showDkPanel();
			}

			@Override
			public void onLogin91Clicked() {
				showSmsPanel();
			}
		});
		smsPanel = new AccountLoginView(this, false);
		dkPanel = new AccountLoginView2(this, false);

		contentContainer.removeAllViews();
		contentContainer.addView(baiduPanel.getView());

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showBaiduPanel();
			}
		});
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivityFromController();
			}
		});
	}

	@Override
	public boolean onBackPressed() {
		// Returns true to consume back while a sub panel is showing; false lets the default
		// handling run when the main panel is shown.
		if (this.inSubPanel) {
			showBaiduPanel();
			return true;
		}
		return false;
	}

	/**
	 * Each show method hides the keyboard, sets inSubPanel, the title and the back button's
	 * visibility, then replaces the container's only child with the chosen panel's view. INVISIBLE
	 * keeps the back button's space in the title bar.
	 */
	private void showBaiduPanel() {
		getViewControllerManager().hideSoftInput();
		this.inSubPanel = false;
		titleText.setText(ResourceUtils.getStringId(getContext(),
				"bdp_account_login_title_baidu_long"));
		backButton.setVisibility(View.INVISIBLE);
		contentContainer.removeAllViews();
		contentContainer.addView(baiduPanel.getView());
	}

	private void showSmsPanel() {
		getViewControllerManager().hideSoftInput();
		this.inSubPanel = true;
		titleText.setText(ResourceUtils.getStringId(getContext(),
				"bdp_account_login_title_91"));
		backButton.setVisibility(View.VISIBLE);
		contentContainer.removeAllViews();
		contentContainer.addView(smsPanel.getView());
	}

	private void showDkPanel() {
		getViewControllerManager().hideSoftInput();
		this.inSubPanel = true;
		titleText.setText(ResourceUtils.getStringId(getContext(),
				"bdp_account_login_title_dk"));
		backButton.setVisibility(View.VISIBLE);
		contentContainer.removeAllViews();
		contentContainer.addView(dkPanel.getView());
	}
}
