/*
 * Pays through the QQ wallet. startPay either requests an order at once for a fixed amount or
 * first shows an amount picker that calls requestOrder. When the order request succeeds, the order
 * is stored and openApi is built from the order's app id. If QQ is installed and supports pay,
 * performPay hands a PayApi to QQ. If QQ accepts it, a broadcast receiver waits for the outcome
 * and passes it to startRequest. The fields order, openApi and the static appId are shared between
 * these steps, and appId is shared by every instance.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.pay.PayApi;

/**
 * QQ钱包支付
 */
public class QQWalletPayment extends ChannelPayFlow {

    /**
     * This name is passed to the base flow.
     */
    private static final String CHANNEL_NAME = "QQWallet";

    /** api接口 */
    private IOpenApi openApi;

    /**
     * A new controller is created on each startPay call.
     */
    private PayCenterController payPage;

    /**
     * qq appId
     */
    public static String appId;

    /** 订单数据 */
    private PayOrder order;

    public QQWalletPayment() {
        super(CHANNEL_NAME);
    }

    @Override
    public void startPay() {
        payPage = new PayCenterController(viewManager);
        StatReporter.report(payPage.getContext(), LogTag.newTag(51));
        // hasAmount decides whether the user must first pick an amount.
        if (payConfig.hasAmount()) {
            Logger.verbose(QQWalletPayment.class.getSimpleName(), "fix pay");
            payFixed();
        } else {
            Logger.verbose(QQWalletPayment.class.getSimpleName(), "nofix pay");
            payUnfixed();
        }
    }

    /**
     * 有固定金额的支付
     */
    private void payFixed() {
        // The start time is recorded only on the fixed-amount path, before the order is requested.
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

    private boolean checkQqAvailable() {
        // Both checks must pass. openApi must already be built; the order callback builds it just
        // before calling this.
        if (!openApi.isMobileQQInstalled() || !openApi.isMobileQQSupportApi("pay")) {
            ToastUtils.showChannelErrorTip(payPage.getContext(), "bdp_paycenter_paychannel_error_qq");
            return false;
        }
        return true;
    }

    /**
     * 请求订单
     */
    private void requestOrder() {
        payPage.showPayLoading();
        ToastUtils.logOrder(getClass(), payConfig);
        // A false return means the task never started: loading is removed and a tip is shown.
        // Otherwise performance tag 215 is reported with state true.
        if (!SdkApi.startTaskH(payPage.getContext(), channel, extraListener, tracker, listener, payConfig,
                new ResultCallback<PayOrder>() {

                    @Override
                    public void onResult(int resultCode, String resultDes, PayOrder result) {
                        Logger.verbose(QQWalletPayment.class.getSimpleName(), "requestOrder .. onCallback resultCode:"
                                + resultCode);
                        payPage.hideLoading();
                        // A zero code with a null order does not enter this branch; it goes on to
                        // the later checks.
                        if (resultCode == 0 && result != null) {
                            order = result;
                            // appId is static, so the most recent order's app id is seen by every
                            // instance. openApi is rebuilt for each order.
                            appId = order.getAppId();
                            openApi = OpenApiFactory.getInstance(payPage.getContext(), appId);
                            if (checkQqAvailable()) {
                                performPay();
                            } else {
                                // QQ missing or too old reports notSupport with the same localized
                                // message the toast used.
                                startRequest(PayResultType.notSupport,
                                        payPage.getContext().getString(
                                                ResourceUtils.getStringId(payPage.getContext(),
                                                        "bdp_paycenter_paychannel_error_qq")),
                                        order == null ? "" : order.getSerialNumber());
                            }
                        } else if (ResultCodeUtils.isNotErrorCode(resultCode)) {
                            // order is only set on success, so the serial here comes from an
                            // earlier order or is empty.
                            startRequest(PayResultType.fail, resultDes, order == null ? "" : order.getSerialNumber());
                        } else {
                            // Network-type errors only show a tip and report tag 216 with state
                            // false; no result is started.
                            ToastUtils.showNetworkErrorTip(payPage.getContext());
                            StatReporter
                                    .report(payPage.getContext(), PerformanceTag.newPerformanceTag(216).withState(false));
                        }
                    }
                })) {
            payPage.hideLoading();
            ToastUtils.showRequestFailTip(payPage.getContext());
        } else {
            StatReporter.report(payPage.getContext(), PerformanceTag.newPerformanceTag(215).withState(true));
        }
    }

    /**
     * 支付
     */
    protected void performPay() {
        Logger.verbose(QQWalletPayment.class.getSimpleName(), "performPay .");
        // An order without a token ends the flow as a failure before QQ is called.
        if (order == null || TextUtils.isEmpty(order.getTokenId())) {
            startRequest(PayResultType.fail, null, order == null ? "" : order.getSerialNumber());
            return;
        }
        PayApi api = new PayApi();
        api.appId = order.getAppId();
        api.serialNumber = order.getSerialNumber();
        // The scheme is "qwallet" followed by the app's package name, for example
        // "qwalletcom.example.game".
        api.callbackScheme = "qwallet" + getViewManager().getActivity().getPackageName();
        api.tokenId = order.getTokenId();
        api.pubAcc = order.getPubAcc();
        api.pubAccHint = "";
        api.nonce = order.getNonce();
        // The time is taken locally in milliseconds when the call is built, not from the order.
        api.timeStamp = System.currentTimeMillis();
        api.bargainorId = order.getBargainorId();
        api.sig = order.getSig();
        api.sigType = order.getSigType();
        boolean success = false;
        // execApi is called only if checkParams passes; either step failing leaves success false
        // and reports fail.
        if (api.checkParams()) {
            success = openApi.execApi(api);
        }
        if (success) {
            // returnOrderResult runs first, and the final status arrives later through the
            // broadcast registered next.
            returnOrderResult();
            registerResultReceiver();
        } else {
            startRequest(PayResultType.fail, null, order.getSerialNumber());
        }
    }

    private void registerResultReceiver() {
        // 注册支付结果的广播
        IntentFilter filter = new IntentFilter();
        // Only broadcasts with this action reach the receiver.
        filter.addAction("com.baidu.bdgame.sdk.qq.action");
        viewManager.registerBroadcastReceiver(new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver removes itself on the first broadcast, so each registration handles
                // one result.
                viewManager.unregisterBroadcastReceiver(this);
                // A broadcast without RESULT_STATUS gives a null status to startRequest.
                PayResultType status = (PayResultType) intent.getSerializableExtra("RESULT_STATUS");
                String statusDes = intent.getStringExtra("RESULT_STATUS_DES");
                startRequest(status, statusDes, order == null ? "" : order.getSerialNumber());
            }
        }, filter);
    }

    /**
     * 显示支付金额选择
     */
    private void showPayMoneySelect() {
        Logger.verbose(QQWalletPayment.class.getSimpleName(), "showPayMoneySelectView .");
        payPage.setAmountChangeListener(new LongCallback() {
            @Override
            public void onValue(long price) {
                StatReporter.report(payPage.getContext(), LogTag.newTag(52));
                // The chosen price, in cents, sets both the total and the paid amount. For
                // example, 600 sets both to 600.
                payConfig.setTotalPriceCent(price);
                payConfig.setPaidCent(price);
                Logger.verbose(QQWalletPayment.class.getSimpleName(), "onPayMoney ." + price);
                requestOrder();
            }
        });
        // The amount choices and their time window come from the channel.
        payPage.setAmountOptions(channel.getAmounts(), channel.getStartTime(), channel.getEndTime());
        payPage.setExchangeRate(payConfig);
        payPage.setPayModeName(channelSet.getChannelName());
        // The page shows the picker; requestOrder runs only when the listener above fires.
        viewManager.showNext(payPage, null);
    }
}
