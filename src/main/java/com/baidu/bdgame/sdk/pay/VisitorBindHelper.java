/*
 * Runs the flow that binds a visitor UserAccount to a phone number or an email. startBinding
 * either finishes at once when updates are disabled in SdkSettings, or shows an
 * AccountBindController whose listener calls this helper's submitAccount and submitBind. Both
 * requests go to PlatformSdk with the visitor's uid, and their callbacks update that same
 * controller. startBinding must therefore show the screen before either request can run.
 */
package com.baidu.bdgame.sdk.pay;

import android.os.Bundle;

import com.baidu.platformsdk.controller.ViewControllerManager;

import java.util.concurrent.Callable;

public class VisitorBindHelper {
	private AccountBindController bindController;
	private ViewControllerManager manager;
	private UserAccount account;

	public VisitorBindHelper(ViewControllerManager manager,UserAccount account) {
		this.manager = manager;
		this.account = account;
	}

	public void startBinding() {
		// With updates disabled no screen is shown. The visitor account is released by a
		// background task, the account is applied, and the activity's result is set to 0 with the
		// login string.
		if (!SdkSettings.getInstance().getEnableUpdate()) {
			unbindVisitor();
			RequestContext.getInstance().applyAccount(manager.getActivity(), account);
			manager.setFinishActivityCallbackResult(0, ResourceUtils2.getStringByName(manager.getActivity(), "bdp_passport_login"), null);
			return;
		}

		bindController = new AccountBindController(manager);
		bindController.setBindListener(new AccountBindController.BindListener() {
			@Override
			public boolean requestVerifyCode(String account) {
				return submitAccount(account);
			}

			@Override
			public boolean submitBind(String account, String password, String verifyCode) {
				return VisitorBindHelper.this.submitBind(account, password, verifyCode);
			}
		});
		manager.showNextWithoutStack(bindController, null);
	}

	/**
	 * 提交原账号
	 */
	private boolean submitAccount(final String accountName) {
        // Only a valid phone number or email is sent. Anything else toasts an error and returns
        // false, so the get-code link stays enabled.
        final boolean isPhone = PhoneUtils.isValidPhone(accountName);
        boolean isMail=AccountTextUtil.isEmail(accountName);
        if (!isPhone&&!isMail){
            ToastUtils2.showShortToast(manager.getActivity(),
                    ResourceUtils.getStringId(manager.getActivity(),
                            "bdp_account_visitor_bind_wrong_account"));
            return false;
        }

        // In the callback, isPhone becomes the SMS flag and accountName becomes the stored account
        // that isAccountValid later compares with.
        return PlatformSdk.submitReportRecord(manager.getActivity(),
                accountName,
                account.getUid(),
                new ResultCallback4<Void>() {
                    @Override
                    public void onResult(int resultCode, String resultMsg, Void result) {
                        bindController.onVerifyCodeSent(resultCode, resultMsg, isPhone,accountName);
                    }
                }
        );
	}

	/**
	 * 提交绑定
	 */
	private boolean submitBind(String account, String password, String verifyCode) {
		// Loading is shown before the request and hidden in the callback after either outcome.
		bindController.loadStatusShow(null);
		return PlatformSdk.submitGuestRecordForUser(manager.getActivity(),
				account,
				verifyCode,
				password,
				this.account.getUid(),
				new ResultCallback4<Object>() {
					@Override
					public void onResult(int resultCode, String resultMsg, Object result) {
						// Code 0 goes to onBindSucceeded. Any other code reports tag 18 and toasts
						// the message.
						if (resultCode == 0) {
							onBindSucceeded(result);
						} else {
							StatReporter.report(manager.getActivity(), LogTag.newTag(18));
							ToastUtils2.showShortToast(manager.getActivity(), resultMsg);
						}
						bindController.loadStatusHide();
					}
				}
		);
	}

	private void onBindSucceeded(Object result) {
		StatReporter.report(manager.getActivity(), LogTag.newTag(17));
        // Clears the BDUSS on the account held by LoginManager, if there is one.
        UserAccount baiduAccount=LoginManager.getInstance().getAccount();
        if (baiduAccount!=null){
            baiduAccount.setBduss((String)null);
        }
		// Only a LoginInfo that has token info leads to UpgradeDoneController, which shows the
		// returned account and password. In every other case the activity finishes.
		if(result != null && result instanceof LoginInfo) {
			LoginInfo loginInfo = (LoginInfo) result;
			if (loginInfo.getTokenInfo() != null) {
				UpgradeDoneController upgradeController = new UpgradeDoneController(manager, loginInfo.getTokenInfo().getAccount(), loginInfo.getTokenInfo().getPassword());
				upgradeController.setOkText(ResourceUtils2.getStringByName(manager.getActivity(), "bdp_account_visitor_bind_tip_ok_not_baidu"));
				upgradeController.setListener(new UpgradeDoneController.ConfirmListener() {
					@Override
					public void onConfirm() {
						StatReporter.report(manager.getActivity(), LogTag.newTag(2));
						Bundle bundle = new Bundle();
						// On confirm, platform types 0, 1 and 2 open the default, phone and
						// username login screens; the last two receive index 0. Any other type
						// leaves the current screen in place.
						switch (PlatformSdk.resolvePlatformType(manager.getActivity())) {
							case 0:
								manager.showNextWithoutStack(new DefaultLoginController(manager), null);
								break;
							case 1:
								bundle.putInt("bundle_key_index", 0);
								manager.showNextWithoutStack(new PhoneLoginController(manager), bundle);
								break;
							case 2:
								bundle.putInt("bundle_key_index", 0);
								manager.showNextWithoutStack(new UsernameLoginController(manager), bundle);
								break;
							default:
								break;
						}
					}
				});
				manager.showNextWithoutStack(upgradeController, null);
			} else {
				manager.finishActivity();
			}
		} else {
			manager.finishActivity();
		}
	}

	private void unbindVisitor() {
		// Wraps the release in a CallableTask with no result handler and executes it.
		new CallableTask<Void>(
				new Callable<Void>() {
					@Override
					public Void call() throws Exception {
						RequestContext.getInstance().releaseAccount(manager.getActivity(), account);
						return null;
					}
				},
				null).execute();
	}
}
