/*
 * Turns a payment outcome into a result dialog and an activity callback code, polling the server
 * when the order may still settle. start either shows the result at once, or records a submitted
 * result and lets the nested PollHandler query the order detail with a doubling delay until the
 * order succeeds, fails or the time budget runs out. Both the immediate path and every poll
 * outcome end in showPayResult, which reports the channel, shows a PayResultDialog whose button
 * finishes the activity, and sets code 0, -3002 or -3003. release cancels queued polls and closes
 * the loading dialog.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.controller.ViewControllerManager;

/**
 * 支付结果通知Controller
 */
public class PayResultController {

    private ViewControllerManager viewControllerManager;

    private PayResultType type;
    private PayOrder3 payResult;
    private PayChannel payChannel;
    /**
     * Poll budget in milliseconds, at most 180000; a value of 0 makes start skip polling.
     */
    private long timeoutMillis;
    private String tip;      //提示消息

    private PollHandler pollHandler;
    private LoadingDialog loadingDialog;

    public PayResultController(ViewControllerManager manager, PayResultType type, PayOrder3 payResult,
                               PayChannel payChannel, int timeoutSecond, String tip, String orderId) {
        this.viewControllerManager = manager;

        this.type = type;
        this.payResult = payResult;
        // Caps the budget at three minutes, so 300 becomes 180 and gives 180000 ms. Negative
        // values are not raised: -5 gives -5000, which is non-zero, so polling still starts but
        // ends as submitted on the first pending reply.
        if (timeoutSecond > 180) {
            timeoutSecond = 180;
        }
        this.timeoutMillis = timeoutSecond * 1000;
        this.tip = tip;
        this.payChannel = payChannel;

        this.pollHandler = new PollHandler(this, orderId);
        this.loadingDialog = new LoadingDialog(manager.getActivity());
    }

    public void start() {

        // Polling runs only for success or submit with a non-zero timeout; every other case shows
        // its dialog now, with no activity text.
        if ((timeoutMillis == 0)
                || (type == PayResultType.fail) || (type == PayResultType.cancel)
                || (type == PayResultType.notSupport)) {
            // 不需要轮询的结果
            showPayResult(type, tip, null);
            return;
        }

        // Records -3003 before polling starts, so the activity already holds a submitted result
        // while queries are outstanding; showPayResult records the final result when polling ends.
        setSubmittedResult();
        pollHandler.start();
    }

    /**
     * Shows the submitted dialog directly and records -3003, with no polling or channel report. An
     * empty tip is replaced in the field itself by the default submit string, so later calls see
     * that string.
     */
    public void showSubmitDialog() {
        if (TextUtils.isEmpty(tip)) {
            tip = viewControllerManager.getActivity().getString(ResourceHelper.getStringId(viewControllerManager.getActivity(), "bdp_passport_pay_submit"));
        }
        new PayResultDialog(viewControllerManager.getActivity(), PayResultType.submit, new SpannableString(tip), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewControllerManager.finishActivity();
            }
        }).show();

        PayOrderInfo order = (PayOrderInfo) viewControllerManager.getActivity().getIntent().getParcelableExtra("order");
        viewControllerManager.setActivityCallbackResult(-3003, tip, order);
    }

    private void setSubmittedResult() {
        // The order is read from the launching intent's "order" extra and passed along with the
        // callback result.
        PayOrderInfo order = (PayOrderInfo) viewControllerManager.getActivity().getIntent().getParcelableExtra("order");
        String internalTip = tip;
        if (TextUtils.isEmpty(internalTip)) {
            internalTip = viewControllerManager.getActivity().getString(ResourceHelper.getStringId(viewControllerManager.getActivity(), "bdp_passport_pay_submit"));
        }

        viewControllerManager.setActivityCallbackResult(-3003, internalTip, order);
    }

    /**
     * 显示支付结果
     */
    private void showPayResult(PayResultType type, String tip, String activityText) {

        // Defaults to -3003 (submitted); success sets 0 and the failure group sets -3002.
        int resultCode = -3003;
        reportPayChannel();
        SpannableString msg = null;
        Context context = viewControllerManager.getActivity();
        switch (type) {
            case success:
                resultCode = 0;
                if (TextUtils.isEmpty(tip)) {
                    tip = viewControllerManager.getActivity().getString(
                            ResourceHelper.getStringId(viewControllerManager.getActivity(), "bdp_passport_pay"));
                }
                // With a product name, the message is the formatted success string plus ", " and
                // the tip. E.g. a formatted "Bought Gems" and a tip "Thanks" give "Bought Gems,
                // Thanks", and characters 7 to 11 are coloured. Without a name, the tip alone is
                // shown.
                String goodsName = payResult.getProductName();
                if (TextUtils.isEmpty(goodsName)) {
                    msg = new SpannableString(tip);
                } else {
                    String successTip = viewControllerManager.getActivity().getString(
                            ResourceHelper.getStringId(viewControllerManager.getActivity(), "bdp_paycenter_pay_result_notify_success_tip"),
                            goodsName)
                            + ", " + tip;
                    int productNameIndex = successTip.indexOf(goodsName);
                    msg = new SpannableString(successTip);
                    // indexOf returns -1 if the formatted string does not contain the name, and
                    // the text is then shown uncoloured.
                    if (productNameIndex != -1) {
                        msg.setSpan(new ForegroundColorSpan(context.getResources().getColor(
                                ResourceHelper.getColorId(context, "bdp_orange"))), productNameIndex, productNameIndex
                                + goodsName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                break;
            case fail:
            case cancel:
            case notSupport:
                resultCode = -3002;
                if (TextUtils.isEmpty(tip)) {
                    tip = viewControllerManager.getActivity().getString(
                            ResourceHelper.getStringId(viewControllerManager.getActivity(), "bdp_passport_pay_fail"));
                }
                msg = new SpannableString(tip);
                break;
            case submit:
            // submit and any other value share the submitted message and keep code -3003.
            default:
                if (TextUtils.isEmpty(tip)) {
                    tip = viewControllerManager.getActivity().getString(
                            ResourceHelper.getStringId(viewControllerManager.getActivity(), "bdp_passport_pay_submit"));
                }
                msg = new SpannableString(tip);
                break;
        }

        new PayResultDialog(viewControllerManager.getActivity(), type, msg, activityText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewControllerManager.finishActivity();
            }
        }).show();

        // 发送支付结果回调
        PayOrderInfo order = (PayOrderInfo) viewControllerManager.getActivity().getIntent().getParcelableExtra("order");
        // The callback carries the plain tip, possibly the default string, not the composed
        // coloured message shown in the dialog.
        viewControllerManager.setActivityCallbackResult(resultCode, tip, order);
    }

    /**
     * Sends one performance tag per known channel id, each id with its own tag number; a null
     * channel or an unrecognised id reports nothing.
     */
    private void reportPayChannel() {

        if (this.payChannel == null) {
            return;
        }

        if ("BaiduPay".equals(payChannel.getChannelId())) {
            StatReporter.report(viewControllerManager.getActivity(), PerformanceTag.newPerformanceTag(210).withState(true));
        } else if ("AliPay".equals(payChannel.getChannelId())) {
            StatReporter.report(viewControllerManager.getActivity(), PerformanceTag.newPerformanceTag(212).withState(true));
        } else if ("WeixinWallet".equals(payChannel.getChannelId())) {
            StatReporter.report(viewControllerManager.getActivity(), PerformanceTag.newPerformanceTag(214).withState(true));
        } else if ("QQWalletPay".equals(payChannel.getChannelId())) {
            StatReporter.report(viewControllerManager.getActivity(), PerformanceTag.newPerformanceTag(216).withState(true));
        } else if ("BankCardPay".equals(payChannel.getChannelId())) {
            StatReporter.report(viewControllerManager.getActivity(), PerformanceTag.newPerformanceTag(218).withState(true));
        } else if ("QuickPay".equals(payChannel.getChannelId())) {
            StatReporter.report(viewControllerManager.getActivity(), PerformanceTag.newPerformanceTag(220).withState(true));
        } else if ("YiBaoCashCardPay".equals(payChannel.getChannelId())) {
            StatReporter.report(viewControllerManager.getActivity(), PerformanceTag.newPerformanceTag(222).withState(true));
        } else if ("KubiPay".equals(payChannel.getChannelId())) {
            StatReporter.report(viewControllerManager.getActivity(), PerformanceTag.newPerformanceTag(224).withState(true));
        }
    }

    /**
     * Removes queued polls and closes the loading dialog; each is null-checked, though the
     * constructor sets both.
     */
    public void release() {
        if (pollHandler != null) {
            pollHandler.stop();
        }

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Runs polling on the looper of the thread that created it; each message with what 0 issues
     * one order-detail request.
     */
    static class PollHandler extends Handler {

        private static final int MSG_POLL = 2;
        private static final long INITIAL_INTERVAL_MS = 2000L;

        private PayResultController owner;
        private long startTime;
        /**
         * Delay before the next query; start resets it to 2 s and each pending reply doubles it.
         */
        private long pollInterval = INITIAL_INTERVAL_MS;
        private String orderId;

        public PollHandler(PayResultController owner, String orderId) {
            this.owner = owner;
            this.orderId = orderId;
        }

        @Override
        public void handleMessage(Message msg) {

            // The callback sends the reply to handlePollResult, which either schedules the next
            // message or ends polling.
            PayQuery query = PayQuery.of(new ResultCallback<PayOrderInfo2>() {
                @Override
                public void onResult(int resultCode, String resultMessage, PayOrderInfo2 result) {
                    // for request result of pay
                    handlePollResult(resultCode, resultMessage, result);
                }
            });

            // A false return means no request went out, so polling ends at once with a submitted
            // result.
            if (!SdkApi.requestDetail(owner.viewControllerManager.getActivity(), orderId, query)) {
                // if request result failed, assume submitted
                notifyResult(PayResultType.submit, null, null);
                return;
            }

            // register the running query with the controller manager
            owner.viewControllerManager.appendDiscardCallback(query);
        }

        /**
         * Resets the interval and the clock so each run starts fresh at 2 s; the immediate message
         * sends the first query without delay.
         */
        public void start() {
            owner.loadingDialog.show(ResourceHelper.getStringId(owner.viewControllerManager.getActivity(), "bdp_dialog_loading_pay_result"));
            pollInterval = INITIAL_INTERVAL_MS;
            startTime = SystemClock.elapsedRealtime();

            sendEmptyMessage(0);
        }

        private void handlePollResult(int resultCode, String resultMessage, PayOrderInfo2 result) {

            // A failed or empty reply is reported as submitted, not as failed.
            if (resultCode != 0 || result == null) {
                // if request result failed, assume submitted
                notifyResult(PayResultType.submit, null, null);
                return;
            }

            // Status 0 keeps polling, 1 ends as success, and any other value ends as failure.
            switch (result.getStatus()) {
                case 0:
                    // Example with a 10 s budget and instant replies: queries run at about 0 s, 2
                    // s and 6 s. At 6 s the interval is 8 s but only about 4 s remain, so the
                    // fourth query runs at about 10 s, finds no time left, and ends as submitted
                    // with the reply's activity info.
                    long remainingTime = owner.timeoutMillis - (SystemClock.elapsedRealtime() - startTime);
                    Logger.verbose(this.getClass().getSimpleName(), "remainingTime:" + remainingTime);
                    if (remainingTime <= 0) {
                        // rest time less than 0, end query
                        notifyResult(PayResultType.submit, null, result.getActivityInfo());
                        return;
                    }

                    // send delayed msg
                    sendEmptyMessageDelayed(0, remainingTime > pollInterval ? pollInterval : remainingTime);

                    // double the interval for the next query
                    pollInterval *= 2;
                    break;
                case 1:
                    // The server's status description becomes the tip; if it is empty,
                    // showPayResult falls back to the default success string.
                    notifyResult(PayResultType.success, result.getStatusDesc(), result.getActivityInfo());
                    break;
                default:
                    // Failure drops the activity info, so the dialog shows only the tip.
                    notifyResult(PayResultType.fail, result.getStatusDesc(), null);
                    break;
            }
        }

        /**
         * Shows the result dialog first, then dismisses the loading dialog.
         */
        private void notifyResult(PayResultType type, String tip, String activityText) {
            owner.showPayResult(type, tip, activityText);
            owner.loadingDialog.dismiss();
        }

        public void stop() {
            // Removes only queued poll messages with what 0; a query already issued is not touched
            // here.
            removeMessages(0);
        }
    }
}
