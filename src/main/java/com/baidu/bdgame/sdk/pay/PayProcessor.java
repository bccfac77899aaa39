/*
 * Runs phone verification for a card bind or payment: it shows a verification dialog through
 * VerifyPhoneDialogController and starts SDK tasks when the dialog reports back. The dialog's two
 * listeners lead to handleBindResult, which starts a task and updates the dialog's code state from
 * its result, and to verifyPayCode, which starts the verification task under a loading indicator
 * and passes the outcome to the result listener given at construction. The setters supply the
 * objects passed to those tasks, so they should be called before the dialog is shown.
 */
package com.baidu.bdgame.sdk.pay;

public class PayProcessor {
    private PayCenterViewController controller;

    private PayProduct<IdLists> resultHolder;
    private LabelValue2 environment;
    private ApiVersion verifyHelper;
    private PayOrder3 payCallback;
    private ActionBundle statusCallback;
    private VerifyPhoneDialogController cardHelper;
    private AccountDetailListener bindListener;
    private YiBaoCashCardFlow resultListener;

    public PayProcessor(PayCenterViewController controller, YiBaoCashCardFlow resultListener) {
        this.controller = controller;
        this.resultListener = resultListener;
        // The dialog controller is built from the pay controller's activity and lives as long as
        // this object.
        cardHelper = new VerifyPhoneDialogController(controller.getActivity());
    }
    
    public void setCardSelectListener(AccountDetailListener bindListener) {
        this.bindListener = bindListener;
    }
    
    /**
     * Dialog callback that leads to handleBindResult.
     */
    private AccountListener accountListener = new AccountListener() {
        @Override
        public void onResult(PayOrderResult result) {
            handleBindResult(result);
        }
    };
    
    private AccountStringListener accountStringListener = new AccountStringListener() {
        @Override
        public void onResult(PayOrderResult result, String phoneNo) {
            verifyPayCode(result, phoneNo);
        }
    };
    
    public void requestBind(PayOrderResult result) {
        cardHelper.showVerifyDialog(result, bindListener, accountListener, accountStringListener);
        // The dialog is put in the code-sent state right after it is shown.
        cardHelper.onCodeSent(result);
    }
    
    public void requestPay(PayOrderResult result, String controllerName, int finalRetTime) {
        // Shows the dialog with finalRetTime as the countdown, without marking a code sent.
        cardHelper.showVerifyDialogWithCountdown(result, controllerName, finalRetTime, bindListener, accountListener, accountStringListener);
    }
    
    private void handleBindResult(final PayOrderResult result) {
        // Returns whether the task started; its callback marks the code sent on result 0 and
        // failed on any other code.
        boolean started = SdkApi.cancelTaskB(controller.getContext(), result, resultHolder, payCallback, new ResultCallback<Void>() {
            
            @Override
            public void onResult(int resultCode, String message, Void obj) {
                if (resultCode == 0) {
                    cardHelper.onCodeSent(result);
                } else {
                    cardHelper.onCodeSendFailed(result);
                }
            }
        });
        
        // A task that never starts sends no callback, so the code state is reset here and a
        // request-failure tip shown.
        if (!started) {
            cardHelper.resetCodeState(result);
            ToastUtils.showRequestFailTip(controller.getContext());
        }
    }
    
    private void verifyPayCode(PayOrderResult result, String phoneNo) {
        // Loading is shown before starting and hidden on every path: in the callback, or at once
        // if the task did not start.
        controller.showPayLoading();
        
        boolean started = SdkApi.startFileTaskB(controller.getContext(), resultHolder, verifyHelper, result, phoneNo, environment, statusCallback, payCallback, new ResultCallback<Void>() {
            
            @Override
            public void onResult(int resultCode, String message, Void obj) {
                controller.hideLoading();
                
                // Result 0 goes to the result listener; 360101 reopens the dialog with a tip so
                // the code can be entered again; other codes reach the listener only when
                // ResultCodeUtils.isNotErrorCode accepts them, else a network-error tip shows.
                if (resultCode == 0) {
                    resultListener.onResult(resultCode, message);
                } else if (resultCode == 360101) {
                    // verification code rejected
                    cardHelper.showDialog();
                    ToastUtils.showTip(controller.getContext(), "bdp_paycenter_tips_verify_code_fail");
                } else {
                    if (ResultCodeUtils.isNotErrorCode(resultCode)) {
                        resultListener.onResult(resultCode, message);
                    } else {
                        ToastUtils.showNetworkErrorTip(controller.getContext());
                    }
                }
                
            }
        });
        
        if (!started) {
            controller.hideLoading();
            ToastUtils.showRequestFailTip(controller.getContext());
        } else {
            // A started request is reported with performance tag 221 and state true.
            StatReporter.report(controller.getContext(), PerformanceTag.newPerformanceTag(221).withState(true));
        }
    }

    public void setPayCallback(PayOrder3 payCallback) {
        this.payCallback = payCallback;
    }

    public void setPayEnvironment(LabelValue2 environment) {
        this.environment = environment;
    }

    public void setPayStatusCallback(ActionBundle statusCallback) {
        this.statusCallback = statusCallback;
    }

    public void setResultHolder(PayProduct<IdLists> resultHolder) {
        this.resultHolder = resultHolder;
    }

    public void setVerifyHelper(ApiVersion verifyHelper) {
        this.verifyHelper = verifyHelper;
    }
}
