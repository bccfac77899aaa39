/*
 * Drives a game-card payment. startPay builds a GameCardPayController, logs event 26 and shows it.
 * The screen's CardPayCallback logs event 27 and calls submitCardPay, which sends the card through
 * SdkApi.startPagedTaskB and turns the reply into a result screen via startRequest. The amount
 * rules set in showCardInput decide what the user may enter, and submitCardPay writes the chosen
 * amount back into payConfig before the request.
 */
package com.baidu.bdgame.sdk.pay;

/**
 * 游戏点卡支付流程
 * 
 */
public class GameCardPayFlow extends AbstractPayListController {

	private GameCardPayController cardController;

	protected CardRechargeResult cardPayResult;

	@Override
	public void startPay() {
		cardController = new GameCardPayController(viewManager);
		RecordManager.report(cardController.getContext(),
				LogTag.newTag(26));
		showCardInput();
	}

	/**
	 * 显示输入控制器
	 */
	public void showCardInput() {
		// A fixed-amount order sets the minimum to startTime when useStartTime is on, and
		// otherwise to the total price (for example 600 cents); an open-amount order allows any
		// amount from 0.
		if (payConfig.hasAmount()) {
			if (isUseStartTime()) {
				cardController.setMinAmount(startTime);
			} else {
				cardController.setMinAmount(payConfig.getTotalPriceCent());
			}
		} else {
			cardController.setMinAmount(0L);
		}
		cardController.init(channelSet, payConfig);
		cardController.setBalanceMode(payConfig.hasAmount());
		cardController.setPayCallback(new CardPayCallback() {
			@Override
			public void onCardPaySubmit(PayProduct<PayChannelInfo> channel,
					long amountCent, String cardNumber, String cardPassword) {
				Logger.verboseFor(getClass(), "payChannel name :"
						+ channel.getDescription() + ",money cent :"
						+ amountCent);
				LogTag event = LogTag.newTag(27);
				RecordManager.report(cardController.getContext(),
						event);
				submitCardPay(channel, amountCent, cardNumber, cardPassword);
			}
		});
		viewManager.showNext(cardController, null);
	}

	private void submitCardPay(PayProduct<PayChannelInfo> channel,
			long amountCent, String cardNumber, String cardPassword) {
		// For an open-amount order the entered amount becomes the total, so entering 1000 cents
		// sets both total and paid to 1000; a fixed total is left untouched.
		if (!payConfig.hasAmount()) {
			payConfig.setTotalPriceCent(amountCent);
		}
		this.channel = channel;
		payConfig.setPaidCent(amountCent);
		cardController.showPayLoading();
		ToastUtils.logOrder(getClass(), payConfig);
		boolean isOk = SdkApi.startPagedTaskB(viewManager.getActivity(), channel, extraListener, 
				tracker, listener, payConfig, cardNumber, cardPassword, new ResultCallback4<CardRechargeResult>() {
					public void onResult(int resultCode, String resultDesc,
							CardRechargeResult cashResult) {
						cardController.hideLoading();
						// cardPayResult is only set on success; the failure path reports the
						// serial of this attempt from cashResult.
						if (resultCode == 0) {
							cardPayResult = cashResult;
							startRequest(PayResultType.success, resultDesc, cardPayResult == null ? ""
									: cardPayResult.getCashOrderSerial());
						} else if (ResultCodeUtils.isNotErrorCode(resultCode)) {
						    startRequest(PayResultType.fail,  resultDesc, cashResult == null ? ""
	                                    : cashResult.getCashOrderSerial());
						} else {
							ToastUtils.showNetworkErrorTip(cardController.getContext());
						}
					}
				});
		if (!isOk) {
			cardController.hideLoading();
			ToastUtils.showRequestFailTip(cardController.getContext());
		}
	}

}
