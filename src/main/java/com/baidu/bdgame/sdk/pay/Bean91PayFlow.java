/*
 * Runs a balance payment for the Bean91 channel. startPay creates the PayPage and calls
 * queryBalance, which fetches the account balance asynchronously; startBalancePay then either
 * opens the pay page or shows an info dialog saying the balance cannot cover the price. Once the
 * user confirms an amount, afterPayment sends the flow either through password verification
 * (showFindPassword, then verifyPassword) or straight to payWithBean, which submits the order and
 * hands the outcome to startRequest. The fields balanceResult, passwordResult and findPwdUrl carry
 * results from one asynchronous callback to the next.
 */
package com.baidu.bdgame.sdk.pay;

import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.platformsdk.WebActivity;

public class Bean91PayFlow extends ChannelPayFlow {
    private static final String channelId = "Bean91";

    private MoneyInfo balanceResult;
    private CashPayResult passwordResult;
    private PayPage payView;
    // 找回密码地址
    private String findPwdUrl;

    public Bean91PayFlow() {
        // The channel id given to the parent flow is the same string that afterPayment later
        // compares against channel.getName().
        super(channelId);
    }

    @Override
    public void startPay() {
        // 正常的流程
        payView = new PayPage(viewManager);
        StatReporter.report(payView.getContext(), LogTag.newTag(38));
        queryBalance();
    }

    private void queryBalance() {
        ResultCallback<MoneyInfo> callback = new ResultCallback<MoneyInfo>() {
            @Override
            public void onResult(int resultCode, String msg, MoneyInfo res) {
                payView.hideLoading();
                // The flow continues only when the code is 0 and a result is present; a zero code
                // with a null result falls through to the other two branches.
                if (resultCode == 0 && res != null) {
                    // process the state
                    balanceResult = res;
                    startBalancePay();
                } else if (ResultCodeUtils.isNotErrorCode(resultCode)) {
                    ToastUtils.showToast(payView.getContext(), msg);
                } else {
                    ToastUtils.showNetworkErrorTip(payView.getContext());
                }
            }
        };
        // Start the request
        payView.showLoading(ResourceUtils2.getStringByName(payView.getContext(), "bdp_paycenter_tips_query_balance"));
        // When the call returns false, the loading indicator shown just above is hidden here and a
        // request-failure tip is shown.
        boolean hasLogin = SdkApi.requestBalance(payView.getContext(), callback);
        if (!hasLogin) {
            payView.hideLoading();
            ToastUtils.showRequestFailTip(payView.getContext());
        }
    }

    private void startBalancePay() {
        if (canPayWithBalance()) {
            payWithBalance();
        } else {
            String productName = ResourceUtils2.getStringByName(payView.getContext(), "bdp_paycenter_91_bean");
            // 不足以支付或者不可以支付的金额.
            PayCenterPresenter presenter = null;
            // If there is no flow manager or it has no order presenter, the method returns without
            // showing anything, and the loading indicator has already been hidden by the callback.
            if (flowManager != null) {
                presenter = flowManager.getOrder();
            }
            if (presenter == null) {
                return;
            }
            // Registers the page's balance callback with the order presenter before the
            // insufficient-balance dialog appears.
            presenter.addOrientationListener(payView.getBalanceCallback());
            payView.showInfoDialog(
                    String.format(ResourceUtils2.getStringByName(payView.getContext(), "bdp_paycenter_tip_bean_pay_title"), productName),
                    String.format(ResourceUtils2.getStringByName(payView.getContext(), "bdp_paycenter_tip_balance_can_not_pay"), productName, AmountUtils.formatCalculatedCents(balanceResult.getMoney()))
            );
        }
    }

    /**
     * Both checks must pass: the balance covers the total price, and the balance is positive in
     * cents. For example, a total of 0 and a balance of 0 can pass the first check but fail the
     * second.
     */
    private boolean canPayWithBalance() {
        return AmountUtils.hasEnough(balanceResult.getMoney(), payConfig.getTotalPriceCent())
                && AmountUtils.calculateCents(balanceResult.getMoney()) > 0;
    }

    private void payWithBalance() {
        // The listener is registered before the session check. For an order with a fixed amount,
        // the full total is recorded as paid. Otherwise the amount the user entered becomes both
        // the total and the paid value, so useMoneyCent 500 sets total 500 and paid 500.
        payView.setPayMoneyListener(new PayMoneyListener() {
            @Override
            public void onPayMoney(long useMoneyCent) {
                Logger.verboseFor(getClass(), "money cent :" + useMoneyCent);
                StatReporter.report(payView.getContext(), LogTag.newTag(39));
                if (payConfig.hasAmount()) {
                    payConfig.setPaidCent(payConfig.getTotalPriceCent());
                } else {
                    payConfig.setTotalPriceCent(useMoneyCent);
                    payConfig.setPaidCent(useMoneyCent);
                }
                afterPayment();
            }
        });

        UserInfo userInfo = SdkApi.getSession(payView.getContext());
        // Without a session, a toast is shown and the pay page is never displayed, so onPayMoney
        // cannot fire.
        if (userInfo == null) {
            Toast.makeText(payView.getContext(),
                    ResIdUtils.getStringId(payView.getContext(), "bdp_paycenter_tips_unlogin"),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        payView.setAccountName(userInfo.getMaskedName());
        payView.setAccountInfo(payConfig);
        payView.setBalance(balanceResult.getMoney());
        payView.setAccountType(1);
        viewManager.showNext(payView, null);
    }

    private void afterPayment() {
        // Only the Bean91 channel name moves on from here; for any other name, nothing happens
        // after the amount is chosen.
        if ("Bean91".equals(channel.getName())) {
            // An enabled flag on the queried balance means the account password must be verified
            // before the order is submitted.
            if (balanceResult.isEnabled()) {
                showFindPassword();
            } else {
                payWithBean();
            }
        }
    }

    private void payWithBean() {
        payView.showPayLoading();
        ToastUtils.logOrder(getClass(), payConfig);

        // Code 0 stores the result and reports success with its cash order serial, or "" when it
        // is null. A non-error failure code reports failure with the serial from passwordResult,
        // which is not updated on that path and so still holds any earlier successful result. Any
        // other code only shows a network error.
        boolean hasLogin = SdkApi.submitRecordC(
                viewManager.getActivity(), channel,
                payConfig, tracker, listener,
                new ResultCallback<CashPayResult>() {
                    @Override
                    public void onResult(int resultCode, String msg, CashPayResult res) {
                        payView.hideLoading();
                        if (resultCode == 0) {
                            passwordResult = res;
                            startRequest(PayResultType.success, msg, passwordResult == null ? "" : passwordResult.getCashOrderSerial());
                        } else if (ResultCodeUtils.isNotErrorCode(resultCode)) {
                            startRequest(PayResultType.fail, msg, passwordResult == null ? "" : passwordResult.getCashOrderSerial());
                        } else {
                            ToastUtils.showNetworkErrorTip(payView.getContext());
                        }
                    }
                });

        // A false return gets the same handling as the balance query: loading is hidden and a
        // request-failure tip is shown.
        if (!hasLogin) {
            payView.hideLoading();
            ToastUtils.showRequestFailTip(payView.getContext());
        }
    }

    private void showFindPassword() {
        // The forgot-password action opens a web page at whatever findPwdUrl currently holds from
        // fetchFindPwdUrl.
        PasswordListener pwdListener = new PasswordListener() {
            @Override
            public void onPasswordEntered(String password) {
                verifyPassword(password);
            }

            @Override
            public void onForgotPassword() {
                WebActivity.start(payView.getActivity(),
                        ResourceUtils2.getStringByName(payView.getContext(), "bdp_account_login_find_pass"),
                        findPwdUrl);
            }
        };
        payView.setPwdListener(pwdListener);
        payView.showVerifyDialog();
        // The URL is fetched only while the cached field is empty, so it is requested at most
        // until one fetch succeeds in this flow.
        if (TextUtils.isEmpty(findPwdUrl)) {
            fetchFindPwdUrl();
        }
    }

    private void fetchFindPwdUrl() {
        ResultCallback<String> callback = new ResultCallback<String>() {
            @Override
            public void onResult(int resultCode, String msg, String res) {
                Logger.verboseFor(getClass(), "getFindPwdUrl 91bean resultCode:" + resultCode + ", url :" + res);
                if (resultCode == 0) {
                    // On success the URL is cached for the forgot-password action, and the
                    // forgot-password entry on the page is shown.
                    findPwdUrl = res;
                    payView.showForgotPwd();
                }
            }
        };
        SdkApi.requestStringResult(payView.getContext(), 2, callback);
    }

    private void verifyPassword(String password) {
        // The dialog is dismissed while the request runs and is shown again on any failure below.
        payView.dismissVerifyDialog();
        payView.showPayLoading();

        boolean success = SdkApi.verifyAccount(
                viewManager.getActivity(), password,
                new ResultCallback<Void>() {
                    @Override
                    public void onResult(int resultCode, String msg, Void res) {
                        payView.hideLoading();
                        // Success goes on to submit the order. On failure the dialog comes back: a
                        // non-error code shows a wrong-password tip, and any other code also calls
                        // restoreVerifyDialog and shows a network error.
                        if (resultCode == 0) {
                            payWithBean();
                        } else {
                            payView.showVerifyDialog();
                            if (ResultCodeUtils.isNotErrorCode(resultCode)) {
                                ToastUtils.showTip(payView.getContext(), "bdp_paycenter_tips_pwd_error");
                            } else {
                                payView.restoreVerifyDialog();
                                ToastUtils.showNetworkErrorTip(payView.getContext());
                            }
                        }
                    }
                });

        // If the verification request is not issued, loading is hidden, the password dialog is
        // shown again and a request-failure tip appears.
        if (!success) {
            payView.hideLoading();
            payView.showVerifyDialog();
            ToastUtils.showRequestFailTip(payView.getContext());
        }
    }
}
