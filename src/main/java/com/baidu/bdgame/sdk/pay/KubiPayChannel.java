/*
 * Runs one payment channel. It reports a start event and asks for the user's balance, then either
 * opens a PayPage to confirm payment or, when the balance cannot cover the price, shows an info
 * dialog. Confirming on the page calls onPayMoney, which settles the price in payConfig and
 * submits the payment. The submit callback turns the outcome into a success or fail request, or
 * into a network-error tip. balance and payPage are filled by earlier steps and read by later
 * ones, so startPay must run first.
 */
package com.baidu.bdgame.sdk.pay;

import android.widget.Toast;

public class KubiPayChannel extends ChannelPayFlow {

	/**
	 * Set only by a successful profile request; the sufficiency check and the page both read it
	 * afterwards.
	 */
	private PayOrder2 balance;

	private PayPage payPage;
	private CashPayResult payResult;
	private static final String CHANNEL_NAME = "Kubi";

	public KubiPayChannel() {
		super(CHANNEL_NAME);
	}

	@Override
	public void startPay() {
		payPage = new PayPage(viewManager);
		StatReporter.report(payPage.getContext(), LogTag.newTag(36));
		queryBalance();
	}

	private void queryBalance() {
		payPage.showLoading(ResourceUtils2.getStringByName(payPage.getContext(),
				"bdp_paycenter_tips_query_balance"));
		// A false return means the request was not sent, so the loading shown above is hidden here
		// rather than in the callback.
		if (!SdkApi.requestUserProfile(payPage.getContext(),
				new ResultCallback<PayOrder2>() {
					@Override
					public void onResult(final int resultCode,
							final String resultDesc, final PayOrder2 data) {
						payPage.hideLoading();
						// Code 0 with data counts as success; other codes accepted by
						// isNotErrorCode show the server's text, and the rest show a network-error
						// tip.
						if (resultCode == 0 && data != null) {
							balance = data;
							handleBalanceCheck();
						} else if (ResultCodeUtils.isNotErrorCode(resultCode)) {
							ToastUtils.showToast(payPage.getContext(),
									resultDesc);
						} else {
							ToastUtils.showNetworkErrorTip(payPage
									.getContext());
						}
					}

				})) {
			payPage.hideLoading();
			ToastUtils.showRequestFailTip(payPage.getContext());
		}
		return;
	}

	private void handleBalanceCheck() {
		if (isBalanceSufficient()) {
			showPayView();
		} else {
			final String coinName = ResourceUtils2.getStringByName(payPage.getContext(),
							"bdp_paycenter_ku_coin");
			// With no flow manager or no order the method returns quietly and no dialog is shown.
			final OrientationStrategy presenter = null == flowManager ? null
					: flowManager.getOrder();
			if (null == presenter) {
				return;
			}
			// Registers the page's dialog refresher so the info dialog's width is reapplied after
			// an orientation change.
			presenter.addOrientationListener(payPage
					.getBalanceCallback());
			final String title = String.format(ResourceUtils2.getStringByName(payPage.getContext(),
									"bdp_paycenter_tip_bean_pay_title"),
							coinName);
			final String message = String.format(ResourceUtils2.getStringByName(payPage.getContext(),
									"bdp_paycenter_tip_balance_can_not_pay"),
							coinName,
							AmountUtils.formatCalculatedCents(balance));
			payPage.showInfoDialog(title, message);
		}
	}

	private boolean isBalanceSufficient() {
		// Both tests must pass, so a zero balance always leads to the info dialog, even when the
		// total price is zero.
		return AmountUtils.hasEnough(balance, payConfig.getTotalPriceCent())
			&& AmountUtils.calculateCents(balance) > 0;
	}

	private void showPayView() {
		payPage.setPayMoneyListener(new PayMoneyListener() {
			@Override
			public void onPayMoney(long money) {
				Logger.verboseFor(getClass(), "onPayMoney ." + money);
				// With a preset amount the full total is charged and the entered money is ignored;
				// otherwise the user's amount in cents becomes both the total and the paid value.
				if (payConfig.hasAmount()) {
					payConfig.setPaidCent(payConfig.getTotalPriceCent());
				} else {
					StatReporter.report(payPage.getContext(), LogTag.newTag(37));
					payConfig.setTotalPriceCent(money);
					payConfig.setPaidCent(money);
				}
				submitPayment();
			}
		});
		UserInfo user = SdkApi.getSession(payPage.getContext());
		// Without a session only a toast is shown and the page is not pushed, although its
		// listener is already set.
		if (user == null) {
			Toast.makeText(payPage.getContext(), ResourceHelper.getString(payPage.getContext(),
							"bdp_paycenter_tips_unlogin"),
					Toast.LENGTH_SHORT).show();
			return;
		}
		payPage.setAccountName(user.getMaskedName());
		payPage.setAccountInfo(payConfig);
		payPage.setBalance(balance);
		payPage.setAccountType(PayPage.KU_COIN_TYPE);
		viewManager.showNext(payPage, null);
	}

	private void submitPayment() {
		// The submission runs only while the current channel still carries this channel's name.
		if (!CHANNEL_NAME.equals(channel.getName())) {
			return;
		}
		payPage.showPayLoading();
		ToastUtils.logOrder(getClass(), payConfig);
		if (!SdkApi.submitRecordD(viewManager.getActivity(), channel,
				payConfig, tracker, listener,
				new ResultCallback<CashPayResult>() {
					@Override
					public void onResult(final int resultCode,
							final String resultDesc, final CashPayResult data) {
						payPage.hideLoading();
						if (resultCode == 0) {
							payResult = data;
							startRequest(PayResultType.success,
									resultDesc, payResult == null ? "" : payResult.getCashOrderSerial());
						} else if (ResultCodeUtils.isNotErrorCode(resultCode)) {							
							startRequest(PayResultType.fail, resultDesc, payResult == null ? "" : payResult.getCashOrderSerial());
						} else {
							ToastUtils.showNetworkErrorTip(payPage.getContext());
							StatReporter.report(payPage.getContext(),
									PerformanceTag.newPerformanceTag(224)
											.withState(false));
						}
					}
				})) {
			payPage.hideLoading();
			ToastUtils.showRequestFailTip(payPage.getContext());
		} else {
			// This performance tag marks that the request was sent, not how it ended; the outcome
			// is handled in the callback.
			StatReporter.report(payPage.getContext(),
					PerformanceTag.newPerformanceTag(223).withState(true));
		}
	}
}
