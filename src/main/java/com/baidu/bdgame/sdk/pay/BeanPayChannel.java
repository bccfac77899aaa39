/*
 * Pays with Baidu beans by submitting the order through SdkApi.submitRecordA for the first product
 * in channelSet, with no intermediate page. Code 0 is reported as success with the returned
 * serial. When isNotErrorCode is true it reports a failure, and otherwise it only shows a network
 * toast. host provides the context and the loading view.
 */
package com.baidu.bdgame.sdk.pay;

/**
 * <p/>
 * 类名称：BeanPayChannel
 */
public class BeanPayChannel extends ChannelPayFlow {
    private static final String CHANNEL_NAME = "BaiduBean";

    private PayCenterPresenter host;

    private CashPayResult result;

    public BeanPayChannel(PayCenterPresenter host) {
        super(CHANNEL_NAME);
        this.host = host;
    }

    @Override
    public void startPay() {
        host.showPayLoading();
        ToastUtils.logOrder(getClass(), payConfig);
        final boolean startResult =
            SdkApi.submitRecordA(host.getContext(), channelSet.getProducts().get(0), payConfig,
                tracker, listener, new RequestCallback<CashPayResult>() {

                    @Override
                    public void onCallback(int resultCode, String message, CashPayResult result) {
                        host.hideLoading();
                        if (resultCode == 0) {
                            // Stored only on success, so the failure branch reports the serial of
                            // an earlier success, or "".
                            BeanPayChannel.this.result = result;
                            startRequest(PayResultType.success, message,
                                BeanPayChannel.this.result == null ? "" : BeanPayChannel.this.result
                                    .getCashOrderSerial());
                        } else if (ResponseCodes.isNotErrorCode(resultCode)) {
                            startRequest(PayResultType.fail, message,
                                BeanPayChannel.this.result == null ? "" : BeanPayChannel.this.result
                                    .getCashOrderSerial());
                        } else {
                            ToastUtils.showNetworkErrorTip(host.getContext());
                        }
                    }
                });
        if (!startResult) {
            host.hideLoading();
            ToastUtils.showRequestFailTip(host.getContext());
        }
    }

}
