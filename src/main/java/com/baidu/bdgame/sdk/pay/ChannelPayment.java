/*
 * Runs a record-only payment flow. startPay shows a loading state and submits a simple record
 * through SdkApi. The callback then reports the outcome through startDefaultRequest, tagged with
 * the fixed channel code. The last result is kept in cashOrderResult so the order serial can go
 * with the report.
 */
package com.baidu.bdgame.sdk.pay;

public class ChannelPayment extends ChannelPayFlow {

    /**
     * This code is passed with every success or fail report this flow makes.
     */
    private static final String channelCode = "10001";

    private PayCenterPresenter presenter;

    private CashOrderCreateResult cashOrderResult;

    public ChannelPayment(PayCenterPresenter presenter) {
        // No channel name is given to the base flow.
        super(null);
        this.presenter = presenter;
    }

    @Override
    public void startPay() {
        presenter.showPayLoading();
        ToastUtils.logOrder(getClass(), payConfig);
        // A false return means the request never started: the loading state is removed and a
        // request-failure tip is shown instead.
        if (!SdkApi.submitSimpleRecord(presenter.getContext(), tracker, listener, payConfig,
                new ResultCallback<CashOrderCreateResult>() {
                    @Override
                    public void onResult(int resultCode, String resultDes, CashOrderCreateResult result) {
                        presenter.hideLoading();
                        // Code 0 reports success. A non-error code reports fail. Any other code
                        // only shows a network tip and reports nothing.
                        if (resultCode == 0) {
                            cashOrderResult = result;
                            startDefaultRequest(PayResultType.success, resultDes,
                                    cashOrderResult == null ? "" : cashOrderResult.getCashOrderSerial(),
                                    ChannelPayment.channelCode);
                        } else if (ResultCodeUtils.isNotErrorCode(resultCode)) {
                            // cashOrderResult is only set on success, so here it holds an earlier
                            // successful result or is null, which gives an empty serial.
                            startDefaultRequest(PayResultType.fail, resultDes,
                                    cashOrderResult == null ? "" : cashOrderResult.getCashOrderSerial(),
                                    ChannelPayment.channelCode);
                        } else {
                            ToastUtils.showNetworkErrorTip(presenter.getContext());
                        }
                    }
                })) {
            presenter.hideLoading();
            ToastUtils.showRequestFailTip(presenter.getContext());
        }
    }

    @Override
    protected boolean isRecordOnly() {
        // Returning true marks this flow as record-only for the base class.
        return true;
    }
}
