/*
 * Drives the entry into the pay center. start stops with a tip if no order was set or no session
 * exists; otherwise it shows a PayPwdController panel and requests the account balance. The
 * balance status either keeps the password panel and fills it in, or opens the PayCenterPresenter
 * detail panel with a chosen step. The panel's failure callback sends its data to bindAccount and
 * opens the detail panel when that succeeds, while its cancel callback opens the detail panel
 * directly. The detail panel is created once from the fields held here, so the setters must run
 * before it is first shown.
 */
package com.baidu.bdgame.sdk.pay;

import android.app.Activity;

import com.baidu.platformsdk.controller.ViewControllerManager;

/**
 * 收银台流程控制类
 *
 */
public class PayCenterFlow {

    /**
     * These step values are passed to the detail panel through setPayMode when the panel is
     * created.
     */
    public static final int STEP_HOME = 1;
    public static final int STEP_LOGIN = 2;
    public static final int STEP_ERROR = 3;
    public static final int STEP_CHANNEL = 4;

    private Activity activity;
    private ViewControllerManager viewManager;
    private PayCenterPresenter detailPanel;

    private PaymentInfo balanceData;
    private PayOrder3 orderSource;
    private LabelValue2 accountSource;
    private ActionBundle channelSource;

    /**
     * Stays 0 until one of the panel callbacks or dispatchStep assigns a step.
     */
    private int step = 0;
    private UserInfo loginInfo;
    private PayPwdController payPanel;

    public PayCenterFlow(ViewControllerManager viewManager) {
        this.viewManager = viewManager;
        // The activity is taken once from the manager and used as the context for every request
        // and toast.
        this.activity = this.viewManager.getActivity();
    }

    public void start() {
        // The order is checked before the session lookup; each check shows its own tip and stops
        // start when it fails.
        if (!checkOrder()) {
            return;
        }
        if (!checkLogin()) {
            return;
        }
        // The panel must exist before loadBalance, because both the balance callback and the
        // not-submitted branch write to payPanel.
        showPayPanel();
        loadBalance();
    }

    private void showPayPanel() {
        payPanel = new PayPwdController(viewManager);
        // Cancelling the panel requests the balance again, which runs dispatchStep again when that
        // request succeeds.
        payPanel.setCancelListener(new Action() {

            @Override
            public void perform() {
                loadBalance();
            }
        });
        payPanel.setPwdListener(new ResultCallback() {

            @Override
            public void onFailure(String data) {
                // STEP_ERROR is set before verifyPassword, so a detail panel created after a
                // successful bindAccount receives this step.
                step = STEP_ERROR;
                verifyPassword(data);
            }

            @Override
            public void onCancel() {
                step = STEP_LOGIN;
                showDetailPanel();
            }
        });
        viewManager.showNext(payPanel, null);
    }

    private void initDetailPanel() {
        // Created only once; later changes to step, balanceData or the sources are not passed on
        // to an existing panel.
        if (detailPanel == null) {
            detailPanel = new PayCenterPresenter(viewManager);
            detailPanel.setPayChannel(channelSource);
            detailPanel.setPayConfig(accountSource);
            detailPanel.setAccount(orderSource);
            detailPanel.setUserInfo(loginInfo);
            // Needs balanceData, which only a successful loadBalance assigns.
            detailPanel.setWallet(balanceData.getMoney());
            detailPanel.setPayMode(step);
        }
    }

    private void loadBalance() {
        boolean submitted = SdkApi.requestAccountInfo(activity, new ResultCallback4<PaymentInfo>() {

            @Override
            public void onResult(int resultCode, String message, PaymentInfo data) {
                // On code 0 the result is stored before dispatchStep, which reads it.
                if (resultCode == 0) {
                    balanceData = data;
                    dispatchStep();
                } else {
                    // A cancel code clears the balance error text; any other failure shows the
                    // balance-fetch failure message.
                    if (ResultCodeUtils.isCancelCode(resultCode)) {
                        payPanel.setBalanceError("");
                    } else {
                        payPanel.setBalanceError(ResourceUtils2.getStringByName(activity,
                                "bdp_paycenter_tips_balance_get_fail"));
                    }
                }
            }

        });
        // A request that was not submitted gets no callback, so the error is shown here instead.
        if (!submitted) {
            payPanel.showRequestError(ResourceUtils2
                    .getStringByName(activity,
                            "bdp_paycenter_tips_passport_invalid_passport"));
        }
    }

    private void dispatchStep() {
        // Status 1 stays on the password panel with the masked account name and the formatted
        // amount, status 2 opens the detail panel with STEP_CHANNEL, and any other status opens it
        // with STEP_HOME.
        int balanceStatus = balanceData.getStatus();
        switch (balanceStatus) {
        case 1:
            payPanel.setAccountName(loginInfo.getMaskedName());
            payPanel.setPayTitle(AmountUtils.formatCalculatedCents(balanceData.getMoney()));
            // Called after both setters so the panel shows the new name and title together.
            payPanel.refresh();
            break;
        case 2:
            step = STEP_CHANNEL;
            showDetailPanel();
            break;
        default:
            step = STEP_HOME;
            showDetailPanel();
            break;
        }
    }

    private void verifyPassword(String data) {
        // The loading state is cleared both in the callback and in the not-submitted branch, so
        // every outcome hides it.
        payPanel.showPayLoading();
        boolean submitted = SdkApi.bindAccount(activity, data, new ResultCallback4<Void>() {

            @Override
            public void onResult(int resultCode, String message, Void data) {
                payPanel.hideLoading();
                // Success opens the detail panel; a cancel code shows the network error tip, and
                // any other code shows the server message.
                if (resultCode == 0) {
                    showDetailPanel();
                } else if (ResultCodeUtils.isCancelCode(resultCode)) {
                    ToastUtils.showNetworkErrorTip(activity);
                } else {
                    ToastUtils.showToast(activity, message);
                }
            }
        });
        if (!submitted) {
            payPanel.hideLoading();
            ToastUtils.showRequestFailTip(activity);
        }
    }

    private void showDetailPanel() {
        initDetailPanel();
        viewManager.showNext(detailPanel, null);
    }

    private boolean checkLogin() {
        loadLoginInfo();
        // Without a session the activity is finished and a tip is shown using the same activity as
        // its context.
        if (loginInfo == null) {
            activity.finish();
            ToastUtils.showTip(activity, "bdp_paycenter_tips_unlogin");
            return false;
        }
        return true;
    }

    private void loadLoginInfo() {
        // A null session is what checkLogin treats as logged out.
        loginInfo = SdkApi.getSession(activity);
    }

    private boolean checkOrder() {
        if (orderSource == null) {
            ToastUtils.showTip(activity, "bdp_paycenter_tips_un_order");
            return false;
        }
        return true;
    }

    /**
     * These sources are copied into the detail panel only when it is first created, so set them
     * before start.
     */
    public void setOrderSource(PayOrder3 orderSource) {
        this.orderSource = orderSource;
    }

    public void setAccountSource(LabelValue2 accountSource) {
        this.accountSource = accountSource;
    }

    public void setChannelSource(ActionBundle channelSource) {
        this.channelSource = channelSource;
    }

}
