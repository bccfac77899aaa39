/*
 * Runs the cash-card payment channel: an optional amount page, a query for the user's bound cards,
 * then either the bound-card chooser or a page for entering a new card. Paying with a bound card
 * or with new card details sends an order request; when the result asks for SMS confirmation, the
 * matching PayProcessor takes over the verification. Every attempt is stored in a record keyed by
 * the card or by the entered details. When the verify dialog closes, the code, countdown step and
 * time are written back to that record, so repeating the same attempt resumes the countdown
 * without another request. Unbinding deletes the card on the server and removes it from the shared
 * list shown by both pages.
 */
package com.baidu.bdgame.sdk.pay;

import java.util.ArrayList;
import java.util.List;

public class YiBaoCashCardFlow extends ChannelPayFlow {

	private static final String TAG = "YiBaoCashCard";

	// views
	private CashCardPayPage cardBindView;
	private BankCardChooseController cardListView;
	private CashCardPayController unbindView;

	/**
	 * The bound-card list from the last successful query; removeCard edits it in place and pushes
	 * it to both pages.
	 */
	private List<BankCardInfo> cards;

	/**
	 * Most recent order result; its cash order serial goes with every final result, or "" when
	 * none exists yet.
	 */
	private PayOrderResult lastResult;
	private PayProcessor cardListController;
	/**
	 * Attempts with already-bound cards from the chooser page, matched by bind id, last digits and
	 * card name.
	 */
	private List<CardBindRecord> unbindRecords;
	private PayProcessor bindController;
	/**
	 * Attempts with newly entered card details, matched by name, bank, card number and phone.
	 */
	private List<BindRecord> bindRecords;

	class CardBindRecord {
		BankCardInfo card;
		PayOrderResult result;
		String message;
		int countdownStep;
		long timestamp;

		private CardBindRecord() {}

		/**
		 * The caller must pass a card whose bind id, last digits and name are non-null, since
		 * equals is called on the stored card's values.
		 */
		public boolean matches(BankCardInfo card) {

			return this.card.getBindId().equals(card.getBindId())
					&& this.card.getCardLast().equals(card.getCardLast())
					&& this.card.getCardName().equals(card.getCardName());
		}
	}

	class BindRecord {
		String cardName;
		String bankName;
		String cardNumber;
		String phone;
		PayOrderResult verifyResult;
		String message;
		int countdownStep;
		long timestamp;

		private BindRecord() {}

		public boolean matches(String cardName, String bankName, String cardNumber, String phone) {

			return this.cardName.equals(cardName)
					&& this.bankName.equals(bankName)
					&& this.cardNumber.equals(cardNumber)
					&& this.phone.equals(phone);
		}
	}

	public YiBaoCashCardFlow() {
		super("YiBaoCashCard");
	}

	@Override
	public void startPay() {

		cardBindView = new CashCardPayPage(viewManager);
		StatReporter.report(cardBindView.getContext(), StatEventIds.newTag(49));
		// With a bound card the query starts at once; otherwise the amount page comes first and
		// its listener starts the query.
		if (payConfig.isCardBound()) {

			onCardStateReady();
		} else {
			showCardAddStep();
		}
	}

	private void onCardStateReady() {

		commitStartTime();
		queryCards();
	}

	private void showCardAddStep() {

		showCardAddFlow();
	}

	private void showCardAddFlow() {
		
		// The chosen amount in cents becomes both amount and fee before the card query.
		cardBindView.setMoneyListener(new LongCallback() {
			@Override
			public void onValue(long value) {
				payConfig.setAmount(value);
				payConfig.setFee(value);
				Logger.verboseFor(getClass(), "money cent :" + value);
				queryCards();
			}
		});
		cardBindView.setExchangeInfo(payConfig);
		List<Long> amounts = channel.getAmounts();
		cardBindView.setAmountOptions(amounts, channel.getStartTime(), channel.getEndTime());
		viewManager.showNext(cardBindView, null);
	}

	/**
	 * Called from each queryCards, so every query builds new pages and processors and empties both
	 * record lists.
	 */
	private void initControllers() {

		unbindRecords = new ArrayList<CardBindRecord>();

		BankCardChooseController.BankCardChooseListener listener = new BankCardChooseController.BankCardChooseListener() {

			@Override
			public void onRefreshRequested() {

				viewManager.onBackPressed();
				showCardList();
			}

			@Override
			public void onBackRequested() {

				viewManager.onBackPressed();
			}
		};

		cardListView = new BankCardChooseController(viewManager);
		cardListView.setListener(listener);

		cardListController = new PayProcessor(cardListView, this);
		AccountDetailListener updateListener = new AccountDetailListener() {

			@Override
			public void onResult(PayOrderResult cardInfo, String message, int countdownStep, long timestamp) {
				updateListSendState(cardInfo, message, countdownStep, timestamp);
			}
		};
		// Verification state of a chooser-page order goes back to its record in unbindRecords.
		cardListController.setCardSelectListener(updateListener);
		configureController(cardListController);

		unbindView = new CashCardPayController(viewManager);
		unbindView.setPayInfo((IdLists) channel.getPayload());
		bindRecords = new ArrayList<BindRecord>();
		bindController = new PayProcessor(unbindView, this);
		configureController(bindController);

		// Verification state of a new-card order goes back to its record in bindRecords.
		bindController.setCardSelectListener(new AccountDetailListener() {

			@Override
			public void onResult(PayOrderResult cardInfo, String message, int countdownStep, long timestamp) {
				updateSendState(cardInfo, message, countdownStep, timestamp);
			}
		});
	}

	/**
	 * Both processors share the same pay config, channel, verify helper, status callback and
	 * tracker.
	 */
	public void configureController(PayProcessor controller) {

		controller.setPayCallback(payConfig);
		controller.setResultHolder((PayProduct<IdLists>) channel);
		controller.setVerifyHelper(extraListener);
		controller.setPayStatusCallback(listener);
		controller.setPayEnvironment(tracker);
	}

	private void queryCards() {

		initControllers();
		ToastUtils.logOrder(getClass(), payConfig);

		cardListView.showLoading(ResourceUtils2.getStringByName(cardListView.getContext(), "bdp_paycenter_yibao_cash_card_query_card_info"));

		boolean success = SdkApi.requestRecordListB(viewManager.getActivity(), channel, new ResultCallback<List<BankCardInfo>>() {

			@Override
			public void onResult(int resultCode, String message, List<BankCardInfo> bankCards) {

				cardListView.hideLoading();

				if (resultCode == 0) {

					// A successful query with a non-empty list leads to the chooser; null or empty
					// leads to the new-card page.
					if (bankCards != null && bankCards.size() > 0) {

						cards = bankCards;
						showCardSelect();
					} else {

						showCardList();
					}
				} else {

					ToastUtils.showNetworkErrorTip(cardListView.getContext());
				}
			}
		});

		// false means the request did not go out, so no callback will hide the loading view.
		if (!success) {
			cardListView.hideLoading();
			ToastUtils.showRequestFailTip(cardListView.getContext());
		}
	}

	private void showCardList() {

		unbindView.setPayCallback(new CardInputCallback() {

			@Override
			public void onResult(String name, String cardNumber, String phone, String bankName) {
				bindCard(name, bankName, cardNumber, phone);
			}
		});

		unbindView.setCardSelector(new CompleteListener() {
			@Override
			public void onComplete(BankCardInfo card) {
				unbindCard(card);
			}
		});

		unbindView.setBankCards(cards);
		// The amount shown is startTime when isUseStartTime holds, otherwise the configured
		// amount; the fee is set from the channel's end time.
		if (isUseStartTime()) {
			unbindView.setAmount(startTime);
		} else {
			unbindView.setAmount(payConfig.getAmount());
		}
		unbindView.setFee(channel.getEndTime());
		viewManager.showNext(unbindView, null);
	}

	private void showVerifyReady() {

		unbindView.setLandscape(true);
	}

	private void bindCard(final String name, final String bankName, final String cardNumber, final String phone) {

		StatReporter.report(cardBindView.getContext(), StatEventIds.newTag(50));

		// The same name, bank, number and phone as an earlier attempt reuses its order and resumes
		// its countdown instead of sending a new request.
		if (bindRecords.size() > 0) {
			for (BindRecord record : bindRecords) {
				if (record.matches(name, bankName, cardNumber, phone)) {
					int countdownStep = computeCountdown(record.countdownStep, record.timestamp);
					bindController.requestPay(record.verifyResult, record.message, countdownStep);
					return;
				}
			}
		}

		unbindView.showPayLoading();

		boolean success = SdkApi.startStringTaskB(unbindView.getContext(), channel, name, bankName, cardNumber, phone, extraListener, tracker, listener, payConfig, new ResultCallback<PayOrderResult>() {

			@Override
			public void onResult(int resultCode, String message, PayOrderResult cardInfo) {

				unbindView.hideLoading();

				// Only a successful request adds a record; a failed one is sent again next time.
				if (resultCode == 0) {

					showVerifyReady();

					lastResult = cardInfo;

					BindRecord record = new BindRecord();
					record.cardName = name;
					record.bankName = bankName;
					record.cardNumber = cardNumber;
					record.phone = phone;
					record.verifyResult = cardInfo;
					bindRecords.add(record);

					// When SMS confirmation is required the bind processor handles verification;
					// otherwise the payment is reported as successful right away.
					if (cardInfo.isSmsConfirm()) {

						bindController.requestBind(record.verifyResult);
					} else {

						startRequest(PayResultType.success, message, lastResult == null ? "" : lastResult.getCashOrderSerial());
					}
				} else {

					// Codes that isNotErrorCode accepts end the flow as a failed payment; any
					// others only show a network tip and log a failed performance event, so the
					// user can try again.
					if (ResultCodeUtils.isNotErrorCode(resultCode)) {

						startRequest(PayResultType.fail, message, lastResult == null ? "" : lastResult.getCashOrderSerial());
					} else {

						ToastUtils.showNetworkErrorTip(cardListView.getContext());
						StatReporter.report(unbindView.getContext(), StatEventBuilder.newPerformanceTag(222).withState(false));
					}
				}
			}
		});

		if (success) {

			StatReporter.report(unbindView.getContext(), StatEventBuilder.newPerformanceTag(221).withState(true));

		} else {

			unbindView.hideLoading();
		}
	}

	private void updateSendState(PayOrderResult cardInfo, String message, int countdownStep, long timestamp) {

		if (bindRecords.size() > 0) {
			for (BindRecord record : bindRecords) {
				// Records are matched by object identity of the order result the processor
				// reports.
				if (record.verifyResult == cardInfo) {
					record.message = message;
					record.countdownStep = countdownStep;
					record.timestamp = timestamp;
					return;
				}
			}
		}
	}

	protected void updateListSendState(PayOrderResult cardInfo, String message, int countdownStep, long timestamp) {

		if (unbindRecords.size() > 0) {
			for (CardBindRecord record : unbindRecords) {
				if (record.result == cardInfo) {
					record.message = message;
					record.countdownStep = countdownStep;
					record.timestamp = timestamp;
					return;
				}
			}
		}
	}

	/**
	 * cards is the list shared by both pages, so the removal shows on each one.
	 */
	private void removeCard(BankCardInfo cardToRemove) {

		cards.remove(cardToRemove);

		cardListView.setBankCards(cards);
		unbindView.setBankCards(cards);
	}

	private void unbindCard(final BankCardInfo card) {

		unbindView.showPayLoading();
		boolean success = SdkApi.deleteItemB(unbindView.getContext(), channel, card, new ResultCallback<Void>() {

			@Override
			public void onResult(int resultCode, String message, Void result) {

				unbindView.hideLoading();

				if (resultCode == 0) {

					removeCard(card);

					unbindView.onUnbindSuccess();
				} else {

					unbindView.onUnbindFailed();
				}
			}
		});

		if (!success) {

			unbindView.hideLoading();

			ToastUtils.showRequestFailTip(unbindView.getContext());
		}
	}

	private void unbindSelectedCard(final BankCardInfo card) {

		cardListView.showPayLoading();
		boolean success = SdkApi.deleteItemB(cardListView.getContext(), channel, card, new ResultCallback<Void>() {

			@Override
			public void onResult(int resultCode, String message, Void result) {

				cardListView.hideLoading();

				if (resultCode == 0) {

					removeCard(card);
					cardListView.onUnbindSuccess();
				} else {

					cardListView.onUnbindFailed();
				}
			}
		});

		if (!success) {

			cardListView.hideLoading();
			ToastUtils.showRequestFailTip(unbindView.getContext());
		}

	}

	private void bindSelectedCard(final BankCardInfo card) {

		StatReporter.report(cardBindView.getContext(), StatEventIds.newTag(50));
		// Same reuse rule as bindCard, matched by the stored card's bind id, last digits and name.
		if (unbindRecords.size() > 0) {
			for (CardBindRecord record : unbindRecords) {
				if (record.matches(card)) {
					int countdownStep = computeCountdown(record.countdownStep, record.timestamp);
					cardListController.requestPay(record.result, record.message, countdownStep);
					return;
				}
			}
		}
		
		cardListView.showPayLoading();
		boolean success = SdkApi.startItemTaskB(cardListView.getContext(), channel, card, extraListener, tracker, listener, payConfig,
				new ResultCallback<PayOrderResult>() {

					@Override
					public void onResult(int resultCode, String message, PayOrderResult cardInfo) {

						cardListView.hideLoading();

						if (resultCode == 0) {

							lastResult = cardInfo;

							CardBindRecord cardRecord = new CardBindRecord();
							cardRecord.card = card;
							cardRecord.result = cardInfo;
							unbindRecords.add(cardRecord);

							if (cardInfo.isSmsConfirm()) {

								cardListController.requestBind(cardRecord.result);
							} else {

								startRequest(PayResultType.success, message, lastResult == null ? "" : lastResult.getCashOrderSerial());
							}
						} else {

							if (ResultCodeUtils.isNotErrorCode(resultCode)) {

								startRequest(PayResultType.fail, message, lastResult == null ? "" : lastResult.getCashOrderSerial());
							} else {

								ToastUtils.showNetworkErrorTip(cardListView.getContext());
								StatReporter.report(unbindView.getContext(), StatEventBuilder.newPerformanceTag(222).withState(false));
							}
						}
					}
				});

		if (success) {

			StatReporter.report(unbindView.getContext(), StatEventBuilder.newPerformanceTag(221).withState(true));
		} else {

			cardListView.hideLoading();
			ToastUtils.showRequestFailTip(unbindView.getContext());
		}
	}

	private void showCardSelect() {

		LoadListener listener = new LoadListener() {

			@Override
			public void onLoaded(BankCardInfo card) {
				bindSelectedCard(card);
			}

			@Override
			public void onError() {

				showCardList();
			}
		};
		cardListView.setCardChooseCallback(listener);
		
		cardListView.setCardSelector(new CompleteListener() {
			
			@Override
			public void onComplete(BankCardInfo card) {
				
				unbindSelectedCard(card);
			}
		});

		cardListView.setBankCards(cards);
		if (isUseStartTime()) {
			cardListView.setAmount(startTime);
		} else {
			cardListView.setAmount(payConfig.getAmount());
		}
		cardListView.setFee(channel.getEndTime());
		viewManager.showNext(cardListView, null);
	}

	// remaining countdown position, counting the seconds passed since the code was sent
	private int computeCountdown(int countdownStep, long timestamp) {

		// The result is a countdown step from 0 to 60 for VerifyPhoneDialog, where 60 means
		// expired.
		int countdownValue = 0;
		// Step 0 means no countdown was recorded, so 60 is returned.
		if (countdownStep == 0) {
			countdownValue = 60;
		} else {

			int diff = (int) ((System.currentTimeMillis() - timestamp) / 1000);

			// For example, step 20 saved 15 seconds ago: 15 is not more than 40, so the result is
			// 35, leaving 25 seconds; after 50 seconds it would be 60.
			if (diff > 60 - countdownStep) {

				countdownValue = 60;
			} else {

				countdownValue = countdownStep + diff;
			}
		}
		return countdownValue;
	}

	/**
	 * Resultcode 0 ends the flow as success and any other value as failure, with the last order's
	 * serial.
	 */
	public void onResult(int resultCode, String message) {
		
		startRequest(resultCode == 0 ? PayResultType.success : PayResultType.fail, message,
				lastResult == null ? "" : lastResult.getCashOrderSerial());
	}
}
