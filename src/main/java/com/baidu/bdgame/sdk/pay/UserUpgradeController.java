/*
 * Drives a two-tab screen where a user either signs into an existing account or quickly registers
 * a new one, then hands the resulting session to a listener. onCreateView looks up every widget by
 * resource name, and onInitView wires the text, focus and click listeners and starts in login
 * mode. Every edit and every mode change runs updateSubmitState, which enables or disables the
 * submit button. A submit click runs submit() inside an AccountApi task, which checks the shared
 * mode field and then either logs in with the merged type or registers through the
 * SapiAccountManager account service. That service's callbacks can show and load a captcha, open a
 * login-type choice dialog or start a proxy activity, and on success onLoginSuccess passes the
 * session to the UpgradeListener.
 */
package com.baidu.bdgame.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.LoginActivity;
import com.baidu.platformsdk.SapiLoginProxyActivity;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.LoginCallback;
import com.baidu.sapi2.callback.QuickUserRegCallback;
import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.dto.LoginDTO;
import com.baidu.sapi2.dto.QuickUserRegDTO;
import com.baidu.sapi2.result.GetCaptchaResult;
import com.baidu.sapi2.result.LoginResult;
import com.baidu.sapi2.result.QuickUserRegResult;

/**
 * 升级百度账号页面的 view controller。
 */
public class UserUpgradeController extends ViewController implements View.OnClickListener {

    /**
     * One of the two values that mode takes; switchMode, onClick and submit each branch on these
     * constants.
     */
    private static final int MODE_LOGIN = 0;

    private static final int MODE_REGISTER = 1;

    /**
     * Current tab, written only by switchMode; submit reads it to choose between login and
     * registration, and onClick reads it to skip switching to the tab already shown.
     */
    private int mode;

    /**
     * 登录模式的 tab。
     */
    private TextView tabLogin;

    /**
     * 注册模式的 tab。
     */
    private TextView tabRegister;

    /**
     * 帐号输入框。
     */
    private EditText accountInput;

    /**
     * 删除帐号文本的按钮。
     */
    private ImageView accountClearButton;

    /**
     * 密码输入框。
     */
    private EditText passwordInput;

    /**
     * 删除密码文本的按钮。
     */
    private ImageView passwordClearButton;

    /**
     * 显示或隐藏密码的按钮。
     */
    private ImageView showPasswordButton;

    /**
     * Tracks whether the password is shown as clear text; it starts true, so the first tap on
     * showPasswordButton switches the field to masked input and shows the hidden icon.
     */
    private boolean passwordVisible = true;

    /**
     * 验证码输入区域。
     */
    private LinearLayout verifyCodeLayout;

    /**
     * 验证码输入框。
     */
    private EditText verifyCodeInput;

    /**
     * 删除验证码文本的按钮。
     */
    private ImageView verifyCodeClearButton;

    /**
     * 验证码图片。
     */
    private ImageView verifyCodeImage;

    /**
     * 正在加载验证码的动画。
     */
    private ImageView verifyCodeLoading;

    /**
     * 更换验证码的按钮。
     */
    private ImageView changeVerifyCodeButton;

    /**
     * 提交按钮。
     */
    private Button submitButton;

    /**
     * 快速升级按钮。
     */
    private TextView fastUpgradeText;

    /**
     * 关闭升级界面的按钮。
     */
    private ImageView closeButton;

    /**
     * 升级监听器。
     */
    private UpgradeListener listener;

    /**
     * Request code passed to SapiLoginProxyActivity and compared in the result listener set by
     * loginWithType; nothing in this class assigns it, so both sides see its default of 0.
     */
    private int requestCode;

    /**
     * Only forwards the manager to ViewController; every widget field stays null until
     * onCreateView assigns it.
     */
    public UserUpgradeController(ViewControllerManager manager) {
        super(manager);
    }

    @Override
    protected View onCreateView(Activity activity) {
        // Each widget is found by a resource name resolved through ResourceHelper; a name missing
        // from the layout leaves its field null, and the failure shows up at the first use in
        // onInitView.
        View controllerView = LayoutInflater.from(activity).inflate(
                ResourceHelper.getLayoutId(activity, "bdp_view_controller_user_upgrade"), null);

        tabLogin = (TextView) controllerView.findViewById(ResourceHelper.getId(activity, "txtTabLogin"));
        tabRegister = (TextView) controllerView.findViewById(ResourceHelper
                .getId(activity, "txtTabRegister"));
        accountInput = (EditText) controllerView.findViewById(ResourceHelper.getId(activity,
                "edtAccount"));
        accountClearButton = (ImageView) controllerView.findViewById(ResourceHelper.getId(activity,
                "imgAccountDel"));
        passwordInput = (EditText) controllerView.findViewById(ResourceHelper.getId(activity,
                "edtPass"));
        passwordClearButton = (ImageView) controllerView.findViewById(ResourceHelper.getId(activity,
                "imgPassDel"));
        showPasswordButton = (ImageView) controllerView.findViewById(ResourceHelper.getId(activity,
                "imgShowPwd"));
        verifyCodeLayout = (LinearLayout) controllerView.findViewById(ResourceHelper
                .getId(activity, "linVerifycode"));
        verifyCodeInput = (EditText) controllerView.findViewById(ResourceHelper.getId(activity,
                "edtVerifycode"));
        verifyCodeClearButton = (ImageView) controllerView.findViewById(ResourceHelper.getId(activity,
                "imgVerifycodeDel"));
        verifyCodeImage = (ImageView) controllerView.findViewById(ResourceHelper.getId(activity,
                "imgVerifycode"));
        verifyCodeLoading = (ImageView) controllerView.findViewById(ResourceHelper.getId(activity,
                "imgVerifycodeLoading"));
        changeVerifyCodeButton = (ImageView) controllerView.findViewById(ResourceHelper.getId(activity,
                "imgChangeVerifycode"));
        submitButton = (Button) controllerView.findViewById(ResourceHelper.getId(activity,
                "btnSubmit"));
        fastUpgradeText = (TextView) controllerView.findViewById(ResourceHelper.getId(activity,
                "txtFastUpgrade"));
        closeButton = (ImageView) controllerView.findViewById(ResourceHelper.getId(activity,
                "imgClose"));
        return controllerView;
    }

    /**
     * Wires the listeners once the view exists and ends with switchMode(MODE_LOGIN), whose
     * updateSubmitState call makes the button's enabled state match the fields' starting contents.
     */
    @Override
    protected void onInitView(Activity activity, View controllerView) {
        /**
         * 设置登录页顶部 bar 的点击监听器。
         */
        tabLogin.setOnClickListener(this);
        tabRegister.setOnClickListener(this);

        /**
         * 设置帐号输入框的变更监听器。
         */
        accountInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only while the field both has focus and holds text;
                // INVISIBLE rather than GONE keeps its space, so the row does not shift.
                if (accountInput.isFocused() && s.length() > 0) {
                    accountClearButton.setVisibility(View.VISIBLE);
                } else {
                    accountClearButton.setVisibility(View.INVISIBLE);
                }
                updateSubmitState();
            }
        });
        // A focus change does not fire the text watcher, so this listener repeats the same rule;
        // for example, leaving a filled field hides its clear button, and returning to it shows
        // the button again.
        accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && accountInput.getText().length() > 0) {
                    accountClearButton.setVisibility(View.VISIBLE);
                } else {
                    accountClearButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        accountClearButton.setOnClickListener(this);

        /**
         * 设置密码输入框的变更监听器。
         */
        passwordInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (passwordInput.isFocused() && s.length() > 0) {
                    passwordClearButton.setVisibility(View.VISIBLE);
                } else {
                    passwordClearButton.setVisibility(View.INVISIBLE);
                }
                updateSubmitState();
                // Every edit drops whatever tag is attached to the password field, so a tag set
                // elsewhere lasts only until the next change.
                passwordInput.setTag(null);
            }
        });
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && passwordInput.getText().length() > 0) {
                    passwordClearButton.setVisibility(View.VISIBLE);
                } else {
                    passwordClearButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action, not only done, just hides the soft keyboard; returning true
                // consumes it, so the field's default action does not run.
                getViewControllerManager().hideSoftInput();
                return true;
            }
        });
        passwordClearButton.setOnClickListener(this);
        showPasswordButton.setOnClickListener(this);

        /**
         * 设置验证码输入框的变更监听器。
         */
        verifyCodeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (verifyCodeInput.isFocused() && s.length() > 0) {
                    verifyCodeClearButton.setVisibility(View.VISIBLE);
                } else {
                    // Unlike the account and password clear buttons, this one uses GONE, so it
                    // gives up its space in the captcha row when hidden.
                    verifyCodeClearButton.setVisibility(View.GONE);
                }
                updateSubmitState();
            }
        });
        verifyCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && verifyCodeInput.getText().length() > 0) {
                    verifyCodeClearButton.setVisibility(View.VISIBLE);
                } else {
                    verifyCodeClearButton.setVisibility(View.GONE);
                }
            }
        });
        verifyCodeClearButton.setOnClickListener(this);
        changeVerifyCodeButton.setOnClickListener(this);

        /**
         * 设置提交按钮的点击监听器。
         */
        submitButton.setOnClickListener(this);

        /**
         * 设置关闭按钮的点击监听器
         */
        closeButton.setOnClickListener(this);

        /**
         * 设置快速升级按钮的点击监听器
         */
        fastUpgradeText.setOnClickListener(this);

        /**
         * 设置初始模式。
         */
        switchMode(MODE_LOGIN);
    }

    /**
     * Records the mode and restyles the shared inputs: the account hint, the tab colours and the
     * submit label change, while the text already typed stays in the fields.
     */
    private void switchMode(int mode) {
        this.mode = mode;
        switch (mode) {
            case MODE_LOGIN:
                accountInput.setHint(ResourceHelper.getString(getContext(),
                        "bdp_account_login_hint_account_baidu"));
                tabLogin.setTextColor(Color.parseColor("#ffffffff"));
                tabRegister.setTextColor(Color.parseColor("#ff90bcff"));
                submitButton.setText(ResourceHelper.getString(getContext(),
                        "bdp_account_upgrade_btn_login"));
                // The fast-upgrade link is shown only in login mode, and only if a network is
                // available when the switch happens; nothing checks the network again until the
                // next switch to login.
                if (!NetworkChecker.isNetworkAvailable(getContext())) {
                    fastUpgradeText.setVisibility(View.INVISIBLE);
                } else {
                    fastUpgradeText.setVisibility(View.VISIBLE);
                }
                break;
            case MODE_REGISTER:
                accountInput.setHint(ResourceHelper.getString(getContext(),
                        "bdp_account_register_hint_account_baidu"));
                tabLogin.setTextColor(Color.parseColor("#ff90bcff"));
                tabRegister.setTextColor(Color.parseColor("#ffffffff"));
                submitButton.setText(ResourceHelper.getString(getContext(),
                        "bdp_account_upgrade_btn_register"));
                fastUpgradeText.setVisibility(View.INVISIBLE);
                break;
        }
        updateSubmitState();
    }

    /**
     * Enables submit only when account and password are non-empty and, if the captcha row is
     * VISIBLE, the captcha is too. For example, account "a" and password "b" with the row GONE
     * enable the button even with no captcha, but once a captcha-required callback shows the row,
     * the same input disables it until a code is typed.
     */
    private void updateSubmitState() {
        String account = accountInput.getEditableText().toString();
        String password = passwordInput.getEditableText().toString();
        String verifyCode = verifyCodeInput.getEditableText().toString();
        if (TextUtils.isEmpty(account)) {
            submitButton.setEnabled(false);
        } else if (TextUtils.isEmpty(password)) {
            submitButton.setEnabled(false);
        } else if (verifyCodeLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(verifyCode)) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
    }

    /**
     * Fetches a captcha image only when the account service already holds a non-empty captcha key;
     * otherwise the call does nothing visible.
     */
    private void loadCaptcha() {
        String captchaKey = SapiAccountManager.getInstance().getAccountService().getCaptchaKey();
        if (!TextUtils.isEmpty(captchaKey)) {
            SapiAccountManager.getInstance().getAccountService().getCaptcha(new SapiCallback<GetCaptchaResult>() {

                @Override
                public void onStart() {
                    setCaptchaLoading(true);
                    // Clearing the old code fires the captcha text watcher, which re-runs
                    // updateSubmitState and so disables submit while the row is visible.
                    verifyCodeInput.setText("");
                }

                @Override
                public void onSuccess(GetCaptchaResult result) {
                    Logger.debug("BaiduPlatformSDK", "pass getCaptcha success");
                    // The returned bytes are decoded straight into the image view; if
                    // decodeByteArray cannot decode them it returns null, and the view is left
                    // showing no image.
                    Bitmap captchaBitmap = BitmapFactory.decodeByteArray(result.captchaImage, 0,
                            result.captchaImage.length);
                    verifyCodeImage.setImageBitmap(captchaBitmap);
                }

                @Override
                public void onFinish() {
                    setCaptchaLoading(false);
                }

                @Override
                public void onFailure(GetCaptchaResult result) {
                    Logger.debug("BaiduPlatformSDK", "pass getCaptcha fail");
                }
            });
        }
    }

    /**
     * Switches between the captcha image and the loading spinner; the spinner's background is cast
     * directly to AnimationDrawable to start and stop its frames, so it must be an animation
     * drawable.
     */
    private void setCaptchaLoading(boolean show) {
        if (show) {
            verifyCodeImage.setVisibility(View.INVISIBLE);
            verifyCodeLoading.setVisibility(View.VISIBLE);
            ((AnimationDrawable) verifyCodeLoading.getBackground()).start();
        } else {
            verifyCodeImage.setVisibility(View.VISIBLE);
            verifyCodeLoading.setVisibility(View.INVISIBLE);
            ((AnimationDrawable) verifyCodeLoading.getBackground()).stop();
        }
    }

    /**
     * Single click handler for every wired view, matched by identity against the cached fields; a
     * click on the tab for the current mode changes nothing.
     */
    @Override
    public void onClick(View v) {
        if (v == tabLogin) {
            if (mode != MODE_LOGIN) {
                switchMode(MODE_LOGIN);
            }
        } else if (v == tabRegister) {
            if (mode != MODE_REGISTER) {
                switchMode(MODE_REGISTER);
            }
        } else if (v == accountClearButton) {
            // Clearing the account also empties the password, so the password typed for the old
            // account does not carry over to the next one.
            accountInput.setText("");
            passwordInput.setText("");
        } else if (v == passwordClearButton) {
            passwordInput.setText("");
        } else if (v == showPasswordButton) {
            if (passwordVisible) {
                // Changing the input type also changes the typeface, so the setTypeface call after
                // both branches keeps the same font in the masked and clear states.
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordVisible = false;
                showPasswordButton.setImageResource(ResourceHelper.getDrawableId(getContext(),
                        "bdp_account_icon_pwd_hidden"));
            } else {
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                passwordVisible = true;
                showPasswordButton.setImageResource(ResourceHelper.getDrawableId(getContext(),
                        "bdp_account_icon_pwd_shown"));
            }
            passwordInput.setTypeface(Typeface.SANS_SERIF);
        } else if (v == verifyCodeClearButton) {
            verifyCodeInput.setText("");
        } else if (v == changeVerifyCodeButton) {
            loadCaptcha();
        } else if (v == submitButton) {
            // Submission runs inside an AccountApi task: loadStatusShow(null) is shown before the
            // task starts, onBegin calls submit() and hides that status, and the login and
            // register callbacks then show and hide their own loading text; onResult only shows
            // the given message as a toast and hides the status.
            AccountRequestCallback task = new AccountRequestCallback(getContext()) {

                @Override
                protected void onResult(Context context, int status, String message) {
                    ToastHelper.showShortToast(context, message);
                    loadStatusHide();
                }

                @Override
                protected void onBegin(Context context) {
                    submit();
                    loadStatusHide();
                }
            };
            loadStatusShow(null);
            AccountApi.startTask(getContext(), task);
        } else if (v == closeButton) {
            // Closing returns to the previous controller without telling the listener.
            showPrevious(null);
        } else if (v == fastUpgradeText) {
            // The fast-upgrade action is left entirely to the listener; with no listener set, the
            // click does nothing.
            if (listener != null) {
                listener.onFastUpgrade();
            }
        }
    }

    /**
     * Each branch reports its stat event before calling the account service; only the conflict
     * dialog in showLoginTypeDialog retries the login with PHONE or USERNAME.
     */
    private void submit() {
        switch (mode) {
            case MODE_LOGIN:
                StatReporter.report(getContext(), StatEventIds.tag(47));
                loginWithType(LoginDTO.LoginType.MERGE); // 总是通过合并的方式登录。
                break;
            case MODE_REGISTER:
                StatReporter.report(getContext(), StatEventIds.tag(48));
                quickRegister();
                break;
        }
    }

    /**
     * Builds a LoginDTO from the formatted account, the raw password and the current captcha text
     * (empty if none was asked for) and submits it; showLoginTypeDialog calls it again with a
     * narrower type, and the fields are read afresh each time.
     */
    private void loginWithType(LoginDTO.LoginType loginType) {
        String account = AccountNameFormatter.format(accountInput.getEditableText().toString());
        String password = passwordInput.getEditableText().toString();
        String verifyCode = verifyCodeInput.getEditableText().toString();

        LoginDTO dto = new LoginDTO();
        dto.account = account;
        dto.password = password;
        dto.captcha = verifyCode;
        dto.loginType = loginType;

        ((LoginActivity) getActivity()).setResultListener(new LoginActivity.ActivityResultListener() {

            // The host activity must be a LoginActivity for the cast above to work; this listener
            // receives the return from SapiLoginProxyActivity, and only a matching requestCode
            // together with RESULT_OK counts as success, while any other result is silently
            // ignored.
            @Override
            public void onResult(int reqCode, int result, Intent data) {
                if (reqCode == requestCode) {
                    if (result == Activity.RESULT_OK) {
                        onLoginSuccess();
                    }
                }
            }
        });

        SapiAccountManager.getInstance().getAccountService().login(new LoginCallback() {

            @Override
            public void onStart() {
                // ResourceHelper.getString yields a resource id, not text, which is why it is held
                // in an int and given to loadStatusShow.
                int loadingText = ResourceHelper
                        .getString(getContext(), "bdp_dialog_loading_login");
                loadStatusShow(loadingText);
            }

            @Override
            public void onFinish() {
                loadStatusHide();
            }

            @Override
            public void onSuccess(LoginResult result) {
                Logger.debug("BaiduPlatformSDK", "pass login success");
                onLoginSuccess();
            }

            @Override
            public void onFailure(LoginResult result) {
                Logger.debug("BaiduPlatformSDK", "pass login fail");
                String failMessage;
                // The service's own message is preferred; the local error string is used only when
                // the callback receives a null result.
                if (result != null) {
                    failMessage = result.getResultMsg();
                } else {
                    failMessage = getActivity().getString(
                            ResourceHelper.getString(getActivity(), "bdp_error_fail_login"));
                }
                ToastHelper.showShortToast(getContext(), failMessage);
                Logger.debug("BaiduPlatformSDK", "pass login in upgrade failed.");
            }

            @Override
            public void onProxyActionRequired(LoginResult result) {
                Logger.debug("BaiduPlatformSDK", "pass login proxy action required");
                // The proxy activity's outcome arrives through the LoginActivity result listener
                // set above, not through this callback.
                SapiLoginProxyActivity.start(getActivity(), result.action.actionTitle, result.action.actionUrl,
                        requestCode);
            }

            @Override
            public void onCaptchaRequired(LoginResult result) {
                Logger.debug("BaiduPlatformSDK", "pass login captcha required");
                // Shows the captcha row, focuses it and checks submit again so the button is
                // disabled until a code is entered; loadCaptcha then fetches the image.
                setVerifyCodeVisible(true);
                verifyCodeInput.requestFocus();
                updateSubmitState();
                loadCaptcha();
            }

            @Override
            public void onLoginTypeConflict(LoginResult result) {
                Logger.debug("BaiduPlatformSDK", "pass login login type conflict");
                // A login-type conflict is settled by asking the user, and the choice starts
                // loginWithType again with PHONE or USERNAME.
                showLoginTypeDialog();
            }
        }, dto);
    }

    /**
     * Works like loginWithType but for registration: the formatted account text becomes the new
     * username, and the current captcha text is sent with it.
     */
    private void quickRegister() {
        String account = AccountNameFormatter.format(accountInput.getEditableText().toString());
        String password = passwordInput.getEditableText().toString();
        String verifyCode = verifyCodeInput.getEditableText().toString();

        QuickUserRegDTO dto = new QuickUserRegDTO();
        dto.username = account;
        dto.password = password;
        dto.captcha = verifyCode;

        SapiAccountManager.getInstance().getAccountService().quickUserReg(new QuickUserRegCallback() {

            @Override
            public void onStart() {
                int loadingText = ResourceHelper
                        .getString(getContext(), "bdp_dialog_loading_register");
                loadStatusShow(loadingText);
            }

            @Override
            public void onFinish() {
                loadStatusHide();
            }

            @Override
            public void onSuccess(QuickUserRegResult result) {
                // Registration success goes straight to onLoginSuccess, which reads the session
                // the account service now holds.
                onLoginSuccess();
                Logger.debug("BaiduPlatformSDK", "pass quickUserReg success");
            }

            @Override
            public void onFailure(QuickUserRegResult result) {
                Logger.debug("BaiduPlatformSDK", "pass quickUserReg fail");
                String failMessage;
                if (result != null) {
                    failMessage = result.getResultMsg();
                } else {
                    failMessage = getActivity().getString(
                            ResourceHelper.getString(getActivity(), "bdp_error_fail_register"));
                }
                ToastHelper.showShortToast(getContext(), failMessage);
                Logger.debug("BaiduPlatformSDK", "pass register in upgrade failed.");
            }

            @Override
            public void onUsernameExist(QuickUserRegResult result) {
                // An existing username opens the suggestion dialog; picking a name replaces the
                // account text, which fires the account watcher and checks submit again, while
                // closing the dialog changes nothing.
                Logger.debug("BaiduPlatformSDK", "pass quickUserReg username exist");
                //展示用户名提示对话框
                UsernameSuggestionDialog.show(getActivity(), result.sugUsernameList,
                        new UsernameSuggestionDialog.UsernameListener() {
                    @Override
                    public void onNameSelected(String selectedUsername) {
                        accountInput.setText(selectedUsername);
                    }

                    @Override
                    public void onCloseClicked() {
                        //nop
                    }
                });
            }

            @Override
            public void onCaptchaRequired(QuickUserRegResult result) {
                Logger.debug("BaiduPlatformSDK", "pass quickUserReg captcha required");
                // Unlike the login path, this does not focus the field or call updateSubmitState;
                // the button state is refreshed through the captcha watcher only when loadCaptcha
                // clears the field, which happens only if a captcha key exists.
                setVerifyCodeVisible(true);
                loadCaptcha();
            }
        }, dto);
    }

    /**
     * Shared success path for direct login, proxy login and registration: it shows the login
     * loading text, reads the session stored under the "bduss" key and passes it to the listener;
     * with no listener set, the session is read but goes nowhere.
     */
    private void onLoginSuccess() {
        int loadingText = ResourceHelper.getString(getContext(), "bdp_dialog_loading_login");
        loadStatusShow(loadingText);
        String session = SapiAccountManager.getInstance().getSession("bduss");
        if (listener != null) {
            listener.onSessionReady(session);
        }
    }

    /**
     * GONE rather than INVISIBLE takes the captcha row out of the layout; because
     * updateSubmitState checks for exactly VISIBLE, either hidden state drops the captcha
     * requirement.
     */
    private void setVerifyCodeVisible(boolean visible) {
        if (visible) {
            verifyCodeLayout.setVisibility(View.VISIBLE);
        } else {
            verifyCodeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when the activity is finishing, so no dialog is shown on a closing window; each
     * button dismisses the dialog before retrying the login with its own type.
     */
    private void showLoginTypeDialog() {
        final Activity activity = getActivity();
        if (!activity.isFinishing()) {
            final ConfirmDialog dialog = new ConfirmDialog(activity);
            dialog.setMessage(activity.getString(ResourceHelper.getString(activity,
                    "bdp_account_login_type_confirm")));
            dialog.setPositiveButton(activity.getString(ResourceHelper.getString(activity,
                    "bdp_account_login_type_confirm_phone")), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    loginWithType(LoginDTO.LoginType.PHONE);
                }
            });
            dialog.setNegativeButton(activity.getString(ResourceHelper.getString(activity,
                    "bdp_account_login_type_confirm_username")), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    loginWithType(LoginDTO.LoginType.USERNAME);
                }
            });
            dialog.show();
        }
    }

    /**
     * Success and fast-upgrade events are dropped while the listener is null, so a listener set
     * after a login has completed never hears about it.
     */
    public void setListener(UpgradeListener lsn) {
        this.listener = lsn;
    }


    /**
     * Receives the two outcomes of this screen: onSessionReady with the session string read after
     * any successful login or registration, and onFastUpgrade when the fast-upgrade link is
     * tapped.
     */
    public interface UpgradeListener {
        void onSessionReady(String session);

        void onFastUpgrade();
    }
}
