/*
 * Pays through WeChat by way of the BDPWXPaySDK plugin. startPay goes straight to
 * performPayRequest for a fixed amount, or shows an amount picker that calls it. performPayRequest
 * reads the installed plugin and WeChat versions and sends them with the order request. The
 * callback stores the reply in weixinOrder and branches on the code. Code 0 pays with the order's
 * parameter and maps the SDK code to a status. Codes 386101 and 386102 handle a missing or
 * outdated plugin. Other failures report fail or show a network tip. downloadPlugin uses the same
 * stored order to fetch the upgrade.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.baidu.platformsdk.wxpay.BDPWXPaySDK;
import com.baidu.platformsdk.wxpay.BDPWXPayVersion;
import com.baidu.platformsdk.wxpay.IPayCallback;

/**
 * 微信钱包支付
 * 
 */
public class WeixinWalletPayment extends ChannelPayFlow {

    /**
     * This name is passed to the base flow.
     */
    private static final String CHANNEL_NAME = "WeixinWallet";

    /**
     * A new controller is created on each startPay call.
     */
    private PayCenterController payPage;

    /** 订单数据 */
    private WeixinOrder weixinOrder;


    public WeixinWalletPayment() {
        super(CHANNEL_NAME);
    }

    @Override
    public void startPay() {
        // 上报启动支付
        StatReporter.report(viewManager.getActivity(), LogTag.newTag(55));
        // The start is reported before the controller exists, so it uses the activity instead.
        payPage = new PayCenterController(viewManager);
        if (payConfig.hasAmount()) {
            Logger.verbose(WeixinWalletPayment.class.getSimpleName(), "fix pay");
            payFixed();
        } else {
            Logger.verbose(WeixinWalletPayment.class.getSimpleName(), "nofix pay");
            payUnfixed();
        }
    }

    /**
     * 有固定金额的支付
     * 
     */
    private void payFixed() {
    	// The start time is recorded only on the fixed-amount path, before the order request.
    	commitStartTime();
        performPayRequest();
    }

    /**
     * 支付非固定金额
     * 
     */
    private void payUnfixed() {
        showPayMoneySelect();
    }

    /**
     * 请求订单
     */
    private void performPayRequest() {
        payPage.showPayLoading();
        ToastUtils.logOrder(getClass(), payConfig);
        // The version is read once, before the request. It is final because the callback reads it
        // again to choose between update and install texts.
        final BDPWXPayVersion payVersion = BDPWXPaySDK.getBDPWXPayVersion(payPage.getContext());
        // Each version number becomes a string by adding "". A false return means the task never
        // started; otherwise performance tag 213 is reported with state true.
        if (!SdkApi.startTaskWithThreeStrings(payPage.getContext(), channel, extraListener, tracker, listener,
                payConfig, payVersion.getWeiXinPlugInSDKVersion() + "", payVersion.getWeiXinPlugInVersion() + "",
                payVersion.getWeiXinVersion() + "", new ResultCallback<WeixinOrder>() {

                    @Override
                    public void onResult(int resultCode, String resultDes, WeixinOrder result) {
                        Logger.verbose(WeixinWalletPayment.class.getSimpleName(),
                                "requestOrder .. onCallback resultCode:" + resultCode);
                        payPage.hideLoading();
                        // The reply is stored before the code is checked. The fail serial and
                        // downloadPlugin's upgrade URL both read it, and it may be null.
                        weixinOrder = result;
                        if (resultCode == 0) {
                            performPay();
                        } else if (resultCode == 386101) {
                            Context context = payPage.getContext();
                            String message, button;

                            if (payVersion.getWeiXinPlugInVersion() > 0) {
                                message = ResourceUtils2.getStringByName(context,
                                        "bdp_paycenter_weixin_app_need_update");
                                button = ResourceUtils2.getStringByName(context, "bdp_paycenter_weixin_app_update");
                            } else {
                            	
                                message = ResourceUtils2.getStringByName(context,
                                        "bdp_paycenter_weixin_app_not_installed");
                                button = ResourceUtils2.getStringByName(context, "bdp_paycenter_weixin_app_install");
                            }
                            // The negative button closes the dialog and, only when the amount is
                            // not fixed, goes back to the previous page. The positive button
                            // starts the plugin download.
                            final ConfirmDialog2 dialog = new ConfirmDialog2(payPage.getActivity());
                            dialog.setNegativeButton(ResourceUtils2.getStringByName(context,
                                    "bdp_paycenter_weixin_pay_by_others"), new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // 固定金额充值时不返回
                                    if (!payConfig.hasAmount()) {
                                        payPage.showPrevious(null);
                                    }

                                }
                            }, ConfirmDialog2.ButtonStyle.notSuggestion).setPositiveButton(button, new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // 下载更新插件
                                    downloadPlugin();
                                }
                            }).setContent(message);
                            // The dialog is shown first, then tag 214 is reported with state
                            // false.
                            dialog.show();
                            //插件版本低、安装或者拉起微信错误时上报：
                            StatReporter.report(payPage.getContext(),PerformanceTag.newPerformanceTag(214).withState(false));
                        } else if (resultCode == 386102) {
                            // For 386102 the server's message is shown as a toast. The flow goes
                            // back only when the amount is not fixed, and no result is reported.
                            ToastHelper.showShortToast(payPage.getContext(), resultDes);
                            if (!payConfig.hasAmount()) {
                                payPage.showPrevious(null);
                            }
                            //插件版本低、安装或者拉起微信错误时上报：
                            StatReporter.report(payPage.getContext(),PerformanceTag.newPerformanceTag(214).withState(false));
                            
                        } else if (ResultCodeUtils.isNotErrorCode(resultCode)) {
                            // The serial comes from the reply just stored, or is empty when it was
                            // null.
                            startRequest(PayResultType.fail, resultDes, weixinOrder == null ? "" : weixinOrder.getCashOrderSerial());
                        } else {
                            // Network-type errors only show a tip and report tag 214; no result is
                            // started.
                            ToastUtils.showNetworkErrorTip(payPage.getContext());
                            //请求失败时上报：
                            StatReporter.report(payPage.getContext(),PerformanceTag.newPerformanceTag(214).withState(false));
                        }
                    }
                })) {
            payPage.hideLoading();
            ToastUtils.showRequestFailTip(payPage.getContext());
        } else {
        	//发起支付时上报：
            StatReporter.report(payPage.getContext(),PerformanceTag.newPerformanceTag(213).withState(true));
        }

        
    }

    private void downloadPlugin() {
        Logger.verbose(WeixinWalletPayment.class.getSimpleName(), "downloadPlugin .");
        // Without an order or an upgrade URL, the download is skipped and a fail result is
        // reported.
        if (weixinOrder == null || TextUtils.isEmpty(weixinOrder.getUpgradeUrl())) {
            startRequest(PayResultType.fail, null, weixinOrder == null ? "" : weixinOrder.getCashOrderSerial());
            return;
        }
        // The loading state stays until the update callback. Its code is ignored, and no payment
        // result is reported from here.
        payPage.loadStatusShow(null);
        BDPWXPaySDK.updateApp(payPage.getContext(), weixinOrder.getUpgradeVersion(), weixinOrder.getUpgradeUrl(),
                new IPayCallback() {
                    @Override
                    public void onCallback(int resultCode, String resultDes) {
                        payPage.loadStatusHide();
                    }
                });
    }

    /**
     * 支付
     */
    protected void performPay() {
        Logger.verbose(WeixinWalletPayment.class.getSimpleName(), "performPay .");
        // An order without a pay parameter ends as a failure before the SDK is called.
        if (weixinOrder == null || TextUtils.isEmpty(weixinOrder.getParameter())) {
            startRequest(PayResultType.fail, null, weixinOrder == null ? "" : weixinOrder.getCashOrderSerial());
            return;
        }
        BDPWXPaySDK.pay(payPage.getActivity(), weixinOrder.getParameter(), new IPayCallback() {
            @Override
            public void onCallback(int resultCode, String resultDes) {
                // The SDK's code goes through mapStatus, and the order serial goes with the
                // result.
                startRequest(mapStatus(resultCode), resultDes,
                        weixinOrder == null ? "" : weixinOrder.getCashOrderSerial());

            }
        });

    }

    /**
     * Maps 0 to success, 2 to fail and 3 to cancel, and every other code to submit; for example, 1
     * gives submit. This differs from the Tencent WAP mapping, where 0 means fail.
     */
    protected PayResultType mapStatus(int resultCode) {
        PayResultType status;
        switch (resultCode) {
            case 0:
                status = PayResultType.success;
                break;
            case 2:
                status = PayResultType.fail;
                break;
            case 3:
                status = PayResultType.cancel;
                break;
            default:
                status = PayResultType.submit;
                break;
        }
        return status;
    }

    /**
     * 显示支付金额选择
     */
    private void showPayMoneySelect() {
        Logger.verbose(WeixinWalletPayment.class.getSimpleName(), "showPayMoneySelectView .");
        payPage.setAmountChangeListener(new LongCallback() {
            @Override
            public void onValue(long price) {
                StatReporter.report(payPage.getContext(), LogTag.newTag(56));
                // The picked price, in cents, sets both the total and the paid amount before the
                // order request.
                payConfig.setTotalPriceCent(price);
                payConfig.setPaidCent(price);
                Logger.verbose(WeixinWalletPayment.class.getSimpleName(), "onPayMoney ." + price);
                performPayRequest();
            }
        });
        payPage.setAmountOptions(channel.getAmounts(), channel.getStartTime(), channel.getEndTime());
        payPage.setExchangeRate(payConfig);
        payPage.setPayModeName(channelSet.getChannelName());
        // The page shows the picker; performPayRequest runs only when the listener above fires.
        viewManager.showNext(payPage, null);
    }
}
