/*
 * Builds and runs the account login screen: it inflates the layout, wires listeners on the
 * account, password and captcha fields, and sends a login either through a saved account's stored
 * credentials or through the SAPI account service. Both paths depend on one marker: a password
 * field whose tag still holds the digest of the account name shows the untouched saved-account
 * placeholder. Typed logins go through SapiAccountManager's login callbacks, which may ask for a
 * captcha, a proxy activity whose result comes back through the hosting LoginActivity, or a choice
 * of login type. A successful pass login then hands the session bduss to AccountApi. The owning
 * ViewController supplies the context, the loading indicator and the finish-with-result step that
 * each success branch uses.
 */
package com.baidu.bdgame.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.text.Editable;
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

import com.baidu.platformsdk.LoginActivity;
import com.baidu.platformsdk.SapiLoginProxyActivity;
import com.baidu.platformsdk.SapiWebActivity;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.LoginCallback;
import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.dto.LoginDTO;
import com.baidu.sapi2.result.FastRegResult;
import com.baidu.sapi2.result.GetCaptchaResult;
import com.baidu.sapi2.result.LoginResult;
import com.baidu.sapi2.utils.StatEvent;
import com.baidu.sapi2.utils.StatService;

import java.util.List;

/**
 * "Login" window.
 */
public class AccountLoginController implements View.OnTouchListener {

    /**
     * Cleared by reportStatOnce after the first touch, so OP_LOGIN is sent at most once per
     * controller; nothing in this class sets it back to true.
     */
    private boolean statPending = true;

    /**
     * Current root view.
     */
    private View rootView;

    /**
     * Owning view controller.
     */
    private ViewController viewController;

    /**
     * Whether the Baidu channel area with the other login entries is shown.
     */
    private boolean showOtherLogins;

    /**
     * Request code for starting activity for result.
     */
    private int requestCode;

    /**
     * Account register mode.
     */
    private boolean registerMode = false;

    /**
     * Focus target for the account history dropdown: opening the dropdown moves focus here, and
     * losing focus collapses the dropdown and resets the arrow icon.
     */
    private EditText focusView;
    private EditText accountInput;
    private ImageView accountClearButton;
    private ImageView accountArrow;

    private EditText passwordInput;
    private ImageView passwordClearButton;
    private TextView findPasswordText;

    private LinearLayout captchaLayout;
    private EditText captchaInput;
    private ImageView captchaClearButton;
    private ImageView captchaImage;

    /**
     * Its background must be an AnimationDrawable, because setCaptchaLoading casts it to start and
     * stop the animation while a captcha image is fetched.
     */
    private ImageView captchaLoadingImage;
    private ImageView refreshCaptchaButton;

    private Button loginButton;
    private Button registerButton;
    private TextView createAccountText;

    private LinearLayout baiduChannelLayout;

    private LinearLayout otherLoginLayout;
    private Button otherLogin91Button;
    private Button otherLoginDkButton;
    private ImageView logoImage;

    /**
     * Container that AccountHistoryPopup draws into; the arrow, focus leaving focusView, and a
     * selection or dismissal in the popup show or hide it.
     */
    private LinearLayout historyLayout;
    /**
     * Created only when fetchUserList returns code 0 with a non-empty list; otherwise it stays
     * null.
     */
    private AccountHistoryPopup accountHistoryPopup;

    /**
     * May be null; until a listener is set, the 91 and DK buttons do nothing, not even report
     * their stat.
     */
    private OtherLoginListener otherLoginListener;

    /**
     * The saved account last put into the fields, either the first history entry on prefill or the
     * one picked in the popup. onLoginClicked uses it to decide whether stored credentials apply.
     */
    private SavedAccount selectedAccount;

    /**
     * Receives clicks on the two alternative login buttons. Those buttons only get click handlers
     * when the controller was built with other logins shown.
     */
    public interface OtherLoginListener {
        /**
         * Call when 91 button click.
         */
        void onLogin91Clicked();

        /**
         * Call when DK button click.
         */
        void onLoginDkClicked();
    }

    /**
     * Builds the whole view hierarchy at once, so the ViewController must already be able to
     * supply a context. hasOtherLogins is read only once, in bindListeners, to decide whether the
     * channel area and logo appear.
     */
    public AccountLoginController(ViewController viewController, boolean hasOtherLogins) {
        this.viewController = viewController;
        showOtherLogins = hasOtherLogins;
        // The request code is taken from this instance's hash, kept to 16 bits so it is never
        // negative (a negative code gets no result). The result listener in loginWithType only
        // reacts to results started by this controller.
        requestCode = hashCode() & 0xffff;
        initViews();
    }

    /**
     * Inflates the login layout with no parent and looks up each widget by resource name through
     * ResourceHelper, then wires them. Each lookup assumes the layout has a view of that id and
     * type; otherwise the cast or a later listener call fails.
     */
    private void initViews() {
        Context context = viewController.getContext();
        rootView = LayoutInflater.from(context).inflate(
                ResourceHelper.getLayoutId(context, "bdp_controller_account_login_baidu"), null);

        focusView = (EditText) rootView.findViewById(ResourceHelper.getViewId(context, "edtFocus"));
        accountInput = (EditText) rootView.findViewById(ResourceHelper.getViewId(context, "edtAccount"));
        accountClearButton = (ImageView) rootView.findViewById(ResourceHelper.getViewId(context, "imgAccountDel"));
        accountArrow = (ImageView) rootView.findViewById(ResourceHelper.getViewId(context, "imgArrow"));

        passwordInput = (EditText) rootView.findViewById(ResourceHelper.getViewId(context, "edtPass"));
        passwordClearButton = (ImageView) rootView.findViewById(ResourceHelper.getViewId(context, "imgPassDel"));
        findPasswordText = (TextView) rootView.findViewById(ResourceHelper.getViewId(context, "txtFindPass"));

        captchaLayout = (LinearLayout) rootView.findViewById(ResourceHelper.getViewId(context, "linVerifycode"));
        captchaInput = (EditText) rootView.findViewById(ResourceHelper.getViewId(context, "edtVerifycode"));
        captchaClearButton = (ImageView) rootView.findViewById(ResourceHelper.getViewId(context, "imgVerifycodeDel"));
        captchaImage = (ImageView) rootView.findViewById(ResourceHelper.getViewId(context, "imgVerifycode"));
        captchaLoadingImage = (ImageView) rootView.findViewById(ResourceHelper.getViewId(context, "imgVerifycodeLoading"));
        refreshCaptchaButton = (ImageView) rootView.findViewById(ResourceHelper.getViewId(context, "imgChangeVerifycode"));

        loginButton = (Button) rootView.findViewById(ResourceHelper.getViewId(context, "btnLogin"));
        registerButton = (Button) rootView.findViewById(ResourceHelper.getViewId(context, "btnOneKeyRegister"));
        createAccountText = (TextView) rootView.findViewById(
                ResourceHelper.getViewId(context, "txtCreateAccount"));

        baiduChannelLayout = (LinearLayout) rootView.findViewById(
                ResourceHelper.getViewId(context, "linBaiduChannel"));

        otherLoginLayout = (LinearLayout) rootView.findViewById(
                ResourceHelper.getViewId(context, "linOtherLogin"));

        otherLogin91Button = (Button) rootView.findViewById(
                ResourceHelper.getViewId(context, "btnOtherLogin91"));
        otherLoginDkButton = (Button) rootView.findViewById(
                ResourceHelper.getViewId(context, "btnOtherLoginDk"));
        logoImage = (ImageView) rootView.findViewById(
                ResourceHelper.getViewId(context, "imgLogo"));

        historyLayout = (LinearLayout) rootView.findViewById(
                ResourceHelper.getViewId(context, "linHistory"));

        bindListeners();
    }

    /**
     * Wires every widget and starts the two asynchronous account lookups. The text-field listeners
     * keep each clear icon in step with focus and content and recompute the login button state.
     * The final call sets the button state for the fields as they stand before either lookup
     * returns.
     */
    private void bindListeners() {
        // Touches on the account, password and captcha fields and on the login button all go to
        // onTouch, which reports the first-touch stat.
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
                // The clear icon shows only while the field has focus and holds text, so a setText
                // on an unfocused field leaves it hidden.
                if (accountInput.isFocused() && s.length() > 0) {
                    accountClearButton.setVisibility(View.VISIBLE);
                } else {
                    accountClearButton.setVisibility(View.INVISIBLE);
                }
                updateLoginButtonState();
            }
        });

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

        // Clearing the account also clears the password, so a prefilled placeholder cannot be
        // reused with another name. The password watcher then drops the digest tag.
        accountClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountInput.setText("");
                passwordInput.setText("");
            }
        });

        focusView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    accountArrow.setImageResource(
                            ResourceHelper.getDrawableId(viewController.getContext(),
                            "bdp_account_icon_unfold_selector"));
                    historyLayout.setVisibility(View.GONE);
                }
            }
        });

        // Toggles the history dropdown. Opening it moves focus to focusView, so the next focus
        // change away from it collapses the list again.
        accountArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (historyLayout.getVisibility() == View.VISIBLE) {
                    accountArrow.setImageResource(
                            ResourceHelper.getDrawableId(viewController.getContext(),
                                    "bdp_account_icon_unfold_selector"));
                    historyLayout.setVisibility(View.GONE);
                } else {
                    accountArrow.setImageResource(
                            ResourceHelper.getDrawableId(viewController.getContext(),
                            "bdp_account_icon_fold_selector"));
                    historyLayout.setVisibility(View.VISIBLE);
                    focusView.requestFocus();
                }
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
                    passwordClearButton.setVisibility(View.VISIBLE);
                } else {
                    passwordClearButton.setVisibility(View.INVISIBLE);
                }
                updateLoginButtonState();
                // Any change to the password text drops the digest tag, and that tag is what marks
                // the field as the untouched saved-account placeholder. Code that prefills must
                // therefore call setText before setTag, as the history handlers do, or the tag is
                // erased at once.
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
        // An editor action on the password field, such as the keyboard's done key, only hides the
        // soft keyboard and is reported as handled; it never starts a login.
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                viewController.getViewControllerManager().hideSoftInput();
                return true;
            }
        });

        passwordClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordInput.setText("");
            }
        });

        // Reports a stat and hands off to SapiWebActivity; nothing here reads a result back from
        // it.
        findPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatReporter.report(viewController.getActivity(), StatEventIds.newTag(9));
                SapiWebActivity.start(viewController.getActivity(), 3);
            }
        });

        captchaInput.setOnTouchListener(this);
        captchaInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (captchaInput.isFocused() && s.length() > 0) {
                    captchaClearButton.setVisibility(View.VISIBLE);
                } else {
                    captchaClearButton.setVisibility(View.INVISIBLE);
                }
                updateLoginButtonState();
            }
        });
        captchaInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && captchaInput.getText().length() > 0) {
                    captchaClearButton.setVisibility(View.VISIBLE);
                } else {
                    captchaClearButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        captchaClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                captchaInput.setText("");
            }
        });
        refreshCaptchaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshCaptcha();
            }
        });
        loginButton.setOnTouchListener(this);
        // Shows the loading status, then runs AccountApi.startTask. Only when that task calls
        // onBegin does the real login start through onLoginClicked; if the task instead delivers a
        // result, its message is shown as a toast.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OperationLogger.onEnterState(viewController.getContext(), 1);
                StatReporter.report(viewController.getActivity(), StatEventIds.newTag(3));
                AccountRequestCallback callback = new AccountRequestCallback(viewController.getContext()) {
                    @Override
                    protected void onResult(Context context, int code, String msg) {
                        ToastHelper.showShortToast(context, msg);
                        viewController.loadStatusHide();
                    }

                    @Override
                    protected void onBegin(Context context) {
                        onLoginClicked();
                        viewController.loadStatusHide();
                    }
                };
                viewController.loadStatusShow(null);
                AccountApi.startTask(viewController.getContext(), callback);
            }
        });

        // The register button's visibility is decided once, from the network state at bind time.
        // The click handler checks the network again because the state may have changed since.
        if (!NetworkChecker.isNetworkAvailable(viewController.getContext())) {
            registerButton.setVisibility(View.GONE);
        } else {
            registerButton.setVisibility(View.VISIBLE);
        }
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OperationLogger.onEnterState(viewController.getContext(), 4);
                StatReporter.report(viewController.getActivity(), StatEventIds.newTag(6));

                if (!NetworkChecker.isNetworkAvailable(viewController.getContext())) {
                    // registerMode, set by showRegisterEntry, chooses which of the two no-network
                    // messages is shown.
                    if (registerMode) {
                        ToastHelper.showShortToastById(viewController.getContext(),
                                ResourceHelper.getStringId(viewController.getContext(), "bdp_error_fail_send_sms_register"));
                    } else {
                        ToastHelper.showShortToastById(viewController.getContext(),
                                ResourceHelper.getStringId(viewController.getContext(), "bdp_error_fail_send_sms_fast_play"));
                    }
                    return;
                }

                // Unlike the login callback, onBegin here leaves the loading status up. It stays
                // until the fastReg callback in registerAndLogin finishes.
                AccountRequestCallback callback = new AccountRequestCallback(viewController.getContext()) {
                    @Override
                    protected void onResult(Context context, int code, String msg) {
                        ToastHelper.showShortToast(context, msg);
                        viewController.loadStatusHide();
                    }

                    @Override
                    protected void onBegin(Context context) {
                        registerAndLogin();
                    }
                };
                viewController.loadStatusShow(ResourceHelper.getStringId(viewController.getContext(),
                        "bdp_dialog_loading_account_create"));
                AccountApi.startTask(viewController.getContext(), callback);
            }
        });

        // With other logins, the channel area and logo are shown and the two buttons follow
        // LoginTypeChecker through updateOtherLoginButtons. Without them, both areas are removed
        // and the buttons get no click handlers.
        if (showOtherLogins) {
            baiduChannelLayout.setVisibility(View.VISIBLE);

            otherLogin91Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (otherLoginListener != null) {
                        StatReporter.report(viewController.getActivity(), StatEventIds.newTag(4));
                        otherLoginListener.onLogin91Clicked();
                    }
                }
            });
            otherLoginDkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (otherLoginListener != null) {
                        StatReporter.report(viewController.getActivity(), StatEventIds.newTag(5));
                        otherLoginListener.onLoginDkClicked();
                    }
                }
            });
            logoImage.setVisibility(View.VISIBLE);
            updateOtherLoginButtons();
        } else {
            logoImage.setVisibility(View.GONE);
            baiduChannelLayout.setVisibility(View.GONE);
        }

        // Looks up a single saved account. If it carries an account sign, tapping the
        // create-account text logs in with it and the text keeps whatever the layout gave it;
        // otherwise the text turns into the register entry.
        AccountApi.fetchAccountInfo(viewController.getContext(), new ResultCallback<SavedAccount>() {
            @Override
            public void onResult(int resultCode, String resultDesc, final SavedAccount result) {
                if (result != null && result.hasAccountSign()) {
                    createAccountText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loginWithAccount(result);
                        }
                    });
                } else {
                    showRegisterEntry();
                }
            }
        });

        // Loads the saved-account history. On code 0 with at least one entry, it may prefill the
        // fields and builds the dropdown. An empty or null list, or any other code, leaves the
        // arrow in its layout state and the popup null.
        AccountApi.fetchUserList(viewController.getContext(), 0, new ResultCallback<List<SavedAccount>>() {
            @Override
            public void onResult(int resultCode, String resultDesc, List<SavedAccount> result) {
                if (resultCode == 0 && result != null && result.size() > 0) {

                    // Prefill happens only when both fields are still empty, so text the user
                    // typed before the list arrived is not overwritten.
                    if (TextUtils.isEmpty(accountInput.getText())
                            && TextUtils.isEmpty(passwordInput.getText())) {
                        selectedAccount = result.get(0);
                        accountInput.setText(selectedAccount.getDisplayName());

                        // show a placeholder derived from the account name; the full digest is kept as tag
                        if (selectedAccount.getAccountInfo() == null ||
                                TextUtils.isEmpty(selectedAccount.getAccountInfo().getPassword()) ||
                                TextUtils.isEmpty(selectedAccount.getBduss())) {
                            // Without account info, a stored password or a bduss, the field stays
                            // empty. The user must type a password, which leaves the tag null and
                            // sends the login down the MERGE path.
                            passwordInput.setText("");
                        } else {
                            // Example: for display name X, the full hex digest D of X's bytes is
                            // kept as the tag and D's first 12 characters fill the field. Those
                            // characters only make the field non-empty so the login button
                            // enables; the stored-credentials path sends the account info instead
                            // of this text.
                            String digestPassword = DigestHelper
                                    .digestHex(selectedAccount.getDisplayName().getBytes());
                            passwordInput.setText(digestPassword.substring(0, 12));
                            passwordInput.setTag(digestPassword);
                        }
                    }

                    // The popup is built on each successful list fetch and draws into
                    // historyLayout.
                    accountHistoryPopup = new AccountHistoryPopup(viewController.getContext(), result);
                    // Dismissal hides the dropdown and the arrow and empties both fields, which
                    // also drops the digest tag.
                    accountHistoryPopup.show(historyLayout, new AccountHistoryPopup.DismissListener() {
                        @Override
                        public void onDismiss() {
                            historyLayout.setVisibility(View.GONE);
                            accountArrow.setVisibility(View.GONE);
                            accountInput.setText("");
                            passwordInput.setText("");
                        }
                    });
                    // Selecting an entry repeats the prefill rule above for that account and
                    // collapses the list. It also hides the captcha area, so the login button no
                    // longer waits for a captcha entry.
                    accountHistoryPopup.setSelectListener(new AccountHistoryPopup.AccountSelectListener() {
                        @Override
                        public void onSelected(SavedAccount selected) {
                            selectedAccount = selected;
                            accountInput.setText(selected.getDisplayName());
                            // show a placeholder derived from the account name; the full digest is kept as tag
                            if (selectedAccount.getAccountInfo() == null ||
                                    TextUtils.isEmpty(selectedAccount.getAccountInfo().getPassword()) ||
                                    TextUtils.isEmpty(selectedAccount.getBduss())) {
                                passwordInput.setText("");
                            } else {
                                String digestPassword = DigestHelper
                                        .digestHex(selected.getDisplayName().getBytes());
                                passwordInput.setText(digestPassword.substring(0, 12));
                                passwordInput.setTag(digestPassword);
                            }
                            historyLayout.setVisibility(View.GONE);
                            accountArrow.setImageResource(
                                    ResourceHelper.getDrawableId(viewController.getContext(),
                                            "bdp_account_icon_unfold_selector"));
                            setCaptchaVisible(false);
                        }
                    });
                    accountHistoryPopup.setDeleteListener(new AccountHistoryPopup.AccountDeleteListener() {
                        @Override
                        public void onDeleted(SavedAccount account) {
                            String current = accountInput.getText().toString();
                            // Fields are cleared only when the deleted entry is the account
                            // currently shown, compared by exact display name.
                            if (account.getDisplayName().equals(current)) {
                                accountInput.setText("");
                                passwordInput.setText("");
                            }
                        }
                    });
                    // The arrow appears only once a usable history exists.
                    accountArrow.setVisibility(View.VISIBLE);
                }
            }
        });

        // Sets the button for the fields' current contents; the asynchronous lookups above update
        // it again through the text watchers when they fill the fields.
        updateLoginButtonState();
    }

    /**
     * Chooses between the two login routes. The formatted account name is digested the same way
     * the prefill does. Stored account info is used when a saved account is selected, its display
     * name equals the formatted name, and the password tag holds that same digest. Any edit to the
     * password clears the tag and sends the login to loginWithType with MERGE.
     */
    private void onLoginClicked() {
        StatReporter.report(viewController.getContext(), StatEventBuilder.newPerformanceTag(203).withState(true));

        String accountName = AccountNameFormatter.format(accountInput.getEditableText().toString());
        String passwordDigest = DigestHelper.digestHex(accountName.getBytes());

        // untouched placeholder of a saved account: log in with the stored credentials
        if (selectedAccount != null && accountName.equals(selectedAccount.getDisplayName())
                && passwordDigest.equals(passwordInput.getTag())) {

            viewController.loadStatusShow(ResourceHelper.getStringId(viewController.getContext(),
                    "bdp_dialog_loading_login"));
            // Stored-credentials login. Result 0 finishes the activity with the login title.
            // Result 95 shows the forbidden dialog and refreshes the other-login buttons when it
            // is confirmed. Any other code shows its message.
            AccountApi.startCallbackTask(viewController.getContext(), accountName,
                    selectedAccount.getAccountInfo(), new ResultCallback<Object>() {
                @Override
                public void onResult(int resultCode, String resultDesc, Object obj) {
                    StatReporter.report(viewController.getContext(),
                            StatEventBuilder.newPerformanceTag(204).withState(resultCode == 0));

                    viewController.loadStatusHide();
                    if (resultCode == 0) {
                        Context context = viewController.getContext();
                        String title = context.getString(ResourceHelper.getStringId(context, "bdp_passport_login"));
                        viewController.setFinishActivityCallbackResult(0, title, null);
                    } else if (resultCode == 95) {
                        ErrorDialogHelper.showForbiddenDialog(viewController.getActivity(), resultDesc,
                                new DialogDismissCallback() {
                                    @Override
                                    public void onConfirm() {
                                        updateOtherLoginButtons();
                                    }
                                });
                    } else {
                        // On 36005 the selected account's stored password is blanked along with
                        // the field. Later selections of that account then fall into the
                        // empty-password branch and ask for typed input.
                        if (resultCode == 36005) {
                            passwordInput.setText("");
                            selectedAccount.getAccountInfo().setPassword("");
                        }
                        ToastHelper.showShortToast(viewController.getContext(), resultDesc);
                        updateOtherLoginButtons();
                    }
                }
            });
        } else {
            loginWithType(LoginDTO.LoginType.MERGE);
        }
    }

    /**
     * Logs in with the account returned by fetchAccountInfo and leaves the input fields alone.
     */
    private void loginWithAccount(final SavedAccount account) {
        OperationLogger.onEnterState(viewController.getContext(), 5);
        StatReporter.report(viewController.getActivity(), StatEventIds.newTag(7));

        viewController.loadStatusShow(ResourceHelper.getStringId(viewController.getContext(),
                "bdp_dialog_loading_login"));
        AccountApi.startCallbackTask(viewController.getContext(), account.getDisplayName(),
                account.getAccountInfo(), new ResultCallback<Object>() {
            @Override
            public void onResult(int resultCode, String resultDesc, Object obj) {
                viewController.loadStatusHide();
                if (resultCode == 0) {
                    Context context = viewController.getContext();
                    String title = context.getString(ResourceHelper.getStringId(context, "bdp_passport_login"));
                    viewController.setFinishActivityCallbackResult(0, title, null);
                } else {
                    // On 36005 the create-account text switches to the register entry. Any other
                    // failure except -1 moves on to the register screen. Every failure also shows
                    // its message as a toast.
                    if (resultCode == 36005) {
                        showRegisterEntry();
                    } else if (resultCode != -1) {
                        viewController.showNextFromController(new RegisterViewController(viewController.getViewControllerManager()), null);
                    }
                    ToastHelper.showShortToast(viewController.getContext(), resultDesc);
                }
            }
        });
    }

    /**
     * Uses INVISIBLE rather than GONE so each button keeps its space and the other one does not
     * shift. The row is hidden only when both entrances are closed. It is called again after
     * failures and forbidden dialogs, so the buttons follow the checker's current answer.
     */
    private void updateOtherLoginButtons() {
        boolean isDkLoginOpen = LoginTypeChecker.isDkLoginEntranceOpen(viewController.getContext());
        boolean is91LoginOpen = LoginTypeChecker.is91DkLoginEntranceOpen(viewController.getContext());

        otherLoginDkButton.setVisibility(isDkLoginOpen ? View.VISIBLE : View.INVISIBLE);
        otherLogin91Button.setVisibility(is91LoginOpen ? View.VISIBLE : View.INVISIBLE);
        otherLoginLayout.setVisibility((!is91LoginOpen && !isDkLoginOpen) ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Enables login only when the account and password are non-empty and, if the captcha area is
     * visible, the captcha too. Example: account and password filled, captcha shown but empty: the
     * third check disables the button. Hide the captcha and the same fields enable it.
     */
    private void updateLoginButtonState() {
        String account = accountInput.getEditableText().toString();
        String password = passwordInput.getEditableText().toString();
        String captcha = captchaInput.getEditableText().toString();

        if (TextUtils.isEmpty(account)) {
            loginButton.setEnabled(false);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            loginButton.setEnabled(false);
            return;
        }
        if (captchaLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(captcha)) {
            loginButton.setEnabled(false);
            return;
        }

        loginButton.setEnabled(true);
    }

    /**
     * Turns the create-account text into a register entry that opens RegisterViewController. It
     * replaces any one-tap login click set by fetchAccountInfo.
     */
    private void showRegisterEntry() {
        registerMode = true;
        createAccountText.setText(ResourceHelper.getStringId(viewController.getContext(), "bdp_account_username_register"));
        createAccountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatReporter.report(viewController.getActivity(), StatEventIds.newTag(8));
                viewController.showNextFromController(new RegisterViewController(viewController.getViewControllerManager()), null);
            }
        });
    }

    /**
     * Starts a SAPI pass login with the typed values. The result listener is set on the hosting
     * activity first, so that activity must be a LoginActivity, and the listener is already in
     * place if a proxy activity is launched. Each call replaces the listener and sends a new
     * login.
     */
    private void loginWithType(LoginDTO.LoginType loginType) {
        String account = AccountNameFormatter.format(accountInput.getEditableText().toString());
        String password = passwordInput.getEditableText().toString();
        String captcha = captchaInput.getEditableText().toString();

        LoginDTO loginDTO = new LoginDTO();
        loginDTO.account = account;
        loginDTO.password = password;
        loginDTO.captcha = captcha;
        loginDTO.loginType = loginType;

        ((LoginActivity) viewController.getActivity()).setResultListener(new LoginActivity.ActivityResultListener() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent intent) {
                // Results from other requests, or a proxy activity that returns anything but
                // RESULT_OK, are ignored. RESULT_OK from this controller's request goes on to the
                // bduss exchange, just as a direct success does.
                if (requestCode == AccountLoginController.this.requestCode && resultCode == Activity.RESULT_OK) {
                    loginWithBduss();
                }
            }
        });

        // onStart and onFinish wrap the request in the loading status, and the outcome callbacks
        // decide what follows.
        SapiAccountManager.getInstance().getAccountService().login(new LoginCallback() {

            @Override
            public void onFailure(LoginResult result) {
                handleFailure(result);
            }

            @Override
            public void onCaptchaRequired(LoginResult result) {
                handleCaptchaRequired(result);
            }

            @Override
            public void onProxyActionRequired(LoginResult result) {
                Logger.debug("BaiduPlatformSDK", "pass login proxy action required");
                // Starts the proxy page with this controller's requestCode, so the listener above
                // can match its result.
                SapiLoginProxyActivity.start(viewController.getActivity(), result.action.actionTitle,
                        result.action.actionUrl, requestCode);
            }

            @Override
            public void onSuccess(LoginResult result) {
                handleSuccess(result);
            }

            @Override
            public void onStart() {
                viewController.loadStatusShow(ResourceHelper.getStringId(viewController.getContext(),
                        "bdp_dialog_loading_login"));
            }

            @Override
            public void onFinish() {
                viewController.loadStatusHide();
            }

            @Override
            public void onLoginTypeConflict(LoginResult result) {
                Logger.debug("BaiduPlatformSDK", "pass login login type conflict");
                // The dialog lets the user pick phone or username, and the choice calls
                // loginWithType again with that type.
                showLoginTypeDialog();
            }

            // Shows the captcha area and moves focus to it. It then recomputes the button, which
            // stays disabled until a code is typed, and fetches an image.
            public void handleCaptchaRequired(LoginResult result) {
                Logger.debug("BaiduPlatformSDK", "pass login captcha required");
                // show captcha ui
                setCaptchaVisible(true);
                captchaInput.requestFocus();
                updateLoginButtonState();
                refreshCaptcha();
            };

            // Shows the result's message, or a generic login error when there is no result, then
            // reports the failure and refreshes the other-login buttons.
            public void handleFailure(LoginResult result) {
                Logger.debug("BaiduPlatformSDK", "pass login fail");
                String error = null;
                if (result != null) {
                    error = result.getResultMsg();
                } else {
                    error = viewController.getActivity().getString(
                            ResourceHelper.getStringId(viewController.getActivity(), "bdp_error_fail_login"));
                }
                ToastHelper.showShortToast(viewController.getContext(), error);
                StatReporter.report(viewController.getContext(), StatEventIds.newTag(43));
                StatReporter.report(viewController.getContext(),
                        StatEventBuilder.newPerformanceTag(204).withState(false));
                updateOtherLoginButtons();
            };

            public void handleSuccess(LoginResult result) {
                Logger.debug("BaiduPlatformSDK", "pass login success");
                // Pass login only creates the SAPI session; loginWithBduss then hands its bduss to
                // AccountApi for the platform login.
                loginWithBduss();
            };
        }, loginDTO);
    }

    /**
     * Reads the bduss from the SAPI session and sends it with the formatted account name to
     * AccountApi. Result handling matches the stored-credentials path except that no stored
     * password is cleared; the performance event records whether the code was 0.
     */
    private void loginWithBduss() {
        viewController.loadStatusShow(ResourceHelper.getStringId(viewController.getContext(),
                "bdp_dialog_loading_login"));
        String bduss = SapiAccountManager.getInstance().getSession("bduss");
        String accountName = accountInput.getEditableText().toString();
        accountName = AccountNameFormatter.format(accountName);
        AccountApi.startAccountTask(viewController.getContext(), accountName, bduss, new ResultCallback<Object>() {
            @Override
            public void onResult(int resultCode, String resultDesc, Object obj) {
                StatReporter.report(viewController.getContext(),
                        StatEventBuilder.newPerformanceTag(204).withState(resultCode == 0));
                viewController.loadStatusHide();

                if (resultCode == 0) {
                    Context context = viewController.getContext();
                    String title = context.getString(ResourceHelper.getStringId(context, "bdp_passport_login"));
                    viewController.setFinishActivityCallbackResult(0, title, null);
                } else if (resultCode == 95) {
                    ErrorDialogHelper.showForbiddenDialog(viewController.getActivity(), resultDesc, new DialogDismissCallback() {
                        @Override
                        public void onConfirm() {
                            updateOtherLoginButtons();
                        }
                    });
                } else {
                    ToastHelper.showShortToast(viewController.getContext(), resultDesc);
                    updateOtherLoginButtons();
                }
            }
        });
    }

    /**
     * Fast registration: the SAPI service creates an account and session, then the new session's
     * bduss is exchanged through AccountApi with no account name. The loading status shown by the
     * register click stays up until onFinish.
     */
    private void registerAndLogin() {
        StatReporter.report(viewController.getContext(),
                StatEventBuilder.newPerformanceTag(207).withState(true));

        SapiCallback<FastRegResult> callback = new SapiCallback<FastRegResult>() {

            @Override
            public void onFailure(FastRegResult result) {
                handleFastRegFailure(result);
            }

            @Override
            public void onSuccess(FastRegResult result) {
                handleFastRegSuccess(result);
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
                viewController.loadStatusHide();
            }

            public void handleFastRegSuccess(FastRegResult result) {
                Logger.debug("BaiduPlatformSDK", "pass fastReg success");
                viewController.loadStatusShow(ResourceHelper.getStringId(viewController.getContext(),
                        "bdp_dialog_loading_account_created_login"));
                SapiAccount sapiAccount = SapiAccountManager.getInstance().getSession();
                // An empty bduss is sent when no session exists after registration.
                String bduss = sapiAccount != null ? sapiAccount.bduss : "";
                AccountApi.startAccountTask(viewController.getContext(), null, bduss, new ResultCallback<Object>() {
                    @Override
                    public void onResult(int resultCode, String resultDesc, Object obj) {
                        StatReporter.report(viewController.getContext(),
                                StatEventBuilder.newPerformanceTag(208).withState(resultCode == 0));

                        viewController.loadStatusHide();
                        // finishIfLoggedIn hides the loading status and finishes only on code 0.
                        // The branches below add feedback for 95 and for every other failure.
                        finishIfLoggedIn(resultCode == 0);

                        if (resultCode == 95) {
                            ErrorDialogHelper.showForbiddenDialog(viewController.getActivity(), resultDesc,
                                    new DialogDismissCallback() {
                                        @Override
                                        public void onConfirm() {
                                            updateOtherLoginButtons();
                                        }
                                    });
                        } else if (resultCode != 0) {
                            ToastHelper.showShortToastById(viewController.getContext(),
                                    ResourceHelper.getStringId(viewController.getContext(), "bdp_error_fail_login"));
                        }
                    }
                });
            }

            public void handleFastRegFailure(FastRegResult result) {
                // On failure the phone registration flow is offered through
                // FastRegSuccessController. The error text is only logged and reported, never
                // shown.
                new FastRegSuccessController(viewController.getViewControllerManager()).showPhoneReg();
                String err;
                if (result != null) {
                    err = result.getResultCode() + ", " + result.getResultMsg();
                } else {
                    err = viewController.getActivity().getString(
                            ResourceHelper.getStringId(viewController.getActivity(), "bdp_error_fail_register"));
                }
                Logger.debug("BaiduPlatformSDK", "pass fastReg fail\uff1a" + err);
                StatReporter.report(viewController.getContext(), StatEventIds.newTag(45));
                StatReporter.report(viewController.getContext(),
                        StatEventBuilder.newPerformanceTag(208).withState(false));
            }
        };
        SapiAccountManager.getInstance().getAccountService().fastReg(callback, 10);
    }

    private void showLoginTypeDialog() {
        final Activity activity = viewController.getActivity();
        // Nothing is shown once the activity is finishing, and the login type conflict then ends
        // without a prompt.
        if (!activity.isFinishing()) {
            final ConfirmDialog dialog = new ConfirmDialog(activity);
            dialog.setMessage(activity.getString(ResourceHelper.getStringId(activity, "bdp_account_login_type_confirm")));
            dialog.setPositiveButton(activity.getString(ResourceHelper.getStringId(activity, "bdp_account_login_type_confirm_phone")), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    loginWithType(LoginDTO.LoginType.PHONE);
                }
            });

            dialog.setNegativeButton(activity.getString(ResourceHelper.getStringId(activity, "bdp_account_login_type_confirm_username")), new View.OnClickListener() {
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
     * Fetches a new captcha image only when the service holds a captcha key. With an empty key the
     * call returns at once and the old image stays. Both the refresh icon and
     * handleCaptchaRequired reach here.
     */
    private void refreshCaptcha() {
        String captchaKey = SapiAccountManager.getInstance().getAccountService()
                .getCaptchaKey();
        if (TextUtils.isEmpty(captchaKey)) {
            return;
        }
        SapiAccountManager.getInstance().getAccountService().getCaptcha(new SapiCallback<GetCaptchaResult>() {

            @Override
            public void onFailure(GetCaptchaResult result) {
                handleCaptchaFailure(result);
            }

            @Override
            public void onSuccess(GetCaptchaResult result) {
                handleCaptchaSuccess(result);
            }

            public void handleCaptchaFailure(GetCaptchaResult result) {
                Logger.debug("BaiduPlatformSDK", "pass getCaptcha fail");
            }

            // Decodes the raw image bytes into a bitmap. The failure handler above only logs,
            // which leaves the previous image in place.
            public void handleCaptchaSuccess(GetCaptchaResult result) {
                Logger.debug("BaiduPlatformSDK", "pass getCaptcha success");
                captchaImage.setImageBitmap(BitmapFactory.decodeByteArray(
                        result.captchaImage, 0, result.captchaImage.length));
            }

            @Override
            public void onStart() {
                // Clears the old answer before loading so it is not submitted against the new
                // image; the watcher then disables login.
                captchaInput.setText("");
                setCaptchaLoading(true);
            }

            @Override
            public void onFinish() {
                setCaptchaLoading(false);
            }
        });
    }

    /**
     * Each change recomputes the login button, because its rules depend on whether the captcha
     * area is visible.
     */
    private void setCaptchaVisible(boolean isVisible) {
        if (isVisible) {
            captchaLayout.setVisibility(View.VISIBLE);
        } else {
            captchaLayout.setVisibility(View.GONE);
        }
        updateLoginButtonState();
    }

    /**
     * Swaps the captcha image for the animated loading image. INVISIBLE keeps the layout size
     * steady while loading.
     */
    private void setCaptchaLoading(boolean isLoading) {
        if (isLoading) {
            captchaImage.setVisibility(View.INVISIBLE);
            captchaLoadingImage.setVisibility(View.VISIBLE);
            ((AnimationDrawable) captchaLoadingImage.getBackground()).start();
        } else {
            captchaImage.setVisibility(View.VISIBLE);
            captchaLoadingImage.setVisibility(View.INVISIBLE);
            ((AnimationDrawable) captchaLoadingImage.getBackground()).stop();
        }
    }

    /**
     * Finish step for fast registration: it hides the loading status and, only when logged in,
     * ends the activity with the login title as result.
     */
    private void finishIfLoggedIn(boolean loggedIn) {
        viewController.loadStatusHide();
        if (loggedIn) {
            Context context = viewController.getContext();
            String title = context.getString(ResourceHelper.getStringId(context, "bdp_passport_login"));
            viewController.setFinishActivityCallbackResult(0, title, null);
        }
    }

    /**
     * rootView is built in the constructor, so initViews runs here only if it is null. Every call
     * reports PV_LOGIN, so each extra call counts another page view.
     */
    public View getView() {
        if (rootView == null) {
            initViews();
        }
        StatService.onEvent(StatEvent.PV_LOGIN);
        return rootView;
    }

    /**
     * Sends the event only on the first call for this instance; later calls do nothing, whatever
     * event they pass.
     */
    protected void reportStatOnce(StatEvent event) {
        if (statPending) {
            statPending = false;
            StatService.onEvent(event);
        }
    }

    /**
     * May be set after construction; the click handlers read the field on each click.
     */
    public void setOtherLoginListener(OtherLoginListener listener) {
        otherLoginListener = listener;
    }

    /**
     * Returning false leaves the touch to the view's own handling, so focus, typing and clicks
     * still work.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        reportStatOnce(StatEvent.OP_LOGIN);
        return false;
    }
}
