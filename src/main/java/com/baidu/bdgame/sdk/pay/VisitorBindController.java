/*
 * Runs the form that binds the current user to a phone number or email: the user requests a
 * verification code, then submits the account, password and code. Guests and other users go
 * through the same steps, but they call different PlatformSdk requests, see different texts and
 * end on different screens. A successful code send records the account in boundAccount and starts
 * VerifyCodeCountdown. The complete button is enabled only while the typed account equals
 * boundAccount and both password and code are filled. Each result handler updates the views, hides
 * the loading status and moves on to the next controller or shows a toast.
 */
package com.baidu.bdgame.sdk.pay;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.platformsdk.BDPlatformUser;
import com.baidu.platformsdk.WebActivity;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;

public class VisitorBindController extends ViewController {

    private TextView titleView;
    private ImageView closeView;
    private TextView tipView;
    private AutoCompleteTextView accountInput;
    private ImageView accountClearView;
    private EditText passwordInput;
    private ImageView passwordClearView;
    private ImageView passwordToggleView;
    private EditText verifyCodeInput;
    private ImageView verifyCodeClearView;
    private Button verifyCodeButton;
    private TextView sentTipView;
    private TextView loginMailView;
    private Button completeButton;

    /**
     * Flipped by the toggle on each click; the first click switches the field to the
     * visible-password type.
     */
    private boolean passwordVisible = false;
    /**
     * The normalized account a code was last sent to; it stays null until a send succeeds, which
     * keeps the complete button disabled.
     */
    private String boundAccount;
    /**
     * Replaced by a new instance on each successful send.
     */
    private VerifyCodeCountdown countdown;

    /**
     * Initialized before the constructor body runs; when it is null, the constructor ends the
     * activity.
     */
    private BDPlatformUser user = PlatformSdk2.getInstance().getCurrentUser(getContext());

    public VisitorBindController(ViewControllerManager manager) {
        super(manager);
        if (user == null) {
            finishActivityFromController();
        }
    }

    /**
     * Looks up each view by resource name; onInitView and every handler use these fields, so this
     * must run first.
     */
    @Override
    protected View onCreateView(Activity activity) {
        View root = LayoutInflater.from(activity).inflate(
                ResourceHelper.getLayoutId(getContext(), "bdp_view_controller_account_visitor_bind"), null);
        titleView = (TextView) root.findViewById(ResourceHelper.getViewId(getContext(), "txtTitle"));
        closeView = (ImageView) root.findViewById(ResourceHelper.getViewId(getContext(), "imgClose"));

        tipView = (TextView) root.findViewById(ResourceHelper.getViewId(getContext(), "txtTip"));
        accountInput = (AutoCompleteTextView) root.findViewById(ResourceHelper.getViewId(getContext(), "actvAccount"));
        accountClearView = (ImageView) root.findViewById(ResourceHelper.getViewId(getContext(), "imgAccountDel"));
        passwordInput = (EditText) root.findViewById(ResourceHelper.getViewId(getContext(), "edtPassword"));
        passwordClearView = (ImageView) root.findViewById(ResourceHelper.getViewId(getContext(), "imgPasswordDel"));
        passwordToggleView = (ImageView) root.findViewById(ResourceHelper.getViewId(getContext(), "imgPasswordShow"));
        verifyCodeInput = (EditText) root.findViewById(ResourceHelper.getViewId(getContext(), "edtVerifycode"));
        verifyCodeClearView = (ImageView) root.findViewById(ResourceHelper
                .getViewId(getContext(), "imgVerifycodeDel"));
        verifyCodeButton = (Button) root.findViewById(ResourceHelper.getViewId(getContext(), "btnGetVerifycode"));
        sentTipView = (TextView) root.findViewById(ResourceHelper.getViewId(getContext(), "txtSentTip"));
        loginMailView = (TextView) root.findViewById(ResourceHelper.getViewId(getContext(), "txtLoginMail"));
        completeButton = (Button) root.findViewById(ResourceHelper.getViewId(getContext(), "btnComplete"));

        return root;
    }

    @Override
    protected void onInitView(Activity activity, View controllerView) {
        accountInput.setHintTextColor(ResourceUtils2.getColorByName(activity, "bdp_color_text_hint"));

        // Guests get stat tag 16 and the guest texts; other users get the alternate title, tip and
        // hint.
        if (user.isGuest()) {
            StatReporter.report(activity, LogTag.newTag(16));
            titleView.setText(ResourceHelper.getStringId(getContext(), "bdp_account_visitor_bind_title"));
            tipView.setText(ResourceHelper.getStringId(getContext(), "bdp_account_visitor_bind_tip"));
            accountInput.setHint(ResourceHelper
                    .getStringId(getContext(), "bdp_account_visitor_bind_hint_account"));
        } else {
            titleView.setText(ResourceHelper
                    .getStringId(getContext(), "bdp_account_visitor_bind_title_not_baidu"));
            tipView.setText(ResourceHelper
                    .getStringId(getContext(), "bdp_account_visitor_bind_tip_not_baidu"));
            accountInput.setHint(ResourceHelper
                    .getStringId(getContext(), "bdp_account_visitor_bind_hint_account_not_baidu"));
        }

        closeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishActivityFromController();
            }
        });

        EmailAutoComplete.attach(accountInput);

        accountInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while the field is focused and not empty; the focus
                // listener below applies the same rule when focus moves.
                if (accountInput.isFocused() && s.length() > 0) {
                    accountClearView.setVisibility(View.VISIBLE);
                } else {
                    accountClearView.setVisibility(View.INVISIBLE);
                }

                updateCompleteButton();
                // Any account edit stops a running countdown, so the resend label does not keep
                // counting for an account the user has changed.
                if (countdown != null && countdown.isRunning()) {
                    countdown.stop();
                }
            }
        });

        accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && accountInput.getText().length() > 0) {
                    accountClearView.setVisibility(View.VISIBLE);
                } else {
                    accountClearView.setVisibility(View.INVISIBLE);
                }
            }
        });

        accountClearView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher above, which hides the icon and re-checks
                // the complete button.
                accountInput.setText("");
            }
        });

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
                    // The password clear icon uses GONE, while the account and code icons use
                    // INVISIBLE.
                    passwordClearView.setVisibility(View.GONE);
                }

                updateCompleteButton();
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

        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every editor action, whatever its id, only hides the soft keyboard and is
                // reported as handled.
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
                // Both states combine their password variation with CLASS_TEXT.
                if (passwordVisible) {
                    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                            | InputType.TYPE_CLASS_TEXT);
                    passwordVisible = false;
                    passwordToggleView.setImageResource(ResourceHelper.getDrawableId(getContext(),
                            "bdp_icon_password_unshow"));
                } else {
                    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                            | InputType.TYPE_CLASS_TEXT);
                    passwordVisible = true;
                    passwordToggleView.setImageResource(ResourceHelper.getDrawableId(getContext(),
                            "bdp_icon_password_show"));
                }

                // setInputType can switch a password field to a monospace typeface, so SANS_SERIF
                // is reapplied after either change to keep both states looking alike.
                passwordInput.setTypeface(Typeface.SANS_SERIF);
            }
        });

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
                    verifyCodeClearView.setVisibility(View.INVISIBLE);
                }

                updateCompleteButton();
            }
        });

        verifyCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && verifyCodeInput.getText().length() > 0) {
                    verifyCodeClearView.setVisibility(View.VISIBLE);
                } else {
                    verifyCodeClearView.setVisibility(View.INVISIBLE);
                }
            }
        });

        verifyCodeClearView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                verifyCodeInput.setText("");
            }
        });

        verifyCodeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The account is normalized the same way here, in updateCompleteButton and at
                // submit, so boundAccount can be compared with the field's text.
                final String account = AccountNameFormatter.normalize(accountInput.getText().toString());
                final boolean isPhone = PhoneUtils.isValidPhone(account);
                final boolean isEmail = AccountNameFormatter.isEmail(account);

                // Only text that passes the phone check or the email check may request a code;
                // anything else shows a toast and sends nothing.
                if (!isPhone && !isEmail) {
                    ToastHelper.showShortToast(getContext(), ResourceHelper.getStringId(getContext(),
                            "bdp_account_visitor_bind_wrong_account"));
                    return;
                }

                // Guests use fetchLoginToken. Others also send the logged-in uid, which stays
                // null when no account is logged in.
                boolean requestSent = false;
                if (user.isGuest()) {
                    requestSent = PlatformSdk.fetchLoginToken(getContext(), account, new ResultCallback<Void>() {

                        @Override
                        public void onResult(int resultCode, String resultDesc, Void result) {
                            handleSendCodeResult(resultCode, resultDesc, isPhone, account);
                        }
                    });
                } else {
                    String uid = null;
                    UserAccount loginAccount = LoginManager.getInstance().getAccount();
                    if (loginAccount != null) {
                        uid = loginAccount.getUid();
                    }

                    requestSent = PlatformSdk.submitReportRecord(getContext(), account, uid,
                            new ResultCallback<Void>() {

                                @Override
                                public void onResult(int resultCode, String resultDesc, Void result) {
                                    handleSendCodeResult(resultCode, resultDesc, isPhone, account);
                                }
                            });
                }

                // The button is disabled only when the call reports that the request was sent; if
                // it returns false, the button keeps its current state.
                if (requestSent) {
                    verifyCodeButton.setEnabled(false);
                    verifyCodeButton.setText(ResourceHelper
                            .getStringId(getContext(), "bdp_account_visitor_bind_verifycode_getting"));
                }
            }
        });

        loginMailView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses boundAccount, not the current field text, and falls back to a fixed home
                // page when the built mail URL is empty.
                String mailUrl = AccountNameFormatter.buildMailUrl(boundAccount);
                if (TextUtils.isEmpty(mailUrl)) {
                    mailUrl = "http://www.baidu.com/";
                }

                WebActivity.start(getContext(), getContext().getString(
                        ResourceHelper.getStringId(getContext(), "bdp_account_visitor_bind_login_mail")), mailUrl);
            }
        });

        completeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button is enabled only while this normalized account equals boundAccount, so
                // the account submitted is the one the code was sent to.
                String account = AccountNameFormatter.normalize(accountInput.getEditableText().toString());
                String password = passwordInput.getEditableText().toString();
                String verifyCode = verifyCodeInput.getEditableText().toString();

                boolean requestSent = false;

                if (user.isGuest()) {
                    // The guest request passes the verification code before the password; the user
                    // request also passes the uid, which stays null when no account is logged in.
                    requestSent = PlatformSdk.submitGuestRecord(getContext(), account, verifyCode,
                            password, new ResultCallback<Object>() {

                        @Override
                        public void onResult(int resultCode, String resultDesc, Object result) {
                            handleBindResult(resultCode, resultDesc);
                        }
                    });
                } else {

                    String uid = null;
                    UserAccount loginAccount = LoginManager.getInstance().getAccount();
                    if (loginAccount != null) {
                        uid = loginAccount.getUid();
                    }
                    requestSent = PlatformSdk.submitGuestRecordForUser(getContext(), account, verifyCode,
                            password, uid, new ResultCallback<Object>() {

                        @Override
                        public void onResult(int resultCode, String resultDesc, Object result) {
                            handleBindResultNotBaidu(resultCode, resultDesc, result);
                        }
                    });
                }
                if (requestSent) {
                    // The loading status shows only for a sent request; both result handlers hide
                    // it on every outcome.
                    loadStatusShow(null);
                }
            }
        });

        // Runs once after the listeners are wired, so the button starts disabled: with
        // boundAccount still null, isBindableAccount returns false.
        updateCompleteButton();

        super.onInitView(activity, controllerView);
    }

    private void updateCompleteButton() {
        final String account = AccountNameFormatter.normalize(accountInput.getEditableText().toString());
        String password = passwordInput.getEditableText().toString();
        String verifyCode = verifyCodeInput.getEditableText().toString();

        // All three checks must pass; for example, a filled password and code still leave the
        // button disabled when the account differs from boundAccount by one character.
        if (!isBindableAccount(account)) {
            completeButton.setEnabled(false);
        } else if (TextUtils.isEmpty(password)) {
            completeButton.setEnabled(false);
        } else if (TextUtils.isEmpty(verifyCode)) {
            completeButton.setEnabled(false);
        } else {
            completeButton.setEnabled(true);
        }
    }

    private void handleSendCodeResult(int resultCode, String resultDesc, boolean isPhone, String account) {
        if (resultCode == 0) {
            // Records the account captured at click time; if the user edited the field while the
            // request was pending, the field no longer matches and the complete button stays
            // disabled.
            boundAccount = account;
            updateCompleteButton();
            sentTipView.setVisibility(View.VISIBLE);
            countdown = new VerifyCodeCountdown(VisitorBindController.this);
            // A new countdown starts on each successful send, and the send button stays disabled
            // from the click until the countdown stops.
            countdown.start();

            // A phone account hides the mail link and shows the SMS tip; an email account shows
            // the link, which opens a mail page built from boundAccount.
            if (isPhone) {
                loginMailView.setVisibility(View.INVISIBLE);
                sentTipView
                        .setText(ResourceHelper.getStringId(getContext(),
                                "bdp_account_visitor_bind_sent_tip_sms"));
            } else {
                loginMailView.setVisibility(View.VISIBLE);
                sentTipView
                        .setText(ResourceHelper.getStringId(getContext(),
                                "bdp_account_visitor_bind_sent_tip_mail"));
            }
        } else {
            // On failure the button returns to its initial text and is enabled again so the user
            // can retry; no countdown starts.
            verifyCodeButton.setEnabled(true);
            verifyCodeButton.setText(ResourceHelper
                    .getStringId(getContext(), "bdp_account_visitor_bind_verifycode_get"));
            ToastHelper.showShortToast(getContext(), resultDesc);
        }
    }

    private void handleBindResult(int resultCode, String resultDesc) {
        if (resultCode == 0) {
            UserAccount account = LoginManager.getInstance().getAccount();
            if (account != null) {
                // Clears the bduss on the logged-in account after a successful bind; the non-guest
                // handler takes the same step.
                account.setBduss((String) null);
            }

            StatReporter.report(getActivity(), LogTag.newTag(17));

            // Result code 0 is reported to the activity before the success screen is shown.
            setActivityCallbackResult(0, getContext().getString(
                    ResourceHelper.getStringId(getContext(), "bdp_passport_visitor_bind")), null);

            Bundle bundle = new Bundle();
            bundle.putString("bundle_key_title", getContext().getString(
                    ResourceHelper.getStringId(getContext(), "bdp_account_visitor_bind_title")));
            bundle.putString("bundle_key_account", boundAccount);
            bundle.putString("bundle_key_tip", getContext().getString(
                    ResourceHelper.getStringId(getContext(), "bdp_account_visitor_bind_success_tip")));

            String remarkId = null;
            // The remark text follows the type of boundAccount: a valid phone picks the phone
            // remark, and anything else picks the mail remark.
            if (PhoneUtils.isValidPhone(boundAccount)) {
                remarkId = "bdp_account_visitor_bind_success_remark_phone";
            } else {
                remarkId = "bdp_account_visitor_bind_success_remark_mail";
            }
            bundle.putString("bundle_key_remark", getContext().getString(
                    ResourceHelper.getStringId(getContext(), remarkId)));

            ViewController nextController = new BindSuccessController(getViewControllerManager());
            showNextWithoutStackFromController(nextController, bundle);
        } else {
            // Codes of 1000 or more also report stat tag 18; smaller failure codes only show the
            // toast.
            if (resultCode >= 1000) {
                StatReporter.report(getActivity(), LogTag.newTag(18));
            }
            ToastHelper.showShortToast(getContext(), resultDesc);
        }
        // Reached after both branches, so the loading status shown at submit is hidden whatever
        // the result.
        loadStatusHide();
    }

    private void handleBindResultNotBaidu(int resultCode, String resultDesc, Object result) {
        if (resultCode == 0) {
            UserAccount account = LoginManager.getInstance().getAccount();
            if (account != null) {
                account.setBduss((String) null);
            }

            setActivityCallbackResult(0, getContext().getString(
                    ResourceHelper.getStringId(getContext(), "bdp_passport_visitor_bind")), null);

            // A successful non-guest bind shows an upgrade notice only when the result is a
            // LoginInfo carrying token info; otherwise the activity finishes at once.
            if (result != null && result instanceof LoginInfo) {
                LoginInfo loginInfo = (LoginInfo) result;
                if (loginInfo.getTokenInfo() != null) {
                    // The notice's title and message come from the returned token info.
                    UpgradeDoneController upgradeView = new UpgradeDoneController(getViewControllerManager(),
                            loginInfo.getTokenInfo().getTitle(), loginInfo.getTokenInfo().getMessage());
                    upgradeView.setOkText(ResourceUtils2
                            .getStringByName(getActivity(), "bdp_account_visitor_bind_tip_ok_not_baidu"));
                    upgradeView.setListener(new UpgradeDoneController.ConfirmListener() {

                        @Override
                        public void onConfirm() {
                            StatReporter.report(VisitorBindController.this.getActivity(), LogTag.newTag(2));
                            Bundle b = new Bundle();
                            // Confirming reports stat tag 2 and opens a login screen chosen by
                            // platform type: 0 opens the default login, 1 opens phone login, 2
                            // opens username login, with 1 and 2 given bundle index 0; any other
                            // value opens nothing.
                            switch (PlatformSdk.resolvePlatformType(VisitorBindController.this.getActivity())) {
                            case 0:
                                showNextWithoutStackFromController(new DefaultLoginController(
                                        getViewControllerManager()), null);
                                break;
                            case 1:
                                b.putInt("bundle_key_index", 0);
                                showNextWithoutStackFromController(
                                        new PhoneLoginController(getViewControllerManager()), b);
                                break;
                            case 2:
                                b.putInt("bundle_key_index", 0);
                                showNextWithoutStackFromController(new UsernameLoginController(
                                        getViewControllerManager()), b);

                                break;
                            default:
                                break;
                            }
                        }
                    });
                    showNextWithoutStackFromController(upgradeView, null);
                } else {
                    finishActivityFromController();
                }
            } else {
                finishActivityFromController();
            }
        } else {
            // Non-guest failures only show the toast; unlike the guest handler, no stat tag is
            // reported.
            ToastHelper.showShortToast(getContext(), resultDesc);
        }
        loadStatusHide();
    }

    /**
     * An account that is empty, or differs from boundAccount, fails even if it is a valid phone;
     * an account equal to boundAccount must still pass the phone or email check.
     */
    private boolean isBindableAccount(String account) {
        if (TextUtils.isEmpty(account)) {
            return false;
        } else if (!account.equals(boundAccount)) {
            return false;
        } else if (PhoneUtils.isValidPhone(account) || AccountNameFormatter.isEmail(account)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Drives the resend label from the periodic ticks of PeriodicHandler, and receives the
     * controller it updates in every callback.
     */
    static class VerifyCodeCountdown extends PeriodicHandler<VisitorBindController> {

        public VerifyCodeCountdown(VisitorBindController outter) {
            super(outter);
        }

        @Override
        protected void onStart(VisitorBindController c) {

        }

        @Override
        protected void onTick(VisitorBindController c, int tick) {
            // Stops at tick 60 or once the activity is finishing; otherwise it shows 60 minus the
            // tick, so tick 0 shows 60 and tick 59 shows 1.
            if (tick >= 60 || c.getActivity().isFinishing()) {
                stop();
            } else {
                c.verifyCodeButton.setText(c.getContext().getString(
                        ResourceHelper.getStringId(c.getContext(), "bdp_account_visitor_bind_verifycode_reget"),
                        60 - tick));
            }
        }

        @Override
        protected void onStop(VisitorBindController c) {
            // Restores the send button's text and enabled state and hides the sent tip, leaving
            // the form ready to request another code.
            c.verifyCodeButton.setText(ResourceHelper.getStringId(c.getContext(),
                    "bdp_account_visitor_bind_verifycode_get"));
            c.verifyCodeButton.setEnabled(true);
            c.sentTipView.setVisibility(View.GONE);
        }

    }
}
