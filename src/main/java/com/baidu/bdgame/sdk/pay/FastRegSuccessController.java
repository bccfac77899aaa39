/*
 * Drives a phone sign-up screen and, if the number is already registered, an SMS-code login
 * screen; both end in a platform login that uses the account session. showPhoneReg creates the
 * registration view, whose listener routes code requests to sendRegCode, submissions to phoneReg2
 * and closing to showNextScreen. sendRegCode switches to showSmsLogin when the number exists, and
 * that screen's listener routes to sendDynamicPwd and dynamicPwdLogin2 in the same way. Both
 * successful paths meet in loginWithSession, which reads the "bduss" session and starts the
 * account task. The two view fields are shared state: loginWithSession uses phoneRegView on either
 * path, so showPhoneReg must run first, while smsLoginView stays null until showSmsLogin.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.DynamicPwdLoginCallback;
import com.baidu.sapi2.callback.GetDynamicPwdCallback;
import com.baidu.sapi2.callback.GetRegCodeCallback;
import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.dto.PhoneRegDTO;
import com.baidu.sapi2.result.DynamicPwdLoginResult;
import com.baidu.sapi2.result.GetDynamicPwdResult;
import com.baidu.sapi2.result.GetRegCodeResult;
import com.baidu.sapi2.result.PhoneRegResult;

public class FastRegSuccessController {
    private ViewControllerManager viewManager;
    /**
     * Set by showPhoneReg; the loading state, toasts and dialog of the final login step go through
     * this view even when the login came from the SMS screen.
     */
    private PhoneRegController2 phoneRegView;
    /**
     * Null until showSmsLogin runs; the dynamic-password callbacks rely on it being set, which
     * holds because only that method's listener reaches them.
     */
    private SmsLoginController smsLoginView;

    /**
     * Stores the manager only; no screen is shown until showPhoneReg is called.
     */
    public FastRegSuccessController(ViewControllerManager manager) {
        viewManager = manager;
    }

    /**
     * The view is created before the task because the task is built and started with the view's
     * context.
     */
    public void showPhoneReg() {
        phoneRegView = new PhoneRegController2(viewManager, new PhoneRegController2.PhoneRegListener() {

            @Override
            public void onGetVerifyCode(String phone) {
                sendRegCode(phone);
            }

            @Override
            public void onRegister(String phone, String vertifyCode) {
                phoneReg2(phone, vertifyCode);
            }

            @Override
            public void onClose() {
                showNextScreen();
            }
        });
        // onBegin puts the registration screen up without pushing it on the back stack; onResult
        // shows the result message as a toast and hides the loading state.
        PlatformTask task = new PlatformTask(phoneRegView.getContext()) {
            @Override
            protected void onResult(Context context, int resultCode, String resultMessage) {
                ToastUtils2.showShortToast(context, resultMessage);
                phoneRegView.loadStatusHide();
            }

            @Override
            protected void onBegin(Context context) {
                viewManager.showNextWithoutStack(phoneRegView, null);
            }
        };
        PlatformSdk.startTask(phoneRegView.getContext(), task);
    }

    private void sendRegCode(final String phone) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtils2.showShortToast(viewManager.getActivity(),
                    ResourceUtils.getStringId(viewManager.getActivity(), "bdp_error_empty_phone_no"));
            return;
        }
        // The countdown restarts when the request starts and stops on failure; a success only
        // shows a toast, so the timer keeps running.
        SapiAccountManager.getInstance().getAccountService().getRegCode(new GetRegCodeCallback() {
            @Override
            public void onStart() {
                phoneRegView.restartCountdown();
            }

            @Override
            public void onFinish() {
                // nothing to do
            }

            @Override
            public void onSuccess(GetRegCodeResult result) {
                ToastUtils2.showShortToast(viewManager.getActivity(),
                        ResourceUtils.getStringId(viewManager.getActivity(), "bdp_account_phonereg_sent_verifycode"));
            }

            @Override
            public void onFailure(GetRegCodeResult result) {
                Logger.verbose("BaiduPlatformSDK", "pass send verifycode failed. result: "
                        + result.getResultCode() + ", " + result.getResultMsg());
                ToastUtils2.showShortToast(viewManager.getActivity(), result.getResultMsg());
                phoneRegView.stopCountdown();
            }

            @Override
            public void onPhoneNumberExist(GetRegCodeResult result) {
                // 已注册，走验证码登录
                ToastUtils2.showShortToast(viewManager.getActivity(),
                        ResourceUtils.getStringId(viewManager.getActivity(), "bdp_account_phonereg_phone_exist_toast"));
                // Replaces the registration screen but leaves phoneRegView set, which
                // loginWithSession still needs after an SMS login.
                showSmsLogin(phone);
            }

        }, phone);
    }

    /**
     * Checks the phone, then the code, each with its own toast, before anything is sent.
     */
    private void phoneReg2(final String phone, String vertifyCode) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtils2.showShortToast(viewManager.getActivity(),
                    ResourceUtils.getStringId(viewManager.getActivity(), "bdp_error_empty_phone_no"));
            return;
        }

        if (TextUtils.isEmpty(vertifyCode)) {
            ToastUtils2.showShortToast(viewManager.getActivity(),
                    ResourceUtils.getStringId(viewManager.getActivity(), "bdp_error_empty_verifycode"));
            return;
        }

        PhoneRegDTO dto = new PhoneRegDTO();
        // The DTO carries only the phone and registration code with noPwd set; no password field
        // is filled.
        dto.noPwd = true;
        dto.phoneNumber = phone;
        dto.regCode = vertifyCode;

        SapiCallback callback = new SapiCallback<PhoneRegResult>() {
            @Override
            public void onStart() {
                phoneRegView.loadStatusShow(
                        ResourceUtils.getStringId(phoneRegView.getContext(), "bdp_dialog_loading_account_create"));
            }

            @Override
            public void onSuccess(PhoneRegResult phoneRegResult) {
                Logger.debug("BaiduPlatformSDK", "pass login success");
                // The phone number is passed on as the username for the platform login.
                loginWithSession(phone);
            }

            @Override
            public void onFailure(PhoneRegResult phoneRegResult) {
                Logger.verbose("BaiduPlatformSDK", "pass phone reg failed. result: "
                        + phoneRegResult.getResultCode()
                        + ", " + phoneRegResult.getResultMsg());
                ToastUtils2.showShortToast(phoneRegView.getContext(), phoneRegResult.getResultMsg());
            }

            @Override
            public void onFinish() {
                // Hides the loading state that onStart showed; onFailure itself only logs and
                // toasts.
                phoneRegView.loadStatusHide();
            }
        };

        SapiAccountManager.getInstance().getAccountService().phoneReg(callback, dto);
    }

    /**
     * The code argument goes to getDynamicPwd together with the phone; only the phone is checked
     * for emptiness.
     */
    private void sendDynamicPwd(final String phone, String code) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtils2.showShortToast(viewManager.getActivity(),
                    ResourceUtils.getStringId(viewManager.getActivity(), "bdp_error_empty_phone_no"));
            return;
        }
        SapiAccountManager.getInstance().getAccountService().getDynamicPwd(new GetDynamicPwdCallback() {
            @Override
            public void onStart() {
                smsLoginView.startCountdown();
            }

            @Override
            public void onFinish() {
                // nothing to do
            }

            @Override
            public void onSuccess(GetDynamicPwdResult result) {
                ToastUtils2.showShortToast(viewManager.getActivity(),
                        ResourceUtils.getStringId(viewManager.getActivity(), "bdp_account_phonereg_sent_verifycode"));
                smsLoginView.onVerifyCodeSent();
            }

            @Override
            public void onFailure(GetDynamicPwdResult result) {
                // Result code 6 also shows the captcha. A null result skips logging and the toast,
                // but the countdown is still stopped.
                if (result != null && result.getResultCode() == 6) {
                    smsLoginView.showCaptcha();
                }
                if (result != null) {
                    Logger.verbose("BaiduPlatformSDK", "pass send valid verifycode failed. result: "
                            + result.getResultCode() + ", " + result.getResultMsg());
                    ToastUtils2.showShortToast(smsLoginView.getContext(), result.getResultMsg());
                }
                smsLoginView.stopCountdown();
            }

            @Override
            public void onCaptchaRequired(GetDynamicPwdResult sapiResult) {
                // Shows the captcha and stops the countdown, the same end state as a failure with
                // code 6.
                smsLoginView.showCaptcha();
                smsLoginView.stopCountdown();
            }
        }, phone, code);
    }

    /**
     * Runs the same empty checks as phoneReg2, then logs in with the SMS code; on success it joins
     * the registration path in loginWithSession.
     */
    private void dynamicPwdLogin2(final String phone, String code) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtils2
                    .showShortToast(viewManager.getActivity(),
                            ResourceUtils.getStringId(viewManager.getActivity(), "bdp_error_empty_phone_no"));
            return;
        }

        if (TextUtils.isEmpty(code)) {
            ToastUtils2.showShortToast(viewManager.getActivity(),
                    ResourceUtils.getStringId(viewManager.getActivity(), "bdp_error_empty_verifycode"));
            return;
        }

        DynamicPwdLoginCallback callback = new DynamicPwdLoginCallback() {

            @Override
            public void onStart() {
                smsLoginView.loadStatusShow(null);
            }

            @Override
            public void onSuccess(DynamicPwdLoginResult result) {
                loginWithSession(phone);
            }

            @Override
            public void onFailure(DynamicPwdLoginResult result) {
                Logger.verbose("BaiduPlatformSDK",
                        "pass sms login failed. result: " + result.getResultCode() + ", " + result.getResultMsg());
                ToastUtils2.showShortToast(smsLoginView.getContext(), result.getResultMsg());
            }

            @Override
            public void onFinish() {
                smsLoginView.loadStatusHide();
            }

        };

        SapiAccountManager.getInstance().getAccountService().dynamicPwdLogin(callback, phone, code);
    }

    /**
     * The new screen replaces the current one without stacking, and closing it leads to the same
     * showNextScreen choice as closing registration.
     */
    private void showSmsLogin(String phone) {
        smsLoginView = new SmsLoginController(viewManager, phone, new SmsLoginController.SmsLoginListener() {
            @Override
            public void onGetDynamicPwd(String phone, String code) {
                sendDynamicPwd(phone, code);
            }

            @Override
            public void onLogin(String phone, String code) {
                dynamicPwdLogin2(phone, code);
            }

            @Override
            public void onClose() {
                showNextScreen();
            }
        });
        viewManager.showNextWithoutStack(smsLoginView, null);
    }

    private void showNextScreen() {
        // Picks the login screen by platform type: 0 default, 1 phone, 2 username; any other value
        // leaves the current screen in place.
        switch (PlatformSdk.resolvePlatformType(viewManager.getActivity())) {
            case 0:
                viewManager.showNextWithoutStack(new DefaultLoginController(viewManager), null);
                break;
            case 1:
                viewManager.showNextWithoutStack(new PhoneLoginController(viewManager), null);
                break;
            case 2:
                viewManager.showNextWithoutStack(new UsernameLoginController(viewManager), null);
                break;
            default:
                break;
        }
    }

    /**
     * The shared end of both paths. It uses phoneRegView for the loading state, toasts and dialog
     * context, so it depends on showPhoneReg having run.
     */
    private void loginWithSession(final String username) {
        phoneRegView.loadStatusShow(
                ResourceUtils.getStringId(phoneRegView.getContext(), "bdp_dialog_loading_account_created_login"));
        // The session is read under the "bduss" key after the account service call has succeeded.
        String session = SapiAccountManager.getInstance().getSession("bduss");
        PlatformSdk.startAccountTask(phoneRegView.getContext(),
                username, session, new ResultCallback4<Object>() {
                    @Override
                    public void onResult(int resultCode, String resultMessage, Object data) {
                        phoneRegView.loadStatusHide();
                        // A result of 0 finishes the login, 95 opens the account-forbidden dialog,
                        // and any other code is shown as a toast with its message.
                        if (resultCode == 0) {
                            finishLogin();
                        } else if (resultCode == 95) {
                            AccountForbiddenDialog.showForbiddenDialog(phoneRegView.getContext(), resultMessage,
                                    new OkCallback() {
                                        @Override
                                        public void onConfirm() {
                                            // smsLoginView is null if the flow never left
                                            // registration, so the captcha is only shown when the
                                            // SMS login screen exists.
                                            if (smsLoginView != null) {
                                                smsLoginView.showCaptcha();
                                            }
                                        }
                                    });
                        } else {
                            ToastUtils2.showShortToast(phoneRegView.getContext(), resultMessage);
                        }
                    }

                });
    }

    /**
     * Reports result 0 with the localized "bdp_passport_login" string to the manager's
     * finish-activity callback.
     */
    private void finishLogin() {
        Context context = viewManager.getActivity();
        viewManager.setFinishActivityCallbackResult(0,
                context.getString(ResourceUtils.getStringId(context, "bdp_passport_login")), null);
    }
}
