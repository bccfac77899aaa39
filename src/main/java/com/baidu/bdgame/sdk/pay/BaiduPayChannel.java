/*
 * Pays through the Baidu wallet cashier for the "BaiduPay" product. startPay starts at once for a
 * fixed amount or shows the amount picker, whose selection stores the amount and calls
 * performBaiduPay. performBaiduPay requests order data via startTaskF and keeps it in queryResult.
 * launchBaiduPay passes its key to BfbPayProcessor and reports the outcome through startRequest,
 * using its value as the order serial.
 */
package com.baidu.bdgame.sdk.pay;

/**
 * <p/>
 * 类名称：BaiduPayChannel
 */
public class BaiduPayChannel extends ChannelPayFlow {
    private static final String CHANNEL_NAME = "BaiduPay";

    private PayCenterController payPage;

    /**
     * The key is the order info handed to BfbPayProcessor, and the value is the serial given to
     * startRequest. It persists across attempts on this instance.
     */
    private KeyValueBean queryResult;

    public BaiduPayChannel() {
        super(CHANNEL_NAME);
    }


    @Override
    public void startPay() {
        payPage = new PayCenterController(viewManager);
        RecordManager.report(payPage.getContext(), LogTag.newTag(28));
        if (payConfig.isFixedAmount()) {
            startFixPay();
        } else {
            startPayMoneySelect();
        }
    }

    private void startFixPay() {
        commitStartTime();
        performBaiduPay();
    }

    private void startPayMoneySelect() {
        showPayMoneySelect();
    }

    private void performBaiduPay() {
        payPage.showPayLoading();
        ToastUtils.logOrder(getClass(), payConfig);
        final boolean result =
            SdkApi.startTaskF(payPage.getContext(), channel, extraListener,
                tracker, listener, payConfig, new RequestCallback<KeyValueBean>() {

                    @Override
                    public void onCallback(int resultCode, String message, KeyValueBean result) {
                        payPage.hideLoading();
                        // On failure the serial comes from queryResult. That field still holds an
                        // earlier successful query, or is null, in which case "" is used.
                        if (resultCode == 0 && result != null) {
                            queryResult = result;
                            launchBaiduPay();
                        } else {
                            if (ResponseCodes.isNotErrorCode(resultCode)) {
                                startRequest(PayResultType.fail, message, (queryResult == null ? ""
                                    : queryResult.getValue()));
                            } else {
                                ToastUtils.showNetworkErrorTip(payPage.getContext());
                            }
                            RecordManager.report(payPage.getContext(), PerformanceTag
                                .newPerformanceTag(210).withState(
                                        false));
                        }
                    }
                });
        if (!result) {
            payPage.hideLoading();
            ToastUtils.showRequestFailTip(payPage.getContext());
        } else {
            RecordManager.report(payPage.getContext(), PerformanceTag
                .newPerformanceTag(209).withState(true));
        }
    }

    private void launchBaiduPay() {
        // Returns without reporting anything if the channel is not "BaiduPay" or no query result
        // is stored.
        if (!BaiduPayChannel.CHANNEL_NAME.equals(channel.getName()) || queryResult == null) {
            return;
        }
        BfbPayProcessor.pay(viewManager.getActivity(), queryResult.getKey(),
            new MainThreadCallback<String>() {

                @Override
                public void onResult(PayResultType resultType, String msg) {
                    startRequest(resultType, msg, (queryResult == null ? "" : queryResult.getValue()));
                }

            });
        // Runs right after the payment is handed to BfbPayProcessor, before its result arrives.
        returnOrderResult();
    }

    private void showPayMoneySelect() {
        payPage.setAmountChangeListener(new LongCallback() {
            @Override
            public void onValue(long money) {
                RecordManager.report(payPage.getContext(), LogTag.newTag(29));
                // A picked amount is stored and the request starts at once. commitStartTime is
                // called only on the fixed-amount path.
                payConfig.setAmount(money);
                payConfig.setTotalAmount(money);
                Logger.verboseFor(getClass(), "money cent :" + money);
                performBaiduPay();
            }
        });
        payPage.setAmountOptions(channel.getAmounts(), channel.getStartTime(), channel.getEndTime());
        payPage.setExchangeRate(payConfig);
        payPage.setPayModeName(channelSet.getChannelName());
        viewManager.showNext(payPage, null);
    }

}
