/*
 * Drives a login progress screen that signs in either with a saved account (startAutoLogin) or
 * through single sign-on (startSsoLogin), updating the panel, type and status texts as it goes.
 * Each flow wraps its outcome in a LoginResultCallback, so the result handler runs at least one
 * second after the flow began. That handler then finishes the activity, starts a follow-up step,
 * or falls back through switchToOtherController to another login controller with a toast. The
 * running task and SSO session are kept in fields so onDestory can cancel them.
 */
package com.baidu.bdgame.sdk.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;

import org.json.JSONObject;

public class AutoLoginController extends ViewController {
	private LinearLayout loginPanel;
	private TextView loginTypeText;
	private TextView accountText;
	private TextView statusText;
	/**
	 * Handle of the running login task, set by showAccountState or by either login flow and
	 * cancelled in releaseResources.
	 */
	private TaskHandle loginTask;
	private SsoLoginManager autoLoginSession;

	public AutoLoginController(ViewControllerManager controllerManager) {
		super(controllerManager);
	}

	@Override
	protected View onCreateView(Activity activity) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		View view = inflater.inflate(ResourceUtils.getLayoutId(activity,
				"bdp_view_controller_account_login_auto"), null);
		loginPanel = (LinearLayout) view.findViewById(ResourceUtils.getViewId(
				activity, "lin_account"));
		loginTypeText = (TextView) view.findViewById(ResourceUtils.getViewId(
				activity, "txt_login_type"));
		accountText = (TextView) view.findViewById(ResourceUtils.getViewId(
				activity, "txt_account"));
		statusText = (TextView) view.findViewById(ResourceUtils.getViewId(
				activity, "txt_now_logining"));
		return view;
	}

	@Override
	protected void onInitView(Activity activity, View view) {
	}

	/**
	 * INVISIBLE keeps the account panel's space in the layout; showLoggingState makes it visible
	 * again.
	 */
	public void showLoadingState() {
		loginPanel.setVisibility(View.INVISIBLE);
		statusText.setText(ResourceUtils.getStringId(getContext(),
				"bdp_account_autologin_now_loading"));
	}

	private void showLoggingState() {
		loginPanel.setVisibility(View.VISIBLE);
		statusText.setText(ResourceUtils.getStringId(getContext(),
				"bdp_account_autologin_now_logining"));
	}

	/**
	 * A null or empty account leaves the panel and account text as they were. Only types 2 and 1
	 * set a type label; any other type keeps the current label. The handle is stored so
	 * releaseResources cancels it on destroy.
	 */
	public void showAccountState(int loginType, String account,
			TaskHandle taskHandle) {
		if (!TextUtils.isEmpty(account)) {
			loginPanel.setVisibility(View.VISIBLE);
			accountText.setText(account);
		}

		if (2 == loginType) {
			loginTypeText.setText(ResourceUtils.getStringId(getContext(),
					"bdp_account_autologin_type_91"));
		} else if (1 == loginType) {
			loginTypeText.setText(ResourceUtils.getStringId(getContext(),
					"bdp_account_autologin_type_dk"));
		}
		statusText.setText(ResourceUtils.getStringId(getContext(),
				"bdp_account_autologin_now_logining"));
		this.loginTask = taskHandle;
	}

	/**
	 * Unlike the saved-account view, the account line is removed (GONE) and the type line carries
	 * the SSO title.
	 */
	private void showSsoLoginState() {
		int titleId = ResourceUtils.getStringId(getContext(),
				"bdp_sso_login_title");
		loginPanel.setVisibility(View.VISIBLE);
		loginTypeText.setVisibility(View.VISIBLE);
		loginTypeText.setText(titleId);
		accountText.setVisibility(View.GONE);
		statusText.setText(ResourceUtils.getStringId(getContext(),
				"bdp_sso_login_loading"));
	}

	public void startSsoLogin() {

		RecordManager.report(getContext(),
				PerformanceTag.newPerformanceTag(205).withState(true));
		// Built before the session starts, so the one-second minimum counts from here and covers
		// the SSO step as well as the task.
		final LoginResultCallback resultCallback = new LoginResultCallback() {
			protected void onResult(int resultCode, String resultMessage,
					Object data) {
				RecordManager.report(getContext(),
						PerformanceTag.newPerformanceTag(206).withState(
								resultCode == 0));
				// Code 0 finishes the activity with that result; any other code falls back to
				// another login controller and toasts the message, or the default failure string
				// when the message is empty.
				if (resultCode == 0) {
					setFinishActivityCallbackResult(resultCode, resultMessage,
							null);
				} else {
					switchToOtherController();
					if (TextUtils.isEmpty(resultMessage)) {
						ToastUtils2.showShortToastById(getContext(),
								ResourceUtils.getStringId(getContext(),
										"bdp_sso_login_fail"));
					} else {
						ToastUtils2.showShortToast(getContext(), resultMessage);
					}
				}
			}
		};
		showSsoLoginState();
		autoLoginSession = SsoLoginManager.createDefault(getContext());
		autoLoginSession.setCallback(new SsoCallback() {
			
			@Override
			public void onSuccess(JSONObject jsonFromLogin) {
				statusText.setText(ResourceUtils.getStringId(getContext(),
						"bdp_account_autologin_now_logining"));

				GameLifecycle.onEnterState(getContext(), 1);
				loginTask = PlatformSdk.startJsonTask(getContext(),
						jsonFromLogin, new ResultCallback4<Object>() {
							@Override
							public void onResult(int resultCode,
									String resultMessage, Object data) {
								resultCallback.dispatchResult(resultCode,
										resultMessage, data);
							}
						});
			}
			
			// A failure of the SSO step itself falls back at once, with no delay and no toast;
			// only the later task result goes through resultCallback.
			@Override
			public void onFailure() {
				switchToOtherController();
			}
		});
		autoLoginSession.start();
	}

	public void startAutoLogin(final SavedAccount account) {
		RecordManager.report(getContext(),
				PerformanceTag.newPerformanceTag(201).withState(true));
		final LoginResultCallback resultCallback = new LoginResultCallback() {
			protected void onResult(int resultCode, String resultMessage,
					Object data) {
				RecordManager.report(getContext(),
						PerformanceTag.newPerformanceTag(202).withState(
								resultCode == 0));
				// On success, login type 0 ends the activity; other types hand data, which must
				// then be a UserAccount, to VisitorBindHelper. Code 36100 opens UpgradeFlow only
				// when data is a LoginInfo, otherwise it reaches the generic branch. Code 95 shows
				// the forbidden dialog and falls back only after the user confirms.
				if (resultCode == 0) {
					if (account.getAccountInfo().getLoginType() == 0) {
						setFinishActivityCallbackResult(resultCode,
								resultMessage, null);
					} else {
						new VisitorBindHelper(
								getViewControllerManager(), (UserAccount) data)
								.startBinding();
					}
				} else if (resultCode == 36100
						&& data instanceof LoginInfo) {
					new UpgradeFlow(getViewControllerManager(),
							(LoginInfo) data).showLoginTip();
				} else if (resultCode == 95) {
					AccountForbiddenDialog.showForbiddenDialog(getActivity(),
							resultMessage, new OkCallback() {
								@Override
								public void onConfirm() {
									switchToOtherController();
								}
							});
				} else {
					switchToOtherController();
					if (TextUtils.isEmpty(resultMessage)) {
						ToastUtils2.showShortToastById(getContext(),
								ResourceUtils.getStringId(getContext(),
										"bdp_account_autologin_fail"));
					} else {
						ToastUtils2.showShortToast(getContext(), resultMessage);
					}
				}
			}
		};

		showLoggingState();
		if (account.isGuest()) {
			accountText
					.setText(ResourceUtils.getStringId(getContext(),
							"bdp_account_autologin_guest"));
		} else {
			accountText.setText(account.getShowName());
		}
		int title = 0;
		// Each known type picks a title and a lifecycle state: 0 gives state 1, 2 gives state 2, 1
		// gives state 3. Any other type leaves title at 0, so the label is not touched and no
		// state is entered.
		switch (account.getAccountInfo().getLoginType()) {
		case 0:
			title = ResourceUtils.getStringId(getContext(),
					"bdp_account_autologin_type_baidu");
			GameLifecycle.onEnterState(getContext(), 1);
			break;
		case 2:
			title = ResourceUtils.getStringId(getContext(),
					"bdp_account_autologin_type_91");
			GameLifecycle.onEnterState(getContext(), 2);
			break;
		case 1:
			title = ResourceUtils.getStringId(getContext(),
					"bdp_account_autologin_type_dk");
			GameLifecycle.onEnterState(getContext(), 3);
			break;
		}
		if (title != 0) {
			loginTypeText.setText(title);
		}
		// The result goes through resultCallback so the one-second floor applies; the handle is
		// kept so a destroy cancels the task.
		loginTask = PlatformSdk.startCallbackTask(getContext(), null,
				account.getAccountInfo(), new ResultCallback4<Object>() {
					@Override
					public void onResult(int resultCode, String resultMessage,
							Object data) {
						resultCallback.dispatchResult(resultCode,
								resultMessage, data);
					}
				});
	}

	/**
	 * Delivers a login result no earlier than one second after creation.
	 */
	abstract class LoginResultCallback {
		/**
		 * Taken when the callback object is built, not when the result arrives.
		 */
		private long startTime = SystemClock.elapsedRealtime();

		public void dispatchResult(final int resultCode,
				final String resultMessage, final Object data) {
			// Example: a result after 300 ms gives remain 700, so onResult is posted 700 ms later;
			// after 1200 ms remain is negative and onResult runs at once on the caller's thread.
			// new Handler() binds to the calling thread's Looper, so the delayed path needs a
			// thread that has one.
			final long elapsed = SystemClock.elapsedRealtime() - startTime;
			final long remain = 1000 - elapsed;
			if (remain > 0) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						onResult(resultCode, resultMessage, data);
					}
				}, remain);
			} else {
				onResult(resultCode, resultMessage, data);
			}
		}

		protected abstract void onResult(int resultCode, String resultMessage,
				Object data);
	}

	/**
	 * Logs tag 2, then picks the replacement by platform type: 1 gives PhoneLoginController, 2
	 * UsernameLoginController, anything else DefaultLoginController.
	 */
	final void switchToOtherController() {
		RecordManager.report(getActivity(), LogTag.newTag(2));
		ViewController controllerToShow;
		switch (PlatformSdk.resolvePlatformType(getContext())) {
		case 1:
			controllerToShow = new PhoneLoginController(
					getViewControllerManager());
			break;
		case 2:
			controllerToShow = new UsernameLoginController(
					getViewControllerManager());
			break;
		default:
			controllerToShow = new DefaultLoginController(
					getViewControllerManager());
			break;
		}

		showNextWithoutStackFromController(controllerToShow, null);
	}

	@Override
	protected void onDestory() {
		super.onDestory();
		releaseResources();
	}

	/**
	 * Fields are nulled after cancelling, so a repeated call does nothing.
	 */
	private void releaseResources() {
		if (autoLoginSession != null) {
			autoLoginSession.cancel();
			autoLoginSession = null;
		}

		if (loginTask != null) {
			loginTask.cancel();
			loginTask = null;
		}
	}
}
