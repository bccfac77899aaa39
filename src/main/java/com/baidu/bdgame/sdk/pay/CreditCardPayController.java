/*
 * Drives the credit card payment flow. startPay either queries bound cards at once (when payConfig
 * already has an amount) or first shows an amount screen whose callback sets the price and then
 * queries. An empty query result leads to the new-card page; otherwise the bound-card screen is
 * shown. Both paths create an order through SdkApi. Orders needing SMS confirmation go to a
 * CreditCardRequester's verification dialog; the others report success directly. Each created
 * order is kept as a record, so resubmitting the same card reopens its verification dialog with a
 * countdown instead of creating a new order. The requesters report verification state back into
 * those records.
 */
package com.baidu.bdgame.sdk.pay;

import java.util.ArrayList;
import java.util.List;

/**
 * Controller for credit card payments.
 */
public class CreditCardPayController extends ChannelPayFlow {
    private static final String TYPE_NAME = "CreditCard";

    /**
     * Bound-card screen. It also hosts the loading indicator and the error tips during the card
     * query.
     */
    private CreditCardPayScreen passwordView;
    /**
     * New-card entry page, rebuilt each time initPageViews runs.
     */
    private CreditCardPayPage creditCardView;
    private OtherAmountPayScreen cardPayView;

	/**
	 * Handles verification for orders made from typed card details; bindRequester handles orders
	 * made from bound cards.
	 */
	private CreditCardRequester payRequester;
    private CreditCardRequester bindRequester;

    /**
     * Orders made from typed card details, kept so that a repeated submit can reuse its order.
     * Reset in initPageViews.
     */
    private List<CreditPaymentRecord> payRecords;
	private List<CardPaymentRecord> bindRecords;

	private List<BankCardInfo> boundCards;
	/**
	 * Most recent successful order. Its cash order serial goes with every startRequest call, or an
	 * empty string if there is none.
	 */
	private PayOrderResult lastOrder;

    public CreditCardPayController() {
        super(TYPE_NAME);
    }

    @Override
    public void startPay() {
        cardPayView = new OtherAmountPayScreen(viewManager);
        StatReporter.report(cardPayView.getContext(), StatEventIds.newTag(34));

        // If an amount is already configured, the amount screen is skipped.
        if (payConfig.hasAmount()) {
            startWithCardList();
        } else {
            startWithoutCardList();
        }
    }

	private void startWithCardList() {
		commitStartTime();
		showCardList();
	}

    private void startWithoutCardList() {
		showCardInput();
    }

	private void showCardInput() {
		// The chosen amount in cents becomes both the total and the paid price before the card
		// query starts.
		cardPayView.setAmountListener(new LongCallback() {

			@Override
			public void onValue(long value) {
				payConfig.setTotalPriceCent(value);
				payConfig.setPaidCent(value);
				Logger.verboseFor(this.getClass(), "money cent :" + value);
				showCardList();
			}
		});
		cardPayView.setExchangeRate(payConfig);
		cardPayView.setAmounts(channel.getAmounts(),
				channel.getStartTime(), channel.getEndTime());
		viewManager.showNext(cardPayView, null);
	}

    /**
     * Creates new screens, new requesters and empty record lists on every call, so records from an
     * earlier card query are discarded.
     */
    private void initPageViews() {
		bindRecords = new ArrayList<CardPaymentRecord>();
        passwordView = new CreditCardPayScreen(viewManager);
        // Confirming pops the bound-card screen and opens the new-card page; cancelling only pops.
        passwordView.setListener(new CreditCardPayScreen.CreditCardPayListener() {

            @Override
            public void onConfirm() {
                viewManager.onBackPressed();
                showCreditCardPage();
            }

            @Override
            public void onCancel() {
                viewManager.onBackPressed();
            }
        });
        bindRequester = new CreditCardRequester(passwordView,
                CreditCardPayController.this);
        bindRequester.setResultListener(new AccountDetailListener() {

            @Override
            public void onResult(PayOrderResult order, String message,
                    int retryState, long sendTime) {
                updateBindRecord(order, message, retryState, sendTime);
            }
        });
        configureRequester(bindRequester);

        creditCardView = new CreditCardPayPage(viewManager);
        // The channel payload supplies the length rules that isCardInputValid checks typed cards
        // against.
        creditCardView.setCardInfo((IdLists) channel.getPayload());

		payRecords = new ArrayList<CreditPaymentRecord>();
        payRequester = new CreditCardRequester(creditCardView,
                CreditCardPayController.this);
        configureRequester(payRequester);
        payRequester.setResultListener(new AccountDetailListener() {

            @Override
            public void onResult(PayOrderResult order, String message,
                    int retryState, long sendTime) {
                updatePayRecord(order, message, retryState, sendTime);
            }
        });
    }

    /**
     * Gives a requester the shared payConfig, the channel (cast to PayProduct) and the listeners
     * it passes to SdkApi.
     */
    public void configureRequester(CreditCardRequester requester) {
        requester.setPayInfo(payConfig);
        requester.setCardInfoProvider((PayProduct) channel);
        requester.setUserInfo(extraListener);
        requester.setCardFields(listener);
        requester.setPhoneInfo(tracker);
    }

    private void showCardList() {
        initPageViews();
        ToastUtils.logOrder(getClass(), payConfig);

        passwordView.showLoading(ResourceUtils2.getStringByName(
                        passwordView.getContext(), "bdp_paycenter_credit_query_card_info"));

        // A false return means the query did not start; that case is handled after the call.
        boolean success = SdkApi.requestRecordList(viewManager
                        .getActivity(), channel,
                new ResultCallback<List<BankCardInfo>>() {
                    @Override
                    public void onResult(int resultCode, String message, List<BankCardInfo> t) {
                        passwordView.hideLoading();
                        // Code 0 with a null or empty list opens the new-card page; otherwise the
                        // list is kept and the bound-card screen is shown. Any other code only
                        // shows a network tip.
                        if(resultCode == 0){
                            if(t ==null || t.size()<=0){
                                showCreditCardPage();
                            }else {
                                boundCards = t;
                                showBoundCardList();
                            }
                        }else{
                            ToastUtils.showNetworkErrorTip(passwordView.getContext());
                        }
                    }


                }
        );

        if(!success){
            passwordView.hideLoading();
            ToastUtils.showRequestFailTip(passwordView.getContext());
        }

    }

    private void showCreditCardPage() {
		// Typed details go to payWithCard, and a card chosen for removal in the page's dialog goes
		// to unbindCard.
		creditCardView.setCardCallback(new CardInputCallback() {
            @Override
            public void onResult(String cardNumber, String phone, String validDate, String cvv) {
				payWithCard(cardNumber, phone, validDate, cvv);
			}
        });
        creditCardView.setCardActionListener(new CompleteListener() {
            @Override
            public void onComplete(BankCardInfo info) {
                unbindCard(info);
            }
        });
		creditCardView.setBoundCards(boundCards);

        // isUseStartTime decides whether the stored startTime or payConfig's total price is shown
        // as the amount.
        if (isUseStartTime()) {
            creditCardView.setAmount(startTime);
        }else{
            creditCardView.setAmount(payConfig.getTotalPriceCent());
        }
        // The channel end time becomes the page's maximum and is clamped inside setMaxAmount.
        creditCardView.setMaxAmount(channel.getEndTime());
		viewManager.showNext(creditCardView, null);
	}

    /**
     * Sets the page's landscape flag, which makes CreditCardEntryView ask for confirmation on
     * back.
     */
    private void enableCardSubmit() {
        creditCardView.setLandscape(true);
    }



    private void payWithCard(final String cardNumber, final String phone,
                             final String validDate, final String cvv) {
        StatReporter.report(cardPayView.getContext(), StatEventIds.newTag(35));

        // The same number, phone, date and CVV as an earlier order reopen that order's
        // verification dialog with the remaining countdown, and no new order is created.
        if (payRecords.size() > 0) {
			for (CreditPaymentRecord record : payRecords) {
				if (record.matchesCard(cardNumber, phone, validDate, cvv)) {
					int countdown = computeCountdown(record.retryState,
                            record.sendTime);
					payRequester.resendWithCode(record.order, record.message,
							countdown);
					return;
				}
			}
        }

        creditCardView.showPayLoading();
        boolean success = SdkApi.startStringTask(creditCardView.getContext(),
				channel, cardNumber, phone,
                validDate, cvv, extraListener, tracker, listener, payConfig,
                new ResultCallback<PayOrderResult>() {
                    @Override
                    public void onResult(int resultCode, String resultMsg, PayOrderResult result) {
                        creditCardView.hideLoading();
                        // The record is stored before branching so that updatePayRecord can later
                        // find it by reference. SMS-confirmed orders open the verification dialog;
                        // others finish as success.
                        if(resultCode == 0){
                            enableCardSubmit();
                            lastOrder = result;
                            CreditPaymentRecord record = new CreditPaymentRecord();
                            record.cardNumber = cardNumber;
                            record.phone = phone;
                            record.validDate = validDate;
                            record.cvv = cvv;
                            record.order = result;
                            payRecords.add(record);
                            if(result.isSmsConfirm()) {
                                payRequester.sendOrder(record.order);
                            }else{
                                startRequest(PayResultType.success, resultMsg, lastOrder == null ? "" : lastOrder.getCashOrderSerial());
                            }
                        } else {
                            // Codes accepted by isNotErrorCode end the flow as failed. All other
                            // codes show a network tip and report a failure stat, leaving the page
                            // open for a retry.
                            if(ResultCodeUtils.isNotErrorCode(resultCode)) {
                                startRequest(PayResultType.fail, resultMsg, lastOrder == null ? "" : lastOrder.getCashOrderSerial());
                            } else {
                                ToastUtils.showNetworkErrorTip(passwordView.getContext());
                                StatReporter.report(creditCardView.getContext(), StatEventBuilder.newPerformanceTag(220).withState(false));
                            }
                        }
                    }
                }
        );
        // If the task did not start, only the loading indicator is hidden; a started task reports
        // a performance stat.
        if(!success) {
            creditCardView.hideLoading();
        } else {
            StatReporter.report(creditCardView.getContext(), StatEventBuilder.newPerformanceTag(219).withState(true));
        }
    }

	/**
	 * Matches by reference, so the requester must pass back the very order instance stored at
	 * creation. Only the first match is updated.
	 */
	private void updatePayRecord(PayOrderResult order, String message,
			int retryState, long sendTime) {
		if (payRecords.size() > 0) {
			for (CreditPaymentRecord record : payRecords) {
				if (record.order != order) {
					continue;
				}
				record.message = message;
				record.retryState = retryState;
				record.sendTime = sendTime;

				break;
			}
		}
	}

    /**
     * Removes the card from the list and gives the updated list to both screens.
     */
    private void removeBoundCard(final BankCardInfo info){
        boundCards.remove(info);
        passwordView.setCards(boundCards);
        creditCardView.setBoundCards(boundCards);
    }

    /**
     * On success the card is removed and the cached dialog is dropped, so the next open rebuilds
     * it. On failure the page's initHandler shows a tip and reopens the dialog.
     */
    private void unbindCard(final BankCardInfo info){
        creditCardView.showPayLoading();
        if(!SdkApi.deleteItem(creditCardView.getContext(), channel, info,
                new ResultCallback<Void>() {
                    @Override
                    public void onResult(int resultCode, String resultMsg, Void aVoid) {
                        creditCardView.hideLoading();
                        if(resultCode == 0){
                            removeBoundCard(info);
                            creditCardView.clearCardListDialog();
                        }else{
                            creditCardView.initHandler();
                        }
                    }
                })){
            creditCardView.hideLoading();
            ToastUtils.showRequestFailTip(creditCardView.getContext());
        }
    }


    /**
     * Choosing a card pays with it, onError falls back to the new-card page, and the manage action
     * unbinds the card.
     */
    private void showBoundCardList(){
            passwordView.setSelectionListener(new LoadListener() {
                @Override
                public void onError() {
                    showCreditCardPage();
                }

                @Override
                public void onLoaded(BankCardInfo info) {
                    payWithBoundCard(info);
                }
            });
            passwordView.setManageListener(new CompleteListener() {
                @Override
                public void onComplete(BankCardInfo info) {
                    unbindCardFromList(info);
                }
            });
			passwordView.setCards(boundCards);
            if (isUseStartTime()) {
                passwordView.setAmount(startTime);
            } else {
                passwordView.setAmount(payConfig.getTotalPriceCent());
            }
            passwordView.setMinAmount(channel.getEndTime());
			viewManager.showNext(passwordView, null);
	}

    /**
     * Same removal as unbindCard, but the outcome is reported to the bound-card screen.
     */
    private void unbindCardFromList(final BankCardInfo info){
        passwordView.showPayLoading();
        if(!SdkApi.deleteItem(passwordView.getContext(), channel, info,
                new ResultCallback<Void>() {
                    @Override
                    public void onResult(int resultCode, String resultMsg, Void aVoid) {
                        passwordView.hideLoading();
                        if(resultCode == 0){
                            removeBoundCard(info);
                            passwordView.onCardBindSuccess();
                        }else{
                            passwordView.onRemoveBindFailed();
                        }
                    }
                })){
            passwordView.hideLoading();
            ToastUtils.showRequestFailTip(creditCardView.getContext());
        }
    }


	/**
	 * retryState 0 gives 60. Otherwise the elapsed seconds are added to retryState, unless they
	 * exceed 60 minus retryState, which gives 60. For example, retryState 20 with 10 s elapsed
	 * gives 30, but 45 s elapsed (over 40) gives 60.
	 */
	private int computeCountdown(int retryState, long sendTime) {
		int countdown = 0;
		if (retryState == 0) {
			countdown = 60;

		} else {
			// Milliseconds since sendTime, divided by 1000 and truncated to whole seconds.
			int elapsein = (int) ((System.currentTimeMillis() - sendTime) / 1000);
			if (elapsein > 60 - retryState) {
				countdown = 60;
			} else {
				countdown = retryState + elapsein;
			}
		}
		return countdown;
	}

	private void payWithBoundCard(final BankCardInfo info) {
        StatReporter.report(cardPayView.getContext(), StatEventIds.newTag(35));

        // A bound card matches on bind id, last digits and card name; a match reuses its order.
        if (bindRecords.size() > 0) {
			for (CardPaymentRecord record : bindRecords) {
				if (record.matchesCard(info)) {
					int countdown = computeCountdown(record.retryState,
                            record.sendTime);
					bindRequester.resendWithCode(record.order, record.message,
							countdown);
					return;
				}
			}
        }

        passwordView.showPayLoading();
        boolean success = SdkApi.startItemTask(passwordView.getContext(), channel,
				info, extraListener, tracker, listener, payConfig,
                new ResultCallback<PayOrderResult>() {
                    @Override
                    public void onResult(int resultCode, String resultMsg, PayOrderResult result) {
                        passwordView.hideLoading();
                        if(resultCode == 0){
                            lastOrder = result;
                            CardPaymentRecord record = new CardPaymentRecord();
                            record.card = info;
                            record.order = result;
                            bindRecords.add(record);
                            if(result.isSmsConfirm()) {
                                bindRequester.sendOrder(record.order);
                            }else{
                                startRequest(PayResultType.success, resultMsg, lastOrder == null ? "" : lastOrder.getCashOrderSerial());
                            }
                        } else {
                            if(ResultCodeUtils.isNotErrorCode(resultCode)) {
                                startRequest(PayResultType.fail, resultMsg, lastOrder == null ? "" : lastOrder.getCashOrderSerial());
                            } else {
                                ToastUtils.showNetworkErrorTip(passwordView.getContext());
                                StatReporter.report(creditCardView.getContext(), StatEventBuilder.newPerformanceTag(220).withState(false));
                            }
                        }
                    }
                }
        );
        if(!success){
            passwordView.hideLoading();
            ToastUtils.showRequestFailTip(creditCardView.getContext());
        }else{
            StatReporter.report(creditCardView.getContext(), StatEventBuilder.newPerformanceTag(219).withState(true));
        }

	}

    /**
     * Called by CreditCardRequester after code verification; 0 maps to success and any other code
     * to failure.
     */
    public void onPayResult(int resultCode, String resultMsg) {
        startRequest(resultCode == 0 ? PayResultType.success : PayResultType.fail, resultMsg, lastOrder == null ? "" : lastOrder.getCashOrderSerial());
    }

	/**
	 * Same update as updatePayRecord, applied to bound-card orders and matched by reference.
	 */
	protected void updateBindRecord(PayOrderResult order, String message,
			int retryState, long sendTime) {
		if (bindRecords.size() > 0) {
			for (CardPaymentRecord record : bindRecords) {
				if (record.order != order) {
					continue;
				}
				record.message = message;
				record.retryState = retryState;
				record.sendTime = sendTime;

				break;
			}
		}
	}

    /**
     * One order made from typed card details, plus the verification state the requester last
     * reported. Until a report arrives, retryState stays 0, so computeCountdown returns 60.
     */
    class CreditPaymentRecord {
        String cardNumber;
        String phone;
        String validDate;
        String cvv;
        PayOrderResult order;
        String message;
        int retryState;
        long sendTime;

        private CreditPaymentRecord() {}

        public boolean matchesCard(String cardNumberCheck, String phoneCheck,
                String validDateCheck, String cvvCheck) {
            // Exact string equality on all four fields, so only a resubmit of identical trimmed
            // input matches.
            return cardNumber.equals(cardNumberCheck)
                    && phone.equals(phoneCheck)
                    && validDate.equals(validDateCheck)
                    && cvv.equals(cvvCheck);
        }
    }

    /**
     * Order record for a bound card, with the same verification state fields.
     */
    class CardPaymentRecord {
        BankCardInfo card;
        PayOrderResult order;
        String message;
        int retryState;
        long sendTime;

        private CardPaymentRecord() {}

        public boolean matchesCard(BankCardInfo checking) {
            return card.getBindId().equals(checking.getBindId())
                    && card.getCardLast().equals(checking.getCardLast())
                    && card.getCardName().equals(checking.getCardName());
        }
    }
}
