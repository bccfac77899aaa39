/*
 * Submits an order string to the Alipay SDK's PayTask on a worker thread and turns the returned
 * text into a PayResultType delivered through a MainThreadCallback. pay checks the input and
 * builds a trader for one use. runPay posts a "paying" message and starts the thread, which sends
 * message 1 with the result string, or 5 on any exception, to the trader's Handler. The Handler
 * calls postDone and then postResult. prepareAlipay separately constructs a PayTask off the main
 * thread and reports success.
 */
package com.baidu.bdgame.sdk.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

/**
 * 类AlipayTrader.java的实现描述：协助提交阿里支付订单
 */
@SuppressLint("HandlerLeak")
public class AlipayTrader {

    private Activity activity;

    private String orderInfo;

    private MainThreadCallback<String> callback;

    private AlipayTrader(Activity activity, String orderInfo, MainThreadCallback<String> callback) {
        this.activity = activity;
        this.orderInfo = orderInfo;
        this.callback = callback;
    }

    /**
     * 提交交易信息
     * 
     * @param orderInfo -
     * 交易信息
     */
    public static synchronized void pay(Activity activity, String orderInfo,
            MainThreadCallback<String> callback) {
        if (TextUtils.isEmpty(orderInfo)) {
            if (callback != null) {
                callback.postResult(PayResultType.fail, activity.getResources().getString(
                        ResourceUtils.getStringId(activity, "bdp_null_orderinfo")));
            }
            return;
        }
        // Each call gets its own trader, so its handler and callback stay tied to this one order.
        AlipayTrader trader = new AlipayTrader(activity, orderInfo, callback);
        trader.runPay();
    }

    private void runPay() {
        if (TextUtils.isEmpty(orderInfo)) {
            callback.postResult(PayResultType.fail, activity.getResources().getString(
                    ResourceUtils.getStringId(activity, "bdp_null_orderinfo")));
            return;
        }
        if (callback == null) {
            return;
        }

        callback.postMessage(activity.getResources().getString(
                ResourceUtils.getStringId(activity, "bdp_payment_process_paying")));
        // 在子线程中调用支付宝 SDK 支付
        Thread payThread = new Thread() {

            @Override
            public void run() {
                try {
                    // PayTask.pay blocks until the SDK returns, which is why it runs on this
                    // thread and not on the caller's.
                    String result = new PayTask(activity).pay(orderInfo, true);
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = result;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    // Any exception becomes message 5 with no payload, which the handler maps to a
                    // failure.
                    handler.sendEmptyMessage(5);
                }
            }
        };
        payThread.start();
    }

    
    public interface OnAgreementResult {
        void onResult(boolean success);
    }

    // 预备支付系统
    public static void prepareAlipay(final Activity activity,
            final OnAgreementResult listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only constructs a PayTask. The listener always receives true, whatever happened.
                new PayTask(activity);
                if (listener != null) {
                    // The listener is called on this worker thread, not on the main thread.
                    listener.onResult(true);
                }
            }
        }).start();

    }

    /**
     * A Handler built without a Looper binds to the Looper of the thread that constructs the
     * trader, meaning the thread that called pay. That thread must have a Looper.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                // postDone runs for every message before any result, so the progress text is
                // cleared in all cases.
                callback.postDone();
                // 页面处理请求返回的数据
                String string = (String) msg.obj;
                switch (msg.what) {
                case 1:
                    try {
                        Logger.verbose("Alipay trade message", string);
                        
                        String prefix = "resultStatus=";
                        // Skips the prefix plus one "{" character. For
                        // "resultStatus={9000};memo={}" this gives begin 0+13+1=14 and end 18, so
                        // status is "9000".
                        int begin = string.indexOf(prefix)+prefix.length()
                                + 1;
                        int end = string.indexOf("};memo=");
                        String status = string.substring(begin, end);

                        Logger.debug("Alipay trade status", status); // 9000成功；8000处理中；6001取消；其他失败。
                        if (status.equals("9000")) {
                            callback.postResult(
                                    PayResultType.success,
                                    activity.getResources()
                                            .getString(
                                                    ResourceUtils
                                                            .getStringId(
                                                                    activity,
                                                                    "bdp_passport_pay")));
                        } else if (status.equals("8000")) {
                            callback.postResult(
                                    PayResultType.submit,
                                    activity.getResources()
                                            .getString(
                                                    ResourceUtils
                                                            .getStringId(
                                                                    activity,
                                                                    "bdp_passport_pay_submit")));
                        } else if (status.equals("6001")) {
                            // 取消
                            String memo = null;
                            try {
                                prefix = "memo=";
                                // The memo is the text between the first "{" after "memo=" and the
                                // next "}". Any exception leaves memo null.
                                begin = string.indexOf("{", string.indexOf(prefix));
                                end = string.indexOf("}", begin);
                                memo = string.substring(begin+1, end);
                            } catch (Exception e) {
                                memo = null;
                            }
                            callback.postResult(PayResultType.cancel, memo);
                        } else {
                            // 失败
                            String memo = null;
                            try {
                                prefix = "memo=";
                                begin = string.indexOf("{", string.indexOf(prefix));
                                end = string.indexOf("}", begin);
                                memo = string.substring(begin+1, end);
                            } catch (Exception e) {
                                memo = null;
                            }
                            callback.postResult(PayResultType.fail, memo);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A result string that cannot be parsed is reported as submit with no
                        // message, not as fail.
                        callback.postResult(PayResultType.submit, null);
                    }

                    break;

                case 5:
                    //出现异常
                    callback.postResult(PayResultType.fail, null);
                    break;
                default:
                    // Any message code other than 1 or 5 is also reported as submit.
                    callback.postResult(PayResultType.submit, null);
                    break;
                }
                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

}
