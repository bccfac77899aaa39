/*
 * Runs a credit payment that finishes on a web page. With a preset amount it submits at once;
 * otherwise it first shows an OtherPayScreen for the user to pick an amount. A successful
 * submission returns a jump URL, which a WebPayViewController loads. Both the page's result code
 * and a rejected submission go through handleResult, which maps codes to a result type. For code
 * 1000 it shows a submit dialog itself; for any other code it hands over to the base flow.
 */
package com.baidu.bdgame.sdk.pay;

public class Mo9CreditPayChannel extends ChannelPayFlow {

	private static final String CHANNEL_NAME = "Mo9Credit";

	private JumpUrlResult orderInfo;
	private OtherPayScreen payView;

	public Mo9CreditPayChannel() {
		super(CHANNEL_NAME);
	}

	@Override
	public void startPay() {
		payView = new OtherPayScreen(viewManager);
		StatReporter.report(payView.getContext(), LogTag.newTag(30));
		// hasAmount picks the path: true skips the amount screen and records the start time before
		// submitting.
		if (payConfig.hasAmount()) {
			startAuthorizedPay();
		} else {
			startNewPay();
		}
	}

	private void startAuthorizedPay() {
		commitStartTime();
		submitPayment();
	}

	private void startNewPay() {
		showPayView();
	}

	private void submitPayment() {
		payView.showPayLoading();
		ToastUtils.logOrder(getClass(), payConfig);
		// A false return means nothing was sent, so the loading is hidden here and a
		// request-failure tip is shown.
		if (!SdkApi.startTaskD(payView.getContext(), channel, extraListener,
				tracker, listener, payConfig,
				new ResultCallback<JumpUrlResult>() {
					@Override
					public void onResult(int resultCode, String resultDesc,
							JumpUrlResult data) {
						payView.hideLoading();
						if (resultCode == 0) {
							orderInfo = data;
							onPayOrderCreated();
						} else if (ResultCodeUtils.isNotErrorCode(resultCode)) {
							// Code 0 is passed on purpose, since mapResultCode turns 0 into fail
							// for a rejected submission.
							handleResult(0, resultDesc,
									orderInfo == null ? "" : orderInfo
											.getCashOrderSerial());
						} else {
							ToastUtils.showNetworkErrorTip(payView.getContext());
						}
					}
				})) {
			payView.hideLoading();
			ToastUtils.showRequestFailTip(payView.getContext());
		}
	}

	private void showPayView() {
		payView.setCallback(new LongCallback() {
			@Override
			public void onValue(long value) {
				Logger.verboseFor(getClass(), "onPayMoney ." + value);
				StatReporter.report(payView.getContext(), LogTag.newTag(31));
				// The picked value, in cents, becomes both the total and the paid amount before
				// submitting.
				payConfig.setTotalPriceCent(value);
				payConfig.setPaidCent(value);
				submitPayment();
			}
		});
		payView.setExchangeInfo(payConfig);
		// The screen gets the channel's amount list together with its start and end times.
		payView.setAmounts(channel.getAmounts(), channel.getStartTime(), channel.getEndTime());
		viewManager.showNext(payView, null);
	}

	private void onPayOrderCreated() {
		// Continues to the card page only while the current channel still carries this channel's
		// name.
		if (!CHANNEL_NAME.equals(channel.getName())) {
			return;
		}
		showCreditCardPage();
	}

	private void showCreditCardPage() {
		WebPayViewController payByCard = new WebPayViewController(viewManager);
		payByCard.setInitialUrl(orderInfo.getJumpUrl());
		payByCard.setResultListener(new WebPayResultCallback() {
			
			@Override
			public void onResult(int resultCode, String resultDesc) {
				handleResult(resultCode, resultDesc,
						orderInfo == null ? "" : orderInfo.getCashOrderSerial());
			}
		});
		viewManager.showNext(payByCard, null);
	}
	
	/**
	 * Examples: 0 gives fail, 1 gives success, and 1000 or any other code gives submit.
	 */
	protected PayResultType mapResultCode(int resultCode) {
		switch (resultCode) {
		case 0:
			return PayResultType.fail;
		case 1:
			return PayResultType.success;
		case 1000:
			return PayResultType.submit;
		default:
			return PayResultType.submit;
		}
	}

	/**
	 * 支付结果回调处理
	 */
	protected void handleResult(int resultCode, String resultDesc,
			String orderSerial) {
		PayResultType result = mapResultCode(resultCode);
		// Code 1000 builds and keeps the result controller here, shows its submit dialog and
		// reports the result with the channel's link URL; every other code goes to the base
		// startRequest.
		if (resultCode == 1000) {
			currentRequest = new PayResultController(viewManager, result,
					payConfig, channelSet, channel.getStatus(), resultDesc, orderSerial);
			currentRequest.showSubmitDialog();
			reportResult(result, resultDesc, channel.getLinkUrl());
		} else {
			super.startRequest(result, resultDesc, orderSerial);
		}
	}
}
