/*
 * Lets the user type a whole-number amount to pay from the wallet balance, checks it, and hands it
 * to the controller's listener. The constructor reads the wallet amount and hint text from the
 * presenter once, so this view does not see a later change to either. A click passes the throttle
 * and goes to submitPay, which checks the digits and the balance. verifyAndPay then waits for
 * password verification, and notifyAmount passes the typed number to onStepSelected.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Layout that requires input amount to pay
 */
public class BalanceInputView extends LinearLayout {

	private PayVoucherController host;
	private PayCenterPresenter order;
	/**
	 * Read once at construction. submitPay compares the converted input against this value.
	 */
	private long balance;
	private String hintText;
	private EditText amountInput;

	public BalanceInputView(Context context, PayCenterPresenter order, PayVoucherController controller) {
		super(context);


		this.order = order;
		this.balance = order.getWalletAmount();
		this.hintText = order.getExchangeRatioText();
		this.host = controller;

		LinearLayout layout = (LinearLayout) LayoutInflater.from(getContext()).inflate(
				ResourceUtils.getLayoutByName(getContext(), "bdp_paycenter_view_custom_pay"), null);
		bindViews(layout);

		addView(layout, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	private void bindViews(View root) {
		TextView typeView = (TextView) root.findViewById(ResourceUtils.getIdByName(
				getContext(), "bdp_paycenter_tv_use_balance_type"));
		typeView.setText(ResourceUtils2.getStringByName(getContext(), "bdp_paycenter_pay_use_pay"));

		amountInput = (EditText) root.findViewById(ResourceUtils.getIdByName(
				getContext(), "bdp_paycenter_et_input_number"));
		amountInput.setHint(hintText);
		amountInput.setHintTextColor(ResourceUtils2.getColorByName(getContext(), "bdp_color_text_hint"));
		amountInput.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
			                          int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
			                              int after) {
			}

			public void afterTextChanged(Editable s) {
				// A blank field is left alone, so clearing the input never triggers a rewrite.
				if ("".equals(amountInput.getText().toString().trim())) {
					return;
				}
				//数字开头去掉0
				if (s.toString().startsWith("0")) {
					// setText fires this watcher again, so each pass drops one leading zero: "007"
					// becomes "07" and then "7". A lone "0" becomes empty and stops at the blank
					// check above.
					amountInput.setText(s.toString().subSequence(1, s.toString().length()));
					return;
				}
			}
		});

		Button clickButton = (Button) root.findViewById(ResourceUtils.getIdByName(
				getContext(), "bdp_paycenter_btn_balance_pay"));
		clickButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// preventing click too quickly
				if (!ClickThrottle.passesThrottle()) {
					return;
				}

				submitPay();
			}
		});
	}

	/**
	 * Verify and summit pay
	 */
	private void submitPay() {
		String content = amountInput.getText().toString();
		// Only a run of one or more digits passes, so signs, spaces and decimal points are
		// rejected before any parsing.
		if (isValidAmount(content)) {
			try {
				float amount = Float.parseFloat(content);
				// The balance check uses the value returned by AmountUtils.floatToCent, not the
				// typed number.
				long sendTotalAmount = AmountUtils.floatToCent(amount);
				if (sendTotalAmount > balance) {
					ToastUtils.showTip(getContext(), "bdp_paycenter_tip_balance_unenough");
					return;
				}
			} catch (Exception e) {
				// If parsing fails, the field is cleared and the user is told to enter digits
				// only.
				amountInput.setText("");
				ToastUtils.showOnlyNumberTip(getContext());
				return;
			}
		} else {
			ToastUtils.showInvalidAmountTip(getContext());
			return;
		}

		verifyAndPay();
	}

	private void verifyAndPay() {
		// If ensurePwdVerified returns true, the amount is sent at once. Otherwise the listener
		// sends it later, and only when it is called with true.
		if (order.ensurePwdVerified(new StateListener() {

			@Override
			public void onStateChanged(boolean state) {
				if (state) {
					notifyAmount();
				}
			}
		})) {
			notifyAmount();
		}
	}

	/**
	 * Call balance pay if listener is present
	 */
	private void notifyAmount() {
		if (host.getListener() != null) {
			int amount;
			try {
				// The typed number itself goes to the listener, not the converted value. If
				// integer parsing fails, 0 is sent.
				amount = Integer.parseInt(amountInput.getText().toString());
			} catch (Exception e) {
				amount = 0;
			}
			host.getListener().onStepSelected(amount);
		}
	}

	public String getAmountText() {
		return amountInput.getText().toString();
	}

	public void setAmountText(String text) {
		amountInput.setText(text);
	}

	private boolean isValidAmount(String amount) {
		if ("".equals(amount)) {
			return false;
		}
		// The possessive \d++ needs at least one digit and matches the whole string.
		if (amount.matches("\\d++")) {
			return true;
		} else {
			return false;
		}
	}
}
