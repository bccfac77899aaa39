package com.bridetra.platform.dialog;

import android.app.Activity;

import com.baidu.bdgame.sdk.pay.LoadingDialog;

/**
 * The loading dialog under the name the DK half uses; showMessage shows it with a message.
 */
public class WaitDialog extends LoadingDialog {

	public WaitDialog(Activity activity) {
		super(activity);
	}

	public void showMessage(String message) {
		showLoading(message);
	}
}
