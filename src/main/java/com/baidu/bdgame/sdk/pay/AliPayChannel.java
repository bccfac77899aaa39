/*
 * Runs an Alipay payment for the pay center and chooses between the Alipay SDK checkout and the
 * fast-pay (agreement) path. startPay either starts at once for a fixed amount or shows the amount
 * picker, and both routes lead to tryFastPay. tryFastPay falls back to doAliPay when the "AliFast"
 * product is missing or the Alipay app is not installed, and otherwise queries fast-pay status and
 * branches on it. Each server step goes through an SdkApi task whose callback hides the loading
 * view and ends in startRequest with a result type and cash order serial, or in a network-error
 * toast. The inherited channel field is shared state: it starts as "AliKuai", and performAgreement
 * and performFastPay switch it to "AliFast".
 */
package com.baidu.bdgame.sdk.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * <p/>
 * 类名称：AliPayChannel
 * <p/>
 * 类描述： 支付宝系列渠道支付流程
 */
public class AliPayChannel extends AbstractPayListController {

    /**
     * Created anew in every startPay, and every other method reads context, activity and loading
     * views from it, so startPay must run before any of them.
     */
    private PayCenterController payPage;
    /**
     * launchAlipayApp appends the URL-encoded jump info to this prefix to build the deep link that
     * the Alipay app opens.
     */
    private static final String ALIPAY_URL_PREFIX =
        "alipays://platformapi/startapp?appId=20000067&url=";

    @Override
    public void startPay() {
        payPage = new PayCenterController(viewManager);
        // findChannel yields null when no product is named "AliKuai". The amount picker
        // (channel.getAmounts) and the name check in performKuaiPay both read this value.
        channel = findChannel("AliKuai");
        RecordManager.report(payPage.getContext(), LogTag.newTag(20));
        if (payConfig.isFixedAmount()) {
            Logger.verbose(AliPayChannel.class.getSimpleName(), "fix pay");
            startFixPay();
        } else {
            Logger.verbose(AliPayChannel.class.getSimpleName(), "nofix pay");
            startPayMoneySelect();
        }
    }

    /**
     * 定额支付
     * */
    private void startFixPay() {
        // Only the fixed-amount path calls commitStartTime. The picker path goes straight to
        // tryFastPay when an amount is chosen.
        commitStartTime();
        tryFastPay();
    }

    private void startPayMoneySelect() {
        showPayMoneySelect();
    }

    /**
     * Linear scan with an exact, case-sensitive name match. With duplicate names the first product
     * in list order wins, and the result is null when nothing matches.
     */
    protected PayProduct findChannel(String channelName) {
        List<PayProduct<?>> channels = channelSet.getProducts();
        for (PayProduct c : channels) {
            if (c.getName().equals(channelName)) {
                return c;
            }
        }
        return null;
    }

    private void tryFastPay() {
        // Either condition alone sends the flow to the plain SDK checkout. Fast pay is queried
        // only when the "AliFast" product exists and the Alipay app is installed.
        if (findChannel("AliFast") == null
            || !AppVersion.isAppInstalled(payPage.getContext(), "com.eg.android.AlipayGphone")) {
            doAliPay();
        } else {
            performFastQuery();
        }
    }

    private void performFastQuery() {
        payPage.showPayLoading();
        ToastUtils.logOrder(getClass(), payConfig);
        // A false return is handled below the call by hiding the loading view and showing the
        // request-failed toast.
        final boolean result =
            SdkApi.startTaskC(payPage.getContext(), channel, extraListener, tracker, listener,
                payConfig, new RequestCallback<PayResult2>() {

                    @Override
                    public void onCallback(int resultCode, String message, PayResult2 result) {
                        Logger.verbose(AliPayChannel.class.getSimpleName(),
                            "fastQuery .. onCallback resultCode:" + resultCode);
                        payPage.hideLoading();
                        // Code 0 hands the result to onFastQueryResult. When isNotErrorCode is
                        // true, the failure is reported with the serial from the pay params if
                        // present, else "". Otherwise only a network toast is shown and no result
                        // is reported.
                        if (resultCode == 0) {
                            onFastQueryResult(result);
                        } else if (ResponseCodes.isNotErrorCode(resultCode)) {
                            startRequest(PayResultType.fail, message,
                                (result != null && result.getPayParams() != null) ? result
                                    .getPayParams().getCashOrderSerial() : "");
                        } else {
                            ToastUtils.showNetworkErrorTip(payPage.getContext());
                        }
                    }
                });
        if (!result) {
            payPage.hideLoading();
            ToastUtils.showRequestFailTip(payPage.getContext());
        }
    }

    protected void onFastQueryResult(final PayResult2 result) {
        final Context context = payPage.getContext();
        // Status 0 goes straight to the SDK checkout with the returned pay params. Status 1 asks
        // whether to pay by fast pay (yes leads to performFastPay, no to doAliPay). Status 2
        // offers to open fast pay. Any other status does nothing.
        switch (result.getStatus()) {
        case 0:
            // 进入支付宝收银台
            performKuaiPay(result.getPayParams());
            break;
        case 1:
            final ConfirmDialog dialog = new ConfirmDialog(payPage.getActivity());
            dialog.setMessage(ResourceStrings.getStringByName(context,
                "bdp_paycenter_alifast_confirm_pay_content"))
                .setNegativeButton(ResourceStrings.getStringByName(context, "bdp_no"),
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            doAliPay();
                        }
                    }, ConfirmDialog.Style.notSuggestion)
                .setPositiveButton(ResourceStrings.getStringByName(context, "bdp_yes"), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        performFastPay(result);
                    }
                });
            dialog.show();
            break;
        case 2:
            final UserAccount account = LoginManager.getInstance().getAccount();
            // With no logged-in account id there is no key for the abandon date, so the pay
            // activity is closed instead.
            if (account == null || TextUtils.isEmpty(account.getAccountId())) {
                payPage.finishActivityFromController();
                break;
            }
            final String accountId = account.getAccountId();
            long abandonDate = SdkPreferences.getAliFastPayAbandonDate(context, accountId);
            // 距上次放弃开通快捷支付不足两个月
            if (System.currentTimeMillis() - abandonDate < 5184000000L) {
                doAliPay();
                break;
            }

            final ConfirmDialog openDialog = new ConfirmDialog(payPage.getActivity());
            openDialog
                .setMessage(ResourceStrings.getStringByName(context,
                    "bdp_paycenter_alifast_confirm_open_content"))
                .setNegativeButton(ResourceStrings.getStringByName(context,
                    "bdp_paycenter_alifast_confirm_open_no"), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        openDialog.dismiss();
                        // 记录时间
                        SdkPreferences.setAliFastPayAbandonDate(context, accountId,
                            System.currentTimeMillis());
                        doAliPay();
                    }
                }, ConfirmDialog.Style.notSuggestion)
                .setPositiveButton(ResourceStrings.getStringByName(context, "bdp_paycenter_alifast_confirm_open_yes"),
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            openDialog.dismiss();
                            performAgreement();
                            // 返回上一页
                            if (!payConfig.isFixedAmount()) {
                                payPage.showPrevious(null);
                            }
                        }
                    });
            openDialog.show();

            break;
        default:
        }
    }

    /**
     * 签署支付宝快捷支付协议
     */
    private void performAgreement() {
        Logger.verbose("BaiduPlatformSDK", "performAgreement .");
        // Reassigns the shared channel to "AliFast", and nothing here resets it. performKuaiPay
        // then returns early, because it acts only while the channel is named "AliKuai".
        channel = findChannel("AliFast");
        payPage.showPayLoading();
        final boolean result =
            SdkApi.startTaskB(payPage.getContext(), channel, extraListener, tracker, listener,
                payConfig, new RequestCallback<CashOrderResult>() {

                    @Override
                    public void onCallback(int resultCode, String message, CashOrderResult result) {
                        Logger.verbose("BaiduPlatformSDK", "performAgreement .. onCallback resultCode:"
                            + resultCode);
                        payPage.hideLoading();
                        // The result must be non-null, because launchAlipayApp reads the jump info
                        // and serial from it.
                        if (resultCode == 0 && result != null) {
                            launchAlipayApp(result);
                        } else if (ResponseCodes.isNotErrorCode(resultCode)) {
                            startRequest(PayResultType.fail, message,
                                result == null ? "" : result.getCashOrderSerial());
                        } else {
                            ToastUtils.showNetworkErrorTip(payPage.getContext());
                            RecordManager.report(payPage.getContext(),
                                PerformanceTag.newPerformanceTag(212)
                                    .withState(false));
                        }
                    }
                });
        if (!result) {
            payPage.hideLoading();
            ToastUtils.showRequestFailTip(payPage.getContext());
        } else {
            RecordManager.report(payPage.getContext(), PerformanceTag
                .newPerformanceTag(211).withState(true));
        }
    }

    private void launchAlipayApp(final CashOrderResult result) {
        // Without the Alipay app the flow ends as a failure with a not-installed message, and no
        // intent is sent.
        if (!AppVersion.isAppInstalled(payPage.getContext(), "com.eg.android.AlipayGphone")) {
            startRequest(
                PayResultType.fail,
                ResourceStrings.getStringByName(payPage.getContext(),
                    "bdp_paycenter_alifast_confirm_not_installed"),
                result == null ? "" : result.getCashOrderSerial());
            return;
        }

        StringBuilder orderInfo = new StringBuilder();
        try {
            orderInfo.append(ALIPAY_URL_PREFIX);
            // Every Java platform supports UTF-8, so the catch is not expected to run. If it did,
            // the URI would hold only the prefix.
            orderInfo.append(URLEncoder.encode(result.getJumpInfo(), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent();
        // Setting the package limits the intent to the Alipay app, so no other handler of the URI
        // scheme receives it.
        intent.setPackage("com.eg.android.AlipayGphone");
        intent.setData(Uri.parse(orderInfo.toString()));
        payPage.getActivity().startActivity(intent);
        // The outcome arrives later as a broadcast with action "com.baidu.bdgame.sdk.ali.action"
        // that carries a PayResultType in "RESULT_STATUS".
        registerResultReceiver(result);
    }

    private void registerResultReceiver(final CashOrderResult result) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.baidu.bdgame.sdk.ali.action");
        viewManager.registerBroadcastReceiver(new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver unregisters before doing anything else, so it handles a single
                // broadcast only.
                viewManager.unregisterBroadcastReceiver(this);
                PayResultType resultType =
                    (PayResultType) intent.getSerializableExtra("RESULT_STATUS");
                String msg = "";
                // Only a cancel gets a message text; every other result type is passed with an
                // empty string.
                if (resultType == PayResultType.cancel) {
                    msg = ResourceStrings.getStringByName(context, "bdp_passport_pay_cancel");
                }
                startRequest(resultType, msg, result == null ? "" : result.getCashOrderSerial());
            }
        }, filter);
    }

    private void performKuaiPay(final PayParams params) {
        Logger.verbose("BaiduPlatformSDK", "performKuaiPay .");
        // When the channel is not "AliKuai" or the params are null it returns silently, with no
        // result reported and the loading view already hidden by the caller.
        if (!"AliKuai".equals(channel.getName()) || params == null) {
            return;
        }
        Logger.verbose(AliPayChannel.class.getSimpleName(), "paychannel id .AliKuai");
        // AlipayTrader shows progress text through onMessage, hides it through onDone, and then
        // delivers the outcome through onResult.
        AlipayTrader.pay(payPage.getActivity(), params.getParameter(),
            new MainThreadCallback<String>() {

                @Override
                public void onResult(PayResultType resultType, String msg) {
                    startRequest(resultType, msg,
                        params == null ? "" : params.getCashOrderSerial());
                }

                @Override
                public void onDone() {
                    payPage.loadStatusHide();
                }

                @Override
                public void onMessage(String msg) {
                    payPage.loadStatusShow(msg);
                }
            });
        // Runs right after the payment is handed off, before onResult arrives.
        returnOrderResult();
    }

    private void performFastPay(final PayResult2 result) {
        Logger.verbose("BaiduPlatformSDK", "performFastPay .");
        channel = findChannel("AliFast");
        payPage.showPayLoading();
        final boolean startResult =
            SdkApi.startTaskB(payPage.getContext(), channel, extraListener, tracker, listener,
                payConfig, new RequestCallback<CashOrderResult>() {

                    @Override
                    public void onCallback(int resultCode, String message, CashOrderResult orderResult) {
                        Logger.verbose("BaiduPlatformSDK", "performFastPay .. onCallback resultCode:"
                            + resultCode);
                        payPage.hideLoading();
                        if (resultCode == 0 && orderResult != null) {
                            // Status 0 counts as paid without opening the app, status 1 needs
                            // confirmation in the Alipay app, and any other status is a failure
                            // shown as a toast.
                            switch (orderResult.getStatus()) {
                            case 0:
                                startRequest(PayResultType.success, message, orderResult.getCashOrderSerial());
                                break;
                            case 1:
                                launchAlipayApp(orderResult);
                                ToastHelper.showShortToast(payPage.getContext(), message);
                                break;
                            default:
                                startRequest(PayResultType.fail, message, orderResult.getCashOrderSerial());
                                ToastHelper.showShortToast(payPage.getContext(), message);
                                break;
                            }
                        } else if (ResponseCodes.isNotErrorCode(resultCode)) {
                            startRequest(PayResultType.fail, message,
                                orderResult == null ? "" : orderResult.getCashOrderSerial());
                        } else {
                            ToastUtils.showNetworkErrorTip(payPage.getContext());
                            RecordManager.report(payPage.getContext(),
                                PerformanceTag.newPerformanceTag(212)
                                    .withState(false));
                        }
                    }
                });
        if (!startResult) {
            payPage.hideLoading();
            ToastUtils.showRequestFailTip(payPage.getContext());
        } else {
            RecordManager.report(payPage.getContext(), PerformanceTag
                .newPerformanceTag(211).withState(true));
        }
    }

    /**
     * Uses whatever product the channel holds when called, so a call made after the switch to
     * "AliFast" reaches performKuaiPay's early return.
     */
    private void doAliPay() {
        payPage.showPayLoading();
        ToastUtils.logOrder(getClass(), payConfig);
        final boolean result =
            SdkApi.startTaskA(payPage.getContext(), channel, extraListener, tracker, listener,
                payConfig, new RequestCallback<PayParams>() {

                    @Override
                    public void onCallback(int resultCode, String message, PayParams params) {
                        Logger.verbose("BaiduPlatformSDK", "doAliPay .. onCallback resultCode:"
                            + resultCode);
                        payPage.hideLoading();
                        if (resultCode == 0) {
                            performKuaiPay(params);
                        } else if (ResponseCodes.isNotErrorCode(resultCode)) {
                            startRequest(PayResultType.fail, message,
                                params == null ? "" : params.getCashOrderSerial());
                        } else {
                            ToastUtils.showNetworkErrorTip(payPage.getContext());
                            RecordManager.report(payPage.getContext(),
                                PerformanceTag.newPerformanceTag(212)
                                    .withState(false));
                        }
                    }
                });
        if (!result) {
            payPage.hideLoading();
            ToastUtils.showRequestFailTip(payPage.getContext());
        } else {
            RecordManager.report(payPage.getContext(), PerformanceTag
                .newPerformanceTag(211).withState(true));
        }
    }

    private void showPayMoneySelect() {
        Logger.verbose(AliPayChannel.class.getSimpleName(), "showPayMoneySelectView .");
        // Each chosen amount is written to both amount and total amount before tryFastPay runs.
        payPage.setAmountChangeListener(new LongCallback() {

            @Override
            public void onValue(long money) {
                RecordManager.report(payPage.getContext(), LogTag.newTag(21));
                payConfig.setAmount(money);
                payConfig.setTotalAmount(money);
                Logger.verbose(AliPayChannel.class.getSimpleName(), "onPayMoney ." + money);
                tryFastPay();
            }
        });
        // Amount options and the availability window come from the current channel product, which
        // must be non-null here.
        payPage.setAmountOptions(channel.getAmounts(), channel.getStartTime(), channel.getEndTime());
        payPage.setExchangeRate(payConfig);
        payPage.setPayModeName(channelSet.getChannelName());
        // The listener and options are set before the page is shown, so the first selection
        // already reaches tryFastPay.
        viewManager.showNext(payPage, null);
    }
}
