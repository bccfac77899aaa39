/*
 * Pays through a Tencent WAP web page. startPay goes straight to requestOrder for a fixed amount,
 * or shows an amount picker that leads to it. A successful order is stored in cashResult. For the
 * channel named "TencentWap", a web view then opens at its jump URL. Results from the order call
 * and the web page both go to handleResult. handleResult turns the code into a status with
 * mapStatus. For code 1000 it shows a submit dialog; otherwise it hands the status to the base
 * startRequest.
 */
package com.baidu.bdgame.sdk.pay;

/**
 * 腾讯 WAP 支付通道
 */
public class TencentWapPayment extends ChannelPayFlow {

    /**
     * This name is passed to the base flow.
     */
    private static final String CHANNEL_NAME = "TencentWap";

    /** 支付页面 */
    private PayCenterController payPage;

    /** 付款订单数据 */
    private CashJumpResult cashResult;

    public TencentWapPayment() {
        super(CHANNEL_NAME);
    }

    @Override
    public void startPay() {
        // A new controller is created on each startPay call.
        payPage = new PayCenterController(viewManager);
        // 日志上报
        StatReporter.report(payPage.getContext(), LogTag.newTag(32));
        if (payConfig.hasAmount()) {
            payFixed();
        } else {
            payUnfixed();
        }
    }

    /**
     * 有固定金额的支付
     * 
     */
    private void payFixed() {
        // The start time is recorded only for fixed amounts, before the order request.
        commitStartTime();
        requestOrder();
    }

    /**
     * 支付非固定金额
     * 
     */
    private void payUnfixed() {
        showPayMoneySelect();
    }

    /**
     * 显示支付金额选择
     * 
     */
    private void showPayMoneySelect() {
        payPage.setAmountChangeListener(new LongCallback() {
            @Override
            public void onValue(long price) {
                Logger.verboseFor(getClass(), "onPayMoney ." + price);
                StatReporter.report(payPage.getContext(), LogTag.newTag(33));
                // The picked price, in cents, sets both the total and the paid amount.
                payConfig.setTotalPriceCent(price);
                payConfig.setPaidCent(price);
                requestOrder();
            }
        });
        payPage.setAmountOptions(channel.getAmounts(), channel.getStartTime(), channel.getEndTime());
        payPage.setExchangeRate(payConfig);
        payPage.setPayModeName(channelSet.getChannelName());
        viewManager.showNext(payPage, null);
    }

    /**
     * 请求订单数据
     * 
     */
    private void requestOrder() {
        payPage.showPayLoading();
        ToastUtils.logOrder(getClass(), payConfig);
        // A false return means the task never started: loading is removed and a request-failure
        // tip is shown.
        if (!SdkApi.startTaskE(payPage.getContext(), channel, extraListener, tracker, listener, payConfig,
                new ResultCallback<CashJumpResult>() {

                    @Override
                    public void onResult(int resultCode, String resultDes, CashJumpResult result) {
                        payPage.hideLoading();
                        if (resultCode == 0) {
                            // The result is stored before the web page opens, because showWapPage
                            // reads the jump URL from cashResult.
                            cashResult = result;
                            openWapIfNeeded();
                        } else if (ResultCodeUtils.isNotErrorCode(resultCode)) {
                            // Code 0 is passed on purpose, because mapStatus maps 0 to fail. The
                            // serial comes from an earlier result or is empty.
                            handleResult(0, resultDes, cashResult == null ? "" : cashResult
                                    .getCashOrderSerial());
                        } else {
                            // Network-type errors only show a tip; no result is reported.
                            ToastUtils.showNetworkErrorTip(payPage.getContext());

                        }
                    }
                })) {
            payPage.hideLoading();
            ToastUtils.showRequestFailTip(payPage.getContext());
        }

    }

    private void openWapIfNeeded() {
        // Only a channel named exactly "TencentWap" opens the page; for any other name the flow
        // stops after the order.
        if ("TencentWap".equals(channel.getName())) {
            showWapPage();
        }
    }

    private void showWapPage() {
        WebPayViewController ctrl = new WebPayViewController(viewManager);
        ctrl.setInitialUrl(cashResult.getJumpUrl());
        ctrl.setResultListener(new WebPayResultCallback() {

            @Override
            public void onResult(int resultCode, String resultDes) {
                // The web page's code goes through the same mapping as the order failure above.
                handleResult(resultCode, resultDes, cashResult == null ? "" : cashResult.getCashOrderSerial());
            }
        });
        viewManager.showNext(ctrl, null);
    }

    /**
     * Maps 0 to fail and 1 to success. 1000 and every other code map to submit; for example, 5
     * gives submit.
     */
    protected PayResultType mapStatus(int resultCode) {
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

    protected void handleResult(int resultCode, String resultDes, String cashOrderSerial) {
        PayResultType status = mapStatus(resultCode);
        // Code 1000 builds a PayResultController, stores it in the inherited currentRequest and
        // shows its submit dialog. It reports with the channel's link URL instead of calling
        // startRequest.
        if (resultCode == 1000) {
            currentRequest = new PayResultController(viewManager, status, payConfig, channelSet, channel.getStatus(),
                    resultDes, cashOrderSerial);
            // 显示支付结果
            currentRequest.showSubmitDialog();
            reportResult(status, resultDes, channel.getLinkUrl());
        } else {
            // Every code other than 1000 goes straight to the base startRequest with the mapped
            // status.
            super.startRequest(status, resultDes, cashOrderSerial);
        }
    }
}
