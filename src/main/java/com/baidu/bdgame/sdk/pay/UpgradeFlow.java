/*
 * Runs an account upgrade across several pages that share one ViewControllerManager, the original
 * LoginInfo and a bduss. showLoginTip leads to a login page, while showPhoneInput and
 * showEmailInput open a UserUpgradeController whose listener either hands over an access token,
 * which is submitted at once, or asks for a fast upgrade, which first fast-registers through
 * SapiAccountManager when no bduss is held. submitUpgrade sends the request through PlatformSdk
 * and, on success, either finishes or shows an UpgradeDoneController whose confirm finishes with
 * result code 0. Statistic events go to StatReporter at each stage.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.result.FastRegResult;
import com.baidu.sapi2.result.SapiResult;

/**
 * 账号升级流程
 */
public class UpgradeFlow {

    /**
     * Upgrade channel passed down to submitUpgrade, where TYPE_SMS runs startPayTask and any other
     * value startOrderTask.
     */
    private static final int TYPE_SMS = 1;
    private static final int TYPE_EMAIL = 2;

    private ViewControllerManager manager;

    private LoginInfo authResult;

    /**
     * Null at start; set from the input page's access token or from the Sapi session after fast
     * registration. A non-empty value lets startUpgrade skip registration.
     */
    private String bduss;

    /**
     * The input page opened last; the asynchronous steps show and hide its loading state, so
     * showPhoneInput or showEmailInput has to run before startUpgrade or submitUpgrade.
     */
    private UserUpgradeController inputController;

    public UpgradeFlow(ViewControllerManager manager, LoginInfo authResult) {
        this.manager = manager;
        this.authResult = authResult;
        this.bduss = null;
    }

    public void showLoginTip() {
        String title = "";
        String content = "";
        // Without login or token info the tip page gets an empty title and an empty body.
        if(authResult != null && authResult.getTokenInfo() != null) {
            title = authResult.getTokenInfo().getTitle();
            content = authResult.getTokenInfo().getContent();
        }
        BaiduLoginTipController controller = new BaiduLoginTipController(manager, title, content);
        controller.setListener(new BaiduLoginTipController.ConfirmListener() {
            @Override
            public void onConfirm() {

                // true adds bundle_key_index 0 for platform types 1 and 2.
                openLoginPage(true);
            }
        });
        manager.showNextWithoutStack(controller, null);
    }

    /**
     * 通过手机短信升级
     */
    public void showPhoneInput() {
        StatReporter.report(manager.getActivity(), LogTag.newTag(12));
        inputController = new UserUpgradeController(manager);
        inputController.setListener(new UserUpgradeController.UpgradeListener() {
            @Override
            public void onSessionReady(String access_token) {
                // The page's access token becomes the bduss and is submitted right away, without
                // fast registration.
                bduss = access_token;
                submitUpgrade(TYPE_SMS);
            }

            @Override
            public void onFastUpgrade() {
                startUpgrade(TYPE_SMS);
            }
        });
        manager.showNext(inputController, null);
    }

    /**
     * 通过邮箱升级
     */
    public void showEmailInput() {
        StatReporter.report(manager.getActivity(), LogTag.newTag(12));
        inputController = new UserUpgradeController(manager);
        inputController.setListener(new UserUpgradeController.UpgradeListener() {
            @Override
            public void onSessionReady(String access_token) {
                bduss = access_token;
                submitUpgrade(TYPE_EMAIL);
            }

            @Override
            public void onFastUpgrade() {
                startUpgrade(TYPE_EMAIL);
            }
        });
        manager.showNext(inputController, null);
    }

    private void showUpgradeDone(String title, String content) {
        UpgradeDoneController controller = new UpgradeDoneController(manager, title, content);
        controller.setListener(new UpgradeDoneController.ConfirmListener() {
            @Override
            public void onConfirm() {
                finishWithResult();
            }
        });
        manager.showNextWithoutStack(controller, null);
    }

    /**
     * Platform type 1 opens PhoneLoginController and 2 UsernameLoginController, both with
     * bundle_key_index 0 when resetIndex is true; any other type opens DefaultLoginController with
     * an empty Bundle.
     */
    private void openLoginPage(boolean resetIndex) {

        ViewController controller;
        Bundle arguments = new Bundle();
        int type = PlatformSdk.resolvePlatformType(manager.getActivity());
        switch (type) {
            case 1:
                controller = new PhoneLoginController(manager);
                if(resetIndex)
                    arguments.putInt("bundle_key_index", 0);
                break;
            case 2:
                controller = new UsernameLoginController(manager);
                if(resetIndex)
                    arguments.putInt("bundle_key_index", 0);
                break;
            default:
                controller = new DefaultLoginController(manager);
                break;
        }
        manager.showNextWithoutStack(controller, arguments);
    }

    // 处理快速注册升级逻辑
    private void startUpgrade(final int type) {
        StatReporter.report(manager.getActivity(), LogTag.newTag(13));

        // bduss为空时先快速注册
        if(TextUtils.isEmpty(bduss) && ActivityUtils.isActive(manager.getActivity())) {
            // The loading state shown here is hidden by the task's onResult, by fastRegister's
            // onFinish, or by submitUpgrade's callback.
            inputController.loadStatusShow(ResourceUtils.getStringId(manager.getActivity(), "bdp_dialog_loading_upgrading"));

            PassportPlatform task = new PassportPlatform(manager.getActivity()) {

                @Override
                protected void onResult(Context ctx, int resultCode, String msg) {
                    ToastUtils2.showShortToast(ctx, msg);
                    inputController.loadStatusHide();
                }

                // The task's begin hook runs fast registration, whose own callbacks carry the flow
                // on.
                @Override
                protected void onBegin(Context ctx) {
                    // 快速注册后升级
                    fastRegister(type);
                }

            };
            PlatformSdk.startTask(manager.getActivity(), task);
        }
        // bduss已存在, 直接提交升级
        else if(!TextUtils.isEmpty(bduss)){
            submitUpgrade(type);
            Logger.verboseFor(getClass(), "bduss is not null.");
        }
        else {
            // 当前不可以发送短信
            Logger.verboseFor(getClass(), "can't send sms.");
            // Reached only when bduss is empty and the activity is not active.
            ToastUtils2.showShortToastById(manager.getActivity(), ResourceUtils.getStringId(manager.getActivity(), "bdp_account_upgrade_fast_can_not_send_sms"));
        }
    }

    // 快速注册, 获取bduss
    private void fastRegister(final int type) {

        SapiAccountManager.getInstance().getAccountService().fastReg(new SapiCallback<FastRegResult>() {

            @Override
            public void onFinish() {
                inputController.loadStatusHide();
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(FastRegResult fastRegResult) {
                handleSuccess(fastRegResult);
            }

            @Override
            public void onFailure(FastRegResult fastRegResult) {
                handleFailure(fastRegResult);
            }

            public void handleFailure(FastRegResult fastRegResult) {
                Logger.debug("BaiduPlatformSDK", "pass fastReg fail");
                if (fastRegResult != null) {
                    ToastUtils2.showShortToast(manager.getActivity(), fastRegResult.getResultMsg());
                }

                StatReporter.report(manager.getActivity(), LogTag.newTag(45));

            }

            public void handleSuccess(FastRegResult fastRegResult) {
                Logger.debug("BaiduPlatformSDK", "pass fastReg success");

                // The bduss is taken from the current Sapi session, not from the FastRegResult;
                // with no session the flow stops with a registration error toast and nothing is
                // submitted.
                SapiAccount session = SapiAccountManager.getInstance().getSession();

                if (session != null) {
                    bduss = session.bduss;
                    // 获取bduss后提交升级
                    submitUpgrade(type);
                } else {
                    ToastUtils2.showShortToastById(manager.getActivity(), ResourceUtils.getStringId(manager.getActivity(), "bdp_error_fail_register"));
                }
            }
        });
    }

    private void submitUpgrade(final int type) {
        ResultCallback4<Object> callback = new ResultCallback4<Object>() {
            @Override
            public void onResult(int code, String msg, Object result) {
                // Success needs code 0 and a LoginInfo result: without token info the flow
                // finishes at once, otherwise the done page shows the returned title and content.
                // Any other outcome shows msg as a toast, and codes of 1000 or more also report
                // tag 15.
                if(code == 0 && result instanceof LoginInfo) {
                    LoginInfo authResult = (LoginInfo) result;
                    StatReporter.report(manager.getActivity(), LogTag.newTag(14));
                    if(authResult.getTokenInfo() == null) {
                        finishWithResult();
                    }
                    else {
                        showUpgradeDone(authResult.getTokenInfo().getTitle(), authResult.getTokenInfo().getContent());
                    }
                }
                else {
                    if(code >= 1000)
                        StatReporter.report(manager.getActivity(), LogTag.newTag(15));
                    ToastUtils2.showShortToast(manager.getActivity(), msg);
                }
                // Runs in every case, so the input page's loading state ends whether the upgrade
                // worked or not.
                inputController.loadStatusHide();
            }
        };
        // Both tasks get the original login result and the bduss held at this moment.
        if(type == TYPE_SMS)
            PlatformSdk.startPayTask(manager.getActivity(), authResult, bduss, callback);
        else
            PlatformSdk.startOrderTask(manager.getActivity(), authResult, bduss, callback);
    }

    private void finishWithResult() {
        Context activity = manager.getActivity();
        // Hands the manager result code 0 with the text of the bdp_passport_login string as
        // message; manager.getActivity() must not be null here.
        manager.setFinishActivityCallbackResult(0, activity.getString(ResourceUtils.getStringId(activity, "bdp_passport_login")), null);
    }
}
