/*
 * Hosts either the voucher and kudian choice view or the balance input view, and clears its
 * children before attaching either one. It turns each PayMethodView submit step into a call on the
 * controller's listener. It saves the balance input text in the calculator's message when the page
 * is left and restores it when the page is shown again.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class PayMethodContainer extends LinearLayout {
	private PayVoucherController host;
	private PayMethodView payView;
	private BalanceInputView balanceView;

	public PayMethodContainer(Context context, PayVoucherController host) {
		super(context);
		this.host = host;
	}

	/**
	 * Attach bean pay view to container.
	 *
	 */
	public void attachPayView(PayMethodView.PayModeCallback callback) {
		// Without a controller there is no calculator to build the view from, so nothing is
		// attached.
		if (host == null) return;

		removeAllViews();

		payView = new PayMethodView(getContext(), host.getCalculator(), callback);
		payView.setSubmitListener(new PayMethodView.PaySubmitListener() {

			@Override
			public void onPaySubmit(int mode, VoucherInfo voucher, PayInfo kudian, long amount) {
				if (host.getListener() == null) {
					return;
				}

				// mode is PayMethodView's resolveStep value: 1 bean only, 3 voucher only, 5 bean
				// and voucher, 6 kudian only, 8 bean and kudian. Steps 2, 4 and 7 are the merge
				// layouts and are ignored here.
				switch (mode) {
					case 1:
						host.getListener().onNoSelection();
						break;

					case 3:
						host.getListener().onVoucherSelected(voucher);
						break;

					case 5:
						host.getListener().onVoucherConfirm(voucher, amount);
						break;

					case 6:
						host.getListener().onKudianSelected(kudian);
						break;

					case 8:
						host.getListener().onKudianConfirm(kudian, amount);
						break;

					default:
						break;
				}
			}
		});

		addView(payView, new LinearLayout.LayoutParams(
		  ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void onModeChanged(int mode) {
		// The pay view is told about the mode only when the calculator allows voucher or kudian
		// payment.
		if (host.getCalculator().canPayWithVoucherOrKudian()) payView.onPayModeChanged(mode);
	}

	/**
	 * Select bean only
	 *
	 */
	public void selectBeanOnly() {
		if (payView != null) payView.selectBeanOnly();
	}

	public void selectBeanWithMerge() {
		if (payView != null) payView.selectVoucherOnly();
	}

	/**
	 * State 2, which the pay view's voucher choice uses.
	 */
	public void selectVoucherOnly() {
		if (payView != null) payView.selectVoucherOnly();
	}

	public void selectBeanAndVoucher() {
		if (payView != null) payView.selectBeanAndVoucher();
	}

	public void selectBeanAndKudian() {
		if (payView != null) payView.selectBeanAndKudian();
	}

	/**
	 * State 4, which the pay view's own mode choice uses for kudian.
	 */
	public void selectKudianOnly() {
		if (payView != null) payView.selectKudianOnly();
	}

	public void selectNone() {
		if (payView != null) payView.selectNone();
	}

	public void attachBalanceView(PayCenterPresenter order) {
		// Replaces the pay view if one is present. A new balance view is built on each call, so it
		// reads the presenter's current wallet amount.
		removeAllViews();

		balanceView = new BalanceInputView(getContext(), order, host);
		addView(balanceView, new LinearLayout.LayoutParams(
		  ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Refresh pay view
	 */
	private void refreshPayView() {
		// This call rebinds the voucher picker, dismisses any open picker, and reapplies row
		// visibility and the current state.
		payView.isPayEnabled();
	}

	/**
	 * Refresh current payment page
	 */
	public void showPayPage() {
		if (host.getCalculator().canPayWithVoucherOrKudian()) {
			refreshPayView();
		} else if (host.getCalculator().hasPaidWithoutEnabled() && balanceView != null) {
			// Puts back the text saved by submitPayment. A null message becomes an empty field.
			String amount = host.getCalculator().getMessage();
			balanceView.setAmountText(amount == null ? "" : amount);
		}
		// The tips are dismissed whichever branch ran, including when neither did.
		host.dismissTips();
	}

	/**
	 * Dismiss pickers or store the entered amount
	 */
	public void submitPayment() {
		if (host.getCalculator().canPayWithVoucherOrKudian()) {
			// Pickers are closed before leaving, so none stays open over another page.
			payView.cancelPickers();
		} else if (host.getCalculator().hasPaidWithoutEnabled() && balanceView != null) {
			// Keeps the typed amount in the calculator so showPayPage can restore it.
			host.getCalculator().setMessage(balanceView.getAmountText());
		}
		// host.onResume runs after either branch.
		host.onResume();
	}
}
