/*
 * Runs the SMS verification step for a credit card order on behalf of CreditCardPayController.
 * sendOrder or resendWithCode opens a VerifyPhoneDialogController wired with three listeners. The
 * result listener comes from the controller, accountListener requests a code through
 * SdkApi.cancelTask, and codeListener submits the entered code through SdkApi.startFileTask. The
 * setters must be called before the dialog fires these listeners, because both requests read the
 * stored fields. Final outcomes return to the controller's onPayResult.
 */
package com.baidu.bdgame.sdk.pay;

public class CreditCardRequester {
    private PayCenterViewController page;
    private VerifyPhoneDialogController verifyDialog;
    private PayProduct<IdLists> cardInfoProvider;
    private PayOrder3 payInfo;
    private ApiVersion userInfo;
    private LabelValue2 phoneInfo;
    private ActionBundle cardFields;
    private AccountDetailListener resultListener;
    private CreditCardPayController creditCardController;

    public CreditCardRequester(PayCenterViewController page,
                               CreditCardPayController creditCardController) {
        this.page = page;
        this.creditCardController = creditCardController;
        // One dialog per requester, reused for every order it verifies.
        verifyDialog = new VerifyPhoneDialogController(this.page.getActivity());
    }

    public void setResultListener(AccountDetailListener resultListener) {
        this.resultListener = resultListener;
    }

    private AccountListener accountListener = new AccountListener() {
        @Override
        public void onResult(PayOrderResult order) {
            bindCard(order);
        }
    };

    private AccountStringListener codeListener = new AccountStringListener() {
        @Override
        public void onResult(PayOrderResult order, String code) {
            verifyCode(order, code);
        }
    };

    /**
     * Opens the dialog for a newly created order and then marks its code as sent.
     */
    public void sendOrder(PayOrderResult order) {
        verifyDialog.showVerifyDialog(order, resultListener, accountListener,
                codeListener);
        verifyDialog.onCodeSent(order);
    }

    /**
     * Reopens the dialog for an earlier order with its last message and the countdown from
     * computeCountdown.
     */
    public void resendWithCode(PayOrderResult order, String message,
                               int countdown) {
        verifyDialog.showVerifyDialogWithCountdown(order, message, countdown,
                resultListener, accountListener, codeListener);
    }

    /**
     * Code 0 marks the code as sent and any other code marks the send as failed. A request that
     * did not start resets the code state and shows a tip.
     */
    private void bindCard(final PayOrderResult orderInfo) {
        boolean success = SdkApi.cancelTask(page.getContext(), orderInfo,
                cardInfoProvider, payInfo, new ResultCallback<Void>() {
                    @Override
                    public void onResult(int resultCode, String resultMsg, Void aVoid) {
                        if(resultCode == 0){
                            verifyDialog.onCodeSent(orderInfo);
                        }else{
                            verifyDialog.onCodeSendFailed(orderInfo);
                        }
                    }
                }
        );
        if(!success){
            verifyDialog.resetCodeState(orderInfo);
            ToastUtils.showRequestFailTip(page.getContext());
        }
    }

    private void verifyCode(final PayOrderResult prepareOrder, String code) {
        page.showPayLoading();
        boolean success = SdkApi.startFileTask(page.getContext(), cardInfoProvider, userInfo,
				prepareOrder, code, phoneInfo, cardFields, payInfo,
                new ResultCallback<Void>() {
                    @Override
                    public void onResult(int resultCode, String resultMsg, Void aVoid) {
                        page.hideLoading();
                        // Code 0 and codes accepted by isNotErrorCode both end the payment through
                        // the controller. 360101 keeps verification open. Any other code shows a
                        // network tip only.
                        if (resultCode == 0) {
                            creditCardController.onPayResult(resultCode,resultMsg);
                        } else if (resultCode == 360101) {
                            // wrong verification code: show the dialog again
                            verifyDialog.showDialog();
                            ToastUtils.showTip(page.getContext(), "bdp_paycenter_tips_verify_code_fail");
                        } else if(ResultCodeUtils.isNotErrorCode(resultCode)) {
                            creditCardController.onPayResult(resultCode, resultMsg);
                        } else {
                            ToastUtils.showNetworkErrorTip(page.getContext());
                        }
                    }
                }
        );
        // If the task did not start, the loading indicator is hidden and a tip is shown; otherwise
        // a performance stat is reported.
        if(!success){
            page.hideLoading();
            ToastUtils.showRequestFailTip(page.getContext());
        } else {
            StatReporter.report(page.getContext(), StatEventBuilder.newPerformanceTag(219).withState(true));
        }
    }

    public void setPayInfo(PayOrder3 payInfo) {
        this.payInfo = payInfo;
    }

    public void setPhoneInfo(LabelValue2 phoneInfo) {
        this.phoneInfo = phoneInfo;
    }

    public void setCardFields(ActionBundle cardFields) {
        this.cardFields = cardFields;
    }

    public void setCardInfoProvider(PayProduct<IdLists> cardInfoProvider) {
        this.cardInfoProvider = cardInfoProvider;
    }

    public void setUserInfo(ApiVersion userInfo) {
        this.userInfo = userInfo;
    }
}
