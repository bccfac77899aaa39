/*
 * Collects an SMS verification code for a pay order and runs the "get code" countdown on its
 * button. The controller sets listeners and then calls initWindow or startCountdown; if that
 * happens before the content view exists, codeRequestPending defers the start until bindViews. A
 * resend puts the button in a disabled "getting" state, and the timer only starts counting when
 * onCodeSent arrives for the same PayOrderResult instance. On dismissal the order, the typed code,
 * the current countdown step and the time are handed to the send listener, so a later dialog can
 * resume the countdown.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

public class VerifyPhoneDialog extends PayCenterBaseDialog {

	/**
	 * Neither constant is read in this class.
	 */
	public static final int CODE_TYPE_SMS = 0;
	public static final int CODE_TYPE_VOICE = 1;

	private CodeCountdownTimer countdownTimer;
	private AccountStringListener submitListener;

	private AccountListener resendListener;
	private AccountDetailListener sendListener;
	/**
	 * True when initWindow ran before getCodeButton existed; bindViews then starts the timer.
	 */
	private boolean codeRequestPending = false;

	private ImageView closeIcon;
	private EditText codeEdit;
	private Button cancelButton;
	private Button payButton;
	private Button getCodeButton;
	/**
	 * Last tick step from the timer, where the remaining seconds are 60 minus it; resetButton sets
	 * it back to 0.
	 */
	private int countdownSeconds;
	private PayOrderResult cardInfo;

	public VerifyPhoneDialog(Context context) {
		super(context);
	}

	private void bindViews(View view) {
		closeIcon = (ImageView) view.findViewById(ResourceHelper.getId(context,
				"bdp_paycenter_dialog_iv_close"));
		cancelButton = (Button) view.findViewById(ResourceHelper.getId(context,
				"bdp_paycenter_btn_dialog_cancel"));
		payButton = (Button) view.findViewById(ResourceHelper.getId(context,
				"bdp_paycenter_btn_dialog_pay"));
		getCodeButton = (Button) view.findViewById(ResourceHelper.getId(
				context, "bdp_paycenter_btn_get_verify_code"));
		codeEdit = (EditText) view.findViewById(ResourceHelper.getId(context,
				"edt_verify_code"));

		closeIcon.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		payButton.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);

		if (codeRequestPending) {
			startTimer();
		}
		
		// Dismissing in any way (close, cancel, pay) reports the dialog's state through
		// onDialogDismissed.
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				
				onDialogDismissed();
			}
		});

	}
	
	/**
	 * getInputCode reads codeEdit, which is only bound once the content view exists, as it is
	 * whenever the dialog has been shown and dismissed.
	 */
	private void onDialogDismissed() {
		
		if (sendListener != null) {
			sendListener.onResult(cardInfo, getInputCode(), getCountdownSeconds(),
					System.currentTimeMillis());
		}
	}

	public void setSubmitListener(AccountStringListener listener) {
		submitListener = listener;
	}

	public void setListeners(PayOrderResult cardInfo,
			AccountDetailListener sendListener,
			AccountListener resendListener) {

		this.cardInfo = cardInfo;
		this.sendListener = sendListener;
		this.resendListener = resendListener;
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		View view = inflater.inflate(ResourceHelper.getLayout(context,
				"bdp_paycenter_layout_dialog_bank_card_verify_phoneno"), null);
		bindViews(view);
		return view;
	}

	/**
	 * getCodeButton being null means the content view is not built yet.
	 */
	public void initWindow() {

		if (getCodeButton != null) {
			codeRequestPending = false;
			startTimer();
		} else {
			codeRequestPending = true;

		}
	}

	/**
	 * Restores an earlier countdown: the old code is written back into the field and the timer
	 * resumes from the given step.
	 */
	public void startCountdown(String code, int countdown) {

		if (countdownTimer != null) {
			countdownTimer.stop();
		}

		if (codeEdit != null) {

			codeEdit.setText(code);
		}

		countdownTimer = new CodeCountdownTimer(VerifyPhoneDialog.this);
		// A step of 60 means the earlier countdown has run out, so the timer is created but not
		// started and the button is left as it is.
		if (countdown != 60) {
			countdownTimer.setTick(countdown);
			countdownTimer.start();
		}
	}

	public void resetVerifyCode() {
		if (codeEdit != null) {
			codeEdit.setText("");
		}
		codeRequestPending = false;
		if (countdownTimer != null) {
			countdownTimer.stop();
		}
	}

	public int getCountdownSeconds() {

		return countdownSeconds;
	}

	public String getInputCode() {

		return codeEdit.getText().toString().trim();
	}

	@Override
	public void onClick(final View v) {
		v.setClickable(false);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				v.setClickable(true);
			}
		}, 1000L);

		if (v == closeIcon || v == cancelButton) {
			this.dismiss();
		} else if (v == payButton) {
			// A code that is empty after trimming shows a toast and keeps the dialog open.
			if (TextUtils.isEmpty(getInputCode())) {
				ToastHelper.showShortToast(getContext(),
						ResourceUtils2.getStringByName(getContext(),
								"bdp_verify_code_null"));
				return;
			}
			if (submitListener != null) {
				this.dismiss();
				submitListener.onResult(cardInfo, getInputCode());
			}
		} else if (v == getCodeButton) {
			// Ends any running countdown before asking the resend listener for a new code.
			if (countdownTimer != null) {
				countdownTimer.stop();
			}
			if (resendListener != null) {
				resendListener.onResult(cardInfo);
			}

			startTimer();
		}
	}

	private void startTimer() {

		countdownTimer = new CodeCountdownTimer(this);
		countdownTimer.beginSending();
	}
	
	/**
	 * Identity comparison ignores send results for a PayOrderResult other than the one this dialog
	 * was set up with.
	 */
	public void onCodeSent(PayOrderResult cardInfo) {

		if (countdownTimer != null
				&& cardInfo == this.cardInfo) {
			countdownTimer.start();
		}
	}
	
	public void onCodeSendFailed(PayOrderResult cardInfo) {

		if (countdownTimer != null
				&& cardInfo == this.cardInfo) {
			countdownTimer.stop();
		}
	}

	/**
	 * Its callbacks get the dialog as target, turn each tick step into button text and put the
	 * button back when stopped.
	 */
	static class CodeCountdownTimer extends PeriodicHandler {

		public CodeCountdownTimer(VerifyPhoneDialog dialog) {
			super(dialog);
		}

		protected void showSending(VerifyPhoneDialog dialog) {
			dialog.getCodeButton.setText(ResourceHelper.getString(
					dialog.getContext(),
					"bdp_account_bind_phone_verifycode_getting"));
			dialog.getCodeButton.setEnabled(false);
		}

		protected void showCountdown(VerifyPhoneDialog dialog, int step) {

			dialog.countdownSeconds = step;

			// Remaining seconds are 60 minus step, for example step 45 shows 15; at step 60, or
			// when the dialog is not showing, the countdown stops.
			if (step < 60
					&& dialog.isShowing()) {
				dialog.getCodeButton.setText(dialog.context.getString(
						ResourceHelper.getString(dialog.context,
								"bdp_account_bind_phone_verifycode_reget"),
						60 - step));
			} else {
				this.stop();
			}
		}

		protected void resetButton(VerifyPhoneDialog dialog) {

			dialog.countdownSeconds = 0;
			dialog.getCodeButton.setText(ResourceHelper.getString(
					dialog.context, "bdp_account_bind_phone_verifycode_get"));
			dialog.getCodeButton.setEnabled(true);
			// Clearing the dialog's timer makes later onCodeSent and onCodeSendFailed calls do
			// nothing until a new timer is created.
			dialog.countdownTimer = null;
		}

		// shows the "getting" state while the dialog is still referenced
		protected void beginSending() {
			// Returns without touching the button when target no longer yields the dialog.
			VerifyPhoneDialog dialog = (VerifyPhoneDialog) target.get();
			if (dialog == null) {
				return;
			}
			showSending(dialog);
		}

		@Override
		protected void onStop(Object target) {
			resetButton((VerifyPhoneDialog) target);
		}

		@Override
		protected void onTick(Object target, int step) {
			showCountdown((VerifyPhoneDialog) target, step);
		}

		@Override
		protected void onStart(Object target) {
			showSending((VerifyPhoneDialog) target);
		}
	}
}
