/*
 * Pays with Baidu beans by submitting the order through SdkApi.submitRecordB for the first product
 * in channelSet, with no intermediate page. The callback maps code 0 to success and, when
 * isNotErrorCode is true, reports a failure through startRequest. Otherwise it only shows a
 * network toast. host provides the context and the loading view.
 */
package com.baidu.bdgame.sdk.pay;

public class BeanAgreementPayChannel extends ChannelPayFlow {
    private static final String CHANNEL_NAME = "BaiduBean";

    private PayCenterPresenter host;

    private CashPayResult result;

    public BeanAgreementPayChannel(PayCenterPresenter host) {
        super(CHANNEL_NAME);
        this.host = host;
    }

    @Override
    public void startPay() {
        host.showPayLoading();
        ToastUtils.logOrder(getClass(), payConfig);
        final boolean startResult =
            SdkApi.submitRecordB(host.getContext(), channelSet.getProducts().get(0), payConfig,
                tracker, listener, new RequestCallback<CashPayResult>() {
                    @Override
                    public void onCallback(int resultCode, String message, CashPayResult result) {
                        host.hideLoading();
                        if (resultCode == 0) {
                            // The field is set only on success. The failure branch reads whatever
                            // an earlier success left there, or null.
                            BeanAgreementPayChannel.this.result = result;
                            startRequest(PayResultType.success, message,
                                BeanAgreementPayChannel.this.result == null ? ""
                                    : BeanAgreementPayChannel.this.result.getCashOrderSerial());
                        } else if (ResponseCodes.isNotErrorCode(resultCode)) {
                            startRequest(PayResultType.fail, message,
                                BeanAgreementPayChannel.this.result == null ? ""
                                    : BeanAgreementPayChannel.this.result.getCashOrderSerial());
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
