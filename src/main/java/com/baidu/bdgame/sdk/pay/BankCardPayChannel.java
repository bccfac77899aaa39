/*
 * Pays by bank card through UnionPayManager for the "BankCard" product. startPay starts at once
 * for a fixed amount or shows the amount picker, and both lead to performBankCardPay.
 * performBankCardPay requests payment parameters via startTaskG and keeps the result in cardInfo.
 * launchCardPay hands the parameter string to UnionPayManager and reports its outcome through
 * startRequest with cardInfo's cash order serial.
 */
package com.baidu.bdgame.sdk.pay;

import android.text.TextUtils;

/**
 * <p/>
 * 类名称：BankCardPayChannel
 */
public class BankCardPayChannel extends ChannelPayFlow {
    private static final String CHANNEL_NAME = "BankCard";

    private PayCenterController payPage;

    /**
     * Set only on a successful request, and read for the serial on later failures and in the
     * UnionPay result.
     */
    private CashParamResult cardInfo;

    public BankCardPayChannel() {
        super(CHANNEL_NAME);
    }

    @Override
    public void startPay() {
        payPage = new PayCenterController(viewManager);
        RecordManager.report(payPage.getContext(), LogTag.newTag(24));
        if (payConfig.isFixedAmount()) {
            startFixPay();
        } else {
            startPayMoneySelect();
        }
    }

    private void startFixPay() {
        commitStartTime();
        performBankCardPay();
    }

    private void startPayMoneySelect() {
        showPayMoneySelect();
    }

    private void performBankCardPay() {
        payPage.showPayLoading();
        ToastUtils.logOrder(getClass(), payConfig);
        final boolean result =
            SdkApi.startTaskG(viewManager.getActivity(), channel, extraListener, tracker, listener,
                payConfig, new RequestCallback<CashParamResult>() {

                    @Override
                    public void onCallback(int resultCode, String message, CashParamResult result) {
                        payPage.hideLoading();
                        // A code 0 with an empty parameter string is not treated as success. It
                        // falls through to the isNotErrorCode check.
                        if (resultCode == 0 && result != null
                            && !TextUtils.isEmpty(result.getParameter())) {
                            cardInfo = result;
                            launchCardPay(result.getParameter());
                        } else if (ResponseCodes.isNotErrorCode(resultCode)) {
                            // The serial here is from an earlier successful request if any, else
                            // "".
                            startRequest(PayResultType.fail, message, cardInfo == null ? ""
                                : cardInfo.getCashOrderSerial());
                        } else {
                            ToastUtils.showNetworkErrorTip(payPage.getContext());
                            RecordManager.report(payPage.getContext(), PerformanceTag
                                .newPerformanceTag(218)
                                .withState(false));
                        }
                    }
                });
        if (!result) {
            payPage.hideLoading();
            ToastUtils.showRequestFailTip(payPage.getContext());
        } else {
            RecordManager.report(payPage.getContext(), PerformanceTag.newPerformanceTag(
                217).withState(true));
        }
    }

    private void showPayMoneySelect() {
        payPage.setAmountChangeListener(new LongCallback() {

            @Override
            public void onValue(long money) {
                RecordManager.report(payPage.getContext(), LogTag.newTag(25));
                payConfig.setAmount(money);
                payConfig.setTotalAmount(money);
                Logger.verboseFor(getClass(), "money cent :" + money);
                performBankCardPay();
            }
        });
        payPage.setAmountOptions(channel.getAmounts(), channel.getStartTime(), channel.getEndTime());
        payPage.setExchangeRate(payConfig);
        payPage.setPayModeName(channelSet.getChannelName());
        viewManager.showNext(payPage, null);
    }

    private void launchCardPay(final String orderInfo) {
        // Returns without starting UnionPay or reporting a result when the channel is not
        // "BankCard".
        if (!BankCardPayChannel.CHANNEL_NAME.equals(channel.getName())) {
            return;
        }

        UnionPayManager.startPayment(payPage.getActivity(), orderInfo,
            new MainThreadCallback<String>() {

                @Override
                public void onResult(PayResultType resultType, String msg) {
                    startRequest(resultType, msg, (cardInfo == null ? "" : cardInfo.getCashOrderSerial()));
                }
            });
        // Runs right after the payment starts, before onResult.
        returnOrderResult();
    }

}
