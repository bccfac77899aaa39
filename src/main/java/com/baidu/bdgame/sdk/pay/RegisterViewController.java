/*
 * Drives a quick sign-up screen: it inflates the layout, finds each view by resource name, and
 * wires listeners so each input's clear icon and the register button's enabled state follow the
 * text. Pressing register starts an account task whose begin callback sends the formatted name,
 * password and captcha to the account service's quick registration. That service's callbacks then
 * reveal and load a captcha, offer suggested names, toast a failure, or read the new session and
 * start a login task with its bduss token. onCreateView must run before onInitView, because every
 * listener uses the fields it fills. A one-shot flag sends a single statistics event on the first
 * touch of any input or the button.
 */
package com.baidu.bdgame.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.WebActivity;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.QuickUserRegCallback;
import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.dto.QuickUserRegDTO;
import com.baidu.sapi2.result.GetCaptchaResult;
import com.baidu.sapi2.result.QuickUserRegResult;
import com.baidu.sapi2.utils.StatEvent;
import com.baidu.sapi2.utils.StatService;

/**
 * The controller is itself the touch listener for the three inputs and the register button, which
 * feeds reportStatOnce.
 */
public class RegisterViewController extends ViewController implements View.OnTouchListener {

    /**
     * Fallback address used when the agreement lookup in onInitView fails or returns empty
     * content.
     */
    private static final String AGREEMENT_URL = "http://wappass.baidu.com/passport/agreement";

    private TextView backView;
    private ImageView closeView;

    private EditText accountInput;
    private ImageView accountClearView;

    private EditText passwordInput;
    private ImageView passwordClearView;
    private ImageView passwordToggleView;

    /**
     * Captcha row; its visibility also decides whether updateRegisterButton demands a code.
     */
    private LinearLayout verifyCodeLayout;
    private EditText verifyCodeInput;
    private ImageView verifyCodeClearView;
    private ImageView verifyCodeImage;
    /**
     * Its background must be an AnimationDrawable, because setCaptchaLoading casts it to start and
     * stop it.
     */
    private ImageView verifyCodeLoadingView;
    private ImageView changeVerifyCodeView;

    private Button registerButton;
    private TextView agreementView;

    /**
     * Tells the toggle which way to switch next: while true, the next tap masks the password.
     */
    private boolean passwordVisible = true;

    /**
     * True means the touch event is still pending; reportStatOnce clears it on first use.
     */
    private boolean statReported = true;

    /**
     * Cached agreement address, empty until the first agreement click's lookup completes; later
     * clicks open it directly.
     */
    private String agreementUrl;

    /**
     * Records a page-view event once per controller built, separate from the touch event sent by
     * reportStatOnce.
     */
    public RegisterViewController(ViewControllerManager manager) {
        super(manager);

        StatService.onEvent(StatEvent.PV_QUICK_USER_REG);
    }

    @Override
    protected View onCreateView(Activity activity) {
        // Views are looked up once here and kept in fields; onInitView and the helpers rely on
        // none of them being looked up again.
        View contentView = LayoutInflater.from(activity).inflate(
                ResourceHelper.getLayoutId(activity, "bdp_view_controller_account_register_baidu"), null);

        backView = (TextView) contentView.findViewById(ResourceHelper.getViewId(activity, "txtBack"));
        closeView = (ImageView) contentView.findViewById(ResourceHelper.getViewId(activity, "imgClose"));

        // 用于编辑的纯文本EditText类
        accountInput = (EditText) contentView.findViewById(ResourceHelper.getViewId(activity, "edtAccount"));
        accountClearView = (ImageView) contentView.findViewById(ResourceHelper.getViewId(activity, "imgAccountDel"));
        // 用于编辑的纯文本EditText类
        passwordInput = (EditText) contentView.findViewById(ResourceHelper.getViewId(activity, "edtPass"));
        passwordClearView = (ImageView) contentView.findViewById(ResourceHelper.getViewId(activity, "imgPassDel"));
        // Unlike its neighbours, this id is resolved through getContext() rather than the activity
        // argument.
        passwordToggleView = (ImageView) contentView.findViewById(ResourceHelper.getViewId(getContext(),
                "imgPasswordShow"));
        // 验证码layout
        verifyCodeLayout = (LinearLayout) contentView
                .findViewById(ResourceHelper.getViewId(activity, "linVerifycode"));
        // 用于输入验证码编辑的纯文本EditText类
        verifyCodeInput = (EditText) contentView
                .findViewById(ResourceHelper.getViewId(activity, "edtVerifycode"));
        verifyCodeClearView = (ImageView) contentView.findViewById(ResourceHelper.getViewId(activity,
                "imgVerifycodeDel"));
        verifyCodeImage = (ImageView) contentView.findViewById(ResourceHelper.getViewId(activity,
                "imgVerifycode"));
        verifyCodeLoadingView = (ImageView) contentView.findViewById(ResourceHelper.getViewId(activity,
                "imgVerifycodeLoading"));
        changeVerifyCodeView = (ImageView) contentView.findViewById(ResourceHelper.getViewId(activity,
                "imgChangeVerifycode"));

        registerButton = (Button) contentView.findViewById(ResourceHelper.getViewId(activity, "btnRegister"));
        agreementView = (TextView) contentView
                .findViewById(ResourceHelper.getViewId(activity, "txtAgreement"));

        return contentView;
    }

    /**
     * Attaches every listener, then ends with updateRegisterButton so the button starts in the
     * state the empty fields call for.
     */
    @Override
    protected void onInitView(final Activity activity, View controllerView) {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When showPrevious reports false, the back tap closes the whole activity instead.
                if (!showPrevious(null)) {
                    finishActivityFromController();
                }
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivityFromController();
            }
        });

        // onTouch only sends the one-shot event and returns false, so the field still gets focus
        // and cursor handling.
        accountInput.setOnTouchListener(this);
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon needs both focus and text, so text set while another field has
                // focus leaves it hidden.
                if (accountInput.isFocused() && s.length() > 0) {
                    accountClearView.setVisibility(View.VISIBLE);
                } else {
                    accountClearView.setVisibility(View.GONE);
                }

                // Every edit re-checks the button, so its state always matches all three fields
                // together.
                updateRegisterButton();
            }
        });
        accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus changes don't alter text, so only the icon is updated here, by the same
                // rule as the text watcher.
                if (hasFocus && accountInput.getText().length() > 0) {
                    accountClearView.setVisibility(View.VISIBLE);
                } else {
                    accountClearView.setVisibility(View.GONE);
                }
            }
        });

        accountClearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires afterTextChanged, which hides this icon and disables the button
                // again.
                accountInput.setText("");
            }
        });

        passwordInput.setOnTouchListener(this);
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (passwordInput.isFocused() && s.length() > 0) {
                    passwordClearView.setVisibility(View.VISIBLE);
                } else {
                    passwordClearView.setVisibility(View.GONE);
                }

                updateRegisterButton();
            }
        });
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && passwordInput.getText().length() > 0) {
                    passwordClearView.setVisibility(View.VISIBLE);
                } else {
                    passwordClearView.setVisibility(View.GONE);
                }
            }
        });

        // Any editor action, including the keyboard's done key, only hides the keyboard and
        // consumes the event; it never submits.
        passwordInput.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                getViewControllerManager().hideSoftInput();
                return true;
            }
        });

        passwordClearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordInput.setText("");
            }
        });

        passwordToggleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: passwordVisible starts true, so the first tap switches to masked input
                // with the hidden icon, and the second tap restores visible input.
                if (passwordVisible) {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordVisible = false;
                    passwordToggleView.setImageResource(ResourceHelper.getDrawableId(getContext(),
                            "bdp_account_icon_pwd_hidden"));
                } else {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordVisible = true;
                    passwordToggleView.setImageResource(ResourceHelper.getDrawableId(getContext(),
                            "bdp_account_icon_pwd_shown"));
                }
                // Changing to a password input type can switch the field to a monospace face, so
                // sans-serif is set again after every toggle.
                passwordInput.setTypeface(Typeface.SANS_SERIF);
            }
        });

        verifyCodeInput.setOnTouchListener(this);
        verifyCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (verifyCodeInput.isFocused() && s.length() > 0) {
                    verifyCodeClearView.setVisibility(View.VISIBLE);
                } else {
                    verifyCodeClearView.setVisibility(View.GONE);
                }

                // Counts only while the captcha row is visible; otherwise updateRegisterButton
                // ignores this field.
                updateRegisterButton();
            }
        });
        verifyCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && verifyCodeInput.getText().length() > 0) {
                    verifyCodeClearView.setVisibility(View.VISIBLE);
                } else {
                    verifyCodeClearView.setVisibility(View.GONE);
                }
            }
        });

        verifyCodeClearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCodeInput.setText("");
            }
        });

        changeVerifyCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loads a new image only if the account service already holds a captcha key.
                refreshCaptcha();
            }
        });

        // Touching the button counts toward the same one-shot statistics event as the inputs.
        registerButton.setOnTouchListener(this);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OperationLogger.onEnterState(getContext(), 6);

                // Registration runs inside an AccountApi task: onBegin calls submitRegister, which
                // hands the work to the account service, while onResult toasts the task's message.
                AccountRequestCallback callback = new AccountRequestCallback(getContext()) {
                    @Override
                    protected void onBegin(Context context) {
                        submitRegister();
                        // Hides the message-less loading state shown before the task;
                        // submitRegister's callbacks show their own loading text.
                        loadStatusHide();
                    }

                    @Override
                    protected void onResult(Context context, int resultCode, String resultMessage) {
                        ToastHelper.showShortToast(context, resultMessage);
                        loadStatusHide();
                    }
                };

                // The loading state goes up before the task starts and comes down in onBegin or
                // onResult.
                loadStatusShow(null);
                AccountApi.startTask(getContext(), callback);
            }
        });

        agreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatReporter.report(getContext(), StatEventIds.newTag(68));
                // Once an address is cached, clicks skip the lookup and open it at once.
                if (!TextUtils.isEmpty(agreementUrl)) {
                    WebActivity.start(getContext(), null, agreementUrl);
                }else{
                    AccountApi.fetchChannelId(getContext(), new ResultCallback<String>(){
                        @Override
                        public void onResult(int resultCode, String resultMessage, String content) {
                            // A nonzero code or empty content falls back to the built-in constant,
                            // so the page always opens and later clicks reuse the cached value.
                            if (resultCode == 0 && !TextUtils.isEmpty(content)) {
                                agreementUrl = content;
                            } else {
                                agreementUrl = AGREEMENT_URL;
                            }
                            WebActivity.start(getContext(), null, agreementUrl);
                        }
                    });
                }
            }
        });



        // Runs once with the initial empty fields so the button starts disabled.
        updateRegisterButton();
    }

    /**
     * Sends the three field values to quickUserReg. The outcome callbacks drive the rest: a
     * captcha request, a name clash, a failure, or success followed by login. The captcha text is
     * sent as it stands even while its row is hidden.
     */
    private void submitRegister() {
        // Kept final because the success callback passes this formatted name, not the raw field
        // text, to the login task.
        final String name = AccountNameFormatter.format(accountInput.getEditableText()
                .toString());
        final String password = passwordInput.getEditableText().toString();
        final String verifyCode = verifyCodeInput.getEditableText().toString();

        QuickUserRegDTO quickUserRegDTO = new QuickUserRegDTO();
        quickUserRegDTO.username = name;
        quickUserRegDTO.password = password;
        quickUserRegDTO.captcha = verifyCode;
        QuickUserRegCallback callback = new QuickUserRegCallback() {
            @Override
            public void onStart() {
                loadStatusShow(ResourceHelper.getStringId(getContext(), "bdp_dialog_loading_register"));
            }

            @Override
            public void onFinish() {
                loadStatusHide();
            }

            @Override
            public void onCaptchaRequired(QuickUserRegResult result) {
                Logger.debug("BaiduPlatformSDK", "pass quickUserReg captcha required");
                // Showing the row makes updateRegisterButton require a code; refreshCaptcha's
                // onStart then clears the code field, and its watcher disables the button until a
                // code is typed.
                setVerifyCodeVisible(true);
                refreshCaptcha();
            }

            @Override
            public void onSuccess(QuickUserRegResult result) {
                Logger.debug("BaiduPlatformSDK", "pass quickUserReg success");

                // Success is confirmed from the session the account manager now holds; with no
                // session or an empty bduss, a failure toast is shown and no login is attempted.
                SapiAccount account = SapiAccountManager.getInstance().getSession();
                if (account == null || TextUtils.isEmpty(account.bduss)) {
                    ToastHelper.showShortToast(
                            getContext(),
                            ResourceHelper
                                    .getStringId(getContext(), "bdp_error_fail_register"));
                    return;
                }

                ToastHelper.showShortToast(
                        getContext(),
                        ResourceHelper.getStringId(getContext(),
                                "bdp_passport_register"));
                loadStatusShow(
                        ResourceHelper.getStringId(
                                getContext(), "bdp_dialog_loading_login"));
                // The login task reuses the formatted name and the session's bduss. Code 0 passes
                // the login message to setFinishActivityCallbackResult, 95 opens the forbidden
                // dialog, and any other code is toasted.
                AccountApi.startAccountTask(getContext(), name, account.bduss, new ResultCallback<Object>() {
                    @Override
                    public void onResult(int resultCode, String resultMessage, Object content) {
                        loadStatusHide();
                        if (resultCode == 0) {
                            setFinishActivityCallbackResult(
                                    0,
                                    getContext().getString(
                                            ResourceHelper.getStringId(
                                                    getContext(),
                                                    "bdp_passport_login")),
                                    null);
                        } else {
                            if (resultCode == 95) {
                                ErrorDialogHelper.showForbiddenDialog(getActivity(),
                                        resultMessage,
                                        new DialogDismissCallback() {
                                            @Override
                                            public void onConfirm() {
                                                // Confirming the dialog only fetches a new captcha
                                                // image, and only if the service holds a captcha
                                                // key.
                                                refreshCaptcha();
                                            }
                                        });
                            } else {
                                ToastHelper.showShortToast(getContext(), resultMessage);
                            }
                        }
                    }
                });
            }

            @Override
            public void onUsernameExist(QuickUserRegResult result) {
                Logger.debug("BaiduPlatformSDK", "pass quickUserReg username exist");

                // Picking a suggested name replaces the account text, which runs the text watcher
                // and re-checks the button; closing the dialog leaves the field unchanged.
                UsernameSuggestionDialog.show(getActivity(), result.sugUsernameList, new UsernameSuggestionDialog.UsernameListener() {
                    @Override
                    public void onNameSelected(String name) {
                        accountInput.setText(name);
                    }

                    @Override
                    public void onCloseClicked() {

                    }
                });
            }

            @Override
            public void onFailure(QuickUserRegResult result) {
                Logger.debug("BaiduPlatformSDK", "pass quickUserReg fail");
                String errorMsg;

                // A null result falls back to the generic registration error string, so a toast is
                // always shown.
                if (result != null) {
                    errorMsg = result.getResultMsg();
                } else {
                    errorMsg = getActivity().getString(
                            ResourceHelper.getStringId(getActivity(), "bdp_error_fail_register"));
                }

                ToastHelper.showShortToast(getContext(), errorMsg);
                StatReporter.report(getContext(), StatEventIds.newTag(44));
            }
        };

        SapiAccountManager.getInstance().getAccountService()
                .quickUserReg(callback, quickUserRegDTO);
    }

    /**
     * Does nothing when the service holds no captcha key, so tapping the change icon before any
     * captcha was required has no effect. onStart shows the spinner and clears the old code;
     * onFinish restores the image view however the request ends.
     */
    private void refreshCaptcha() {
        String captchaKey = SapiAccountManager.getInstance().getAccountService().getCaptchaKey();
        if (!TextUtils.isEmpty(captchaKey)) {
            SapiAccountManager.getInstance().getAccountService()
                    .getCaptcha(new SapiCallback<GetCaptchaResult>() {
                        @Override
                        public void onStart() {
                            setCaptchaLoading(true);
                            verifyCodeInput.setText("");
                        }

                        @Override
                        public void onFinish() {
                            setCaptchaLoading(false);
                        }

                        @Override
                        public void onSuccess(GetCaptchaResult result) {
                            Logger.debug("BaiduPlatformSDK", "pass getCaptcha success");
                            // decodeByteArray returns null for bytes it can't decode, and setting
                            // a null bitmap leaves the image view empty.
                            Bitmap bitmap = BitmapFactory.decodeByteArray(result.captchaImage, 0,
                                    result.captchaImage.length);
                            verifyCodeImage.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onFailure(GetCaptchaResult result) {
                            // The old image stays shown, and the code field stays empty since
                            // onStart cleared it.
                            Logger.debug("BaiduPlatformSDK", "pass getCaptcha fail");
                        }
                    });
        }
    }

    /**
     * Enables the button only when the name is non-empty, the password has at least 6 characters,
     * and a code is entered while the captcha row is visible. Example: a name and a 5-character
     * password keep it disabled; a sixth character enables it unless the captcha row is showing
     * and empty.
     */
    private void updateRegisterButton() {
        String name = accountInput.getEditableText().toString();
        String password = passwordInput.getEditableText().toString();
        String verifyCode = verifyCodeInput.getEditableText().toString();

        if (TextUtils.isEmpty(name)) {
            registerButton.setEnabled(false);
        } else if (TextUtils.isEmpty(password) || password.length() < 6) {
            registerButton.setEnabled(false);
        } else if (verifyCodeLayout.getVisibility() == View.VISIBLE
                && TextUtils.isEmpty(verifyCode)) {
            registerButton.setEnabled(false);
        } else {
            registerButton.setEnabled(true);
        }
    }

    /**
     * Only shows or hides the row; the button is re-checked on the next text change, not here.
     */
    private void setVerifyCodeVisible(boolean visible) {
        if (visible) {
            verifyCodeLayout.setVisibility(View.VISIBLE);
        } else {
            verifyCodeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the image's space, so the row's layout doesn't shift while
     * the spinner runs.
     */
    private void setCaptchaLoading(boolean loading) {
        if (loading) {
            verifyCodeImage.setVisibility(View.INVISIBLE);
            verifyCodeLoadingView.setVisibility(View.VISIBLE);
            ((AnimationDrawable) verifyCodeLoadingView.getBackground()).start();
        } else {
            verifyCodeImage.setVisibility(View.VISIBLE);
            verifyCodeLoadingView.setVisibility(View.INVISIBLE);
            ((AnimationDrawable) verifyCodeLoadingView.getBackground()).stop();
        }
    }

    /**
     * The first call clears statReported and sends the event, so one controller sends it at most
     * once.
     */
    protected void reportStatOnce(StatEvent event) {
        if (statReported) {
            statReported = false;
            StatService.onEvent(event);
        }
    }

    /**
     * Returning false leaves the touch unconsumed, so focus, typing and clicks work as usual.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        reportStatOnce(StatEvent.OP_QUICK_USER_REG);
        return false;
    }
}
