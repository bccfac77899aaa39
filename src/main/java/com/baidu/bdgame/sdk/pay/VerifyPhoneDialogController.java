/*
 * Keeps one VerifyPhoneDialog per activity and reuses it for each verification request, refreshing
 * its listeners each time. It also shows toasts for send results and passes them to the dialog.
 */
package com.baidu.bdgame.sdk.pay;

import android.app.Activity;

public class VerifyPhoneDialogController {

	private Activity activity;
	private VerifyPhoneDialog dialog;

	public VerifyPhoneDialogController(Activity activity) {
		this.activity = activity;
	}

	/**
	 * The dialog is created once; later calls only swap in the order and listeners.
	 */
	private void ensureDialog(PayOrderResult cardInfo,
		AccountDetailListener sendListener, AccountListener resendListener) {

		if (dialog == null) {
			dialog = new VerifyPhoneDialog(activity);
		}
		dialog.setListeners(cardInfo, sendListener, resendListener);
	}

	public void onCodeSent(PayOrderResult cardInfo) {

		ToastUtils.showTip(activity, "bdp_paycenter_tips_verifycode_send_success");

		if (dialog != null) {
			dialog.onCodeSent(cardInfo);
		}
	}

	public void onCodeSendFailed(PayOrderResult cardInfo) {

		ToastUtils.showTip(activity, "bdp_paycenter_tips_verifycode_send_fail");

		resetCodeState(cardInfo);
	}
	
	public void resetCodeState(PayOrderResult cardInfo) {
		
		if (dialog != null) {
			dialog.onCodeSendFailed(cardInfo);
		}
	}
	
	public void showDialog() {
		
		if (dialog != null) {
			dialog.show();
		}
	}

	public void showVerifyDialog(PayOrderResult cardInfo, AccountDetailListener sendListener,
		AccountListener resendListener, AccountStringListener listener) {

		// A fresh request: the old code and timer are cleared, then initWindow starts or defers
		// the "getting" state.
		ensureDialog(cardInfo, sendListener, resendListener);
		dialog.setSubmitListener(listener);
		dialog.resetVerifyCode();
		dialog.initWindow();
		dialog.show();
	}

	public void showVerifyDialogWithCountdown(PayOrderResult cardInfo,
		String code, int countdown,
		AccountDetailListener sendListener,  AccountListener resendListener,
		AccountStringListener listener) {
		
		ensureDialog(cardInfo, sendListener, resendListener);
		dialog.setSubmitListener(listener);
		// No new code is requested here; the earlier code and countdown step are put back instead.
		dialog.startCountdown(code, countdown);
		dialog.show();
	}

}
