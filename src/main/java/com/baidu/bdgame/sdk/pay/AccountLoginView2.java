/*
 * Builds the account login form: account and password fields, clear icons, a dropdown of saved
 * accounts, a find-password link and the login button. When a saved account with a stored password
 * is filled in, the password field shows a placeholder and its tag holds a digest. Any edit clears
 * that tag. On login, a matching tag sends the stored account info through startCallbackTask;
 * otherwise the typed password goes through startBindTask. The saved-account list arrives
 * asynchronously from fetchUserList and drives an AccountHistoryList shown in historyContainer.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.WebActivity;
import com.baidu.platformsdk.controller.ViewController;

import java.util.List;

public class AccountLoginView2 {

    private View rootView;

    /**
     * Receives focus when the history list opens; its losing focus is what collapses the list, so
     * moving to another field closes the dropdown.
     */
    private EditText focusHolder;

    private EditText accountInput;

    private ImageView clearAccountButton;

    private ImageView arrowButton;

    private EditText passwordInput;

    private ImageView clearPasswordButton;

    private TextView findPassLink;

    private Button loginButton;

    /**
     * Created only when fetchUserList returns at least one account; stays null otherwise.
     */
    private AccountHistoryList historyAdapter;

    private LinearLayout historyContainer;

    private ImageView logoView;

    private ViewController controller;

    private boolean hideLogo;

    /**
     * The saved account last placed in the form, either by the default fill or by a selection. It
     * is not reset when the fields are cleared, so the login click also checks the name and the
     * password tag before using it.
     */
    private SavedAccount currentAccount;

    public AccountLoginView2(ViewController controller, boolean hideLogo) {
        this.controller = controller;
        this.hideLogo = hideLogo;
        initViews();
    }

    /**
     * Every view lookup must finish before bindListeners, because the listeners read these fields.
     */
    private void initViews() {
        Context ctx = controller.getContext();
        rootView = LayoutInflater.from(ctx).inflate(ResourceHelper.getLayoutId(ctx, "bdp_controller_account_login_dk"), null);
        focusHolder = (EditText) rootView.findViewById(ResourceHelper.getViewId(ctx, "edtFocus"));
        accountInput = (EditText) rootView.findViewById(ResourceHelper.getViewId(ctx, "edtAccount"));
        clearAccountButton = (ImageView) rootView.findViewById(ResourceHelper.getViewId(ctx, "imgAccountDel"));
        arrowButton = (ImageView) rootView.findViewById(ResourceHelper.getViewId(ctx, "imgArrow"));
        passwordInput = (EditText) rootView.findViewById(ResourceHelper.getViewId(ctx, "edtPass"));
        clearPasswordButton = (ImageView) rootView.findViewById(ResourceHelper.getViewId(ctx, "imgPassDel"));
        findPassLink = (TextView) rootView.findViewById(ResourceHelper.getViewId(ctx, "txtFindPass"));
        loginButton = (Button) rootView.findViewById(ResourceHelper.getViewId(ctx,  "btnLogin"));
        logoView = (ImageView) rootView.findViewById(ResourceHelper.getViewId(ctx, "imgLogo"));
        historyContainer = (LinearLayout) rootView.findViewById(ResourceHelper.getViewId(ctx, "linHistory"));
        bindListeners();
    }

    private void bindListeners() {
        accountInput.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // The clear icon shows only while the field is focused and non-empty, and the login
            // button state is rechecked on every edit.
            public void afterTextChanged(Editable s) {
                if (accountInput.isFocused() && s.length() > 0) {
                    clearAccountButton.setVisibility(View.VISIBLE);
                } else {
                    clearAccountButton.setVisibility(View.INVISIBLE);
                }
                updateLoginButton();
            }
        });
        accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            // Applies the same rule on focus changes, so the clear icon hides when the user leaves
            // the field.
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && accountInput.getText().length() > 0) {
                    clearAccountButton.setVisibility(View.VISIBLE);
                } else {
                    clearAccountButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        clearAccountButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Clearing the password too makes the password watcher drop the placeholder tag,
                // so a later click takes the typed-password path.
                accountInput.setText("");
                passwordInput.setText("");
            }
        });
        focusHolder.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    arrowButton.setImageResource(ResourceHelper.getDrawableId(controller.getContext(), "bdp_account_icon_unfold_selector"));
                    historyContainer.setVisibility(View.GONE);
                }
            }
        });
        arrowButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Toggles the list. Opening it moves focus to focusHolder, so the next focus
                // change elsewhere collapses it through the listener above.
                if (historyContainer.getVisibility() == View.VISIBLE) {
                    arrowButton.setImageResource(ResourceHelper.getDrawableId(controller.getContext(), "bdp_account_icon_unfold_selector"));
                    historyContainer.setVisibility(View.GONE);
                } else {
                    arrowButton.setImageResource(ResourceHelper.getDrawableId(controller.getContext(), "bdp_account_icon_fold_selector"));
                    historyContainer.setVisibility(View.VISIBLE);
                    focusHolder.requestFocus();
                }
            }
        });
        passwordInput.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                if (passwordInput.isFocused() && s.length() > 0) {
                    clearPasswordButton.setVisibility(View.VISIBLE);
                } else {
                    clearPasswordButton.setVisibility(View.INVISIBLE);
                }
                updateLoginButton();
                // Any change to the password text drops the placeholder digest, so an edited
                // password is never treated as the saved one. Code that fills a placeholder must
                // therefore call setTag after setText, or this watcher clears the tag.
                passwordInput.setTag(null);
            }
        });
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && passwordInput.getText().length() > 0) {
                    clearPasswordButton.setVisibility(View.VISIBLE);
                } else {
                    clearPasswordButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        clearPasswordButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                passwordInput.setText("");
            }
        });
        findPassLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The loading indicator is hidden in the callback whatever the result.
                controller.loadStatusShow(null);
                PlatformSdk.requestStringData(controller.getContext(), 1,
                        new ResultCallback<String>() {

                            @Override
                            public void onResult(int resultCode, String resultDesc, String data) {
                                controller.loadStatusHide();
                                // Non-empty data is used as a web address. TokenUrlHelper
                                // substitutes the access token before WebActivity opens it. Empty
                                // data shows resultDesc, or a fixed failure string when that is
                                // empty too.
                                if (!TextUtils.isEmpty(data)) {
                                    String title = controller.getActivity().getString(
                                            ResourceHelper.getStringId(controller.getActivity(),
                                                    "bdp_account_login_find_pass"));
                                    WebActivity.start(controller.getActivity(), title, TokenUrlHelper
                                            .replaceAccessToken(controller.getContext(), data));
                                } else {
                                    if (TextUtils.isEmpty(resultDesc)) {
                                        ToastHelper.showShortToastById(controller.getContext(), ResourceHelper
                                                .getStringId(controller.getContext(), "bdp_error_fail_get_address"));
                                    } else {
                                        ToastHelper.showShortToast(controller.getContext(), resultDesc);
                                    }
                                }
                            }
                        });
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Performance tag 203 marks the start; each callback below reports tag 204 with
                // success meaning resultCode is 0.
                StatReporter.report(controller.getContext(), StatEventBuilder.newPerformanceTag(203).withState(true));
                OperationLogger.onEnterState(controller.getContext(), 3);
                StatReporter.report(controller.getActivity(),
                        StatEventIds.newTag(10));

                controller.loadStatusShow(ResourceHelper.getStringId(controller.getContext(),
                        "bdp_dialog_loading_login"));
                // The name is formatted before both the saved-account comparison and the login
                // call, so the comparison is made against the formatted form.
                String userName = AccountNameFormatter.format(accountInput.getEditableText().toString());
                String password = passwordInput.getEditableText().toString();
                // Built the same way as the placeholder tag. For a saved account "alice" with a
                // stored password, the field shows the first 12 characters of the digest of
                // "alice" and the tag holds the whole digest. An untouched click matches; typing
                // one character nulls the tag and the typed password is used.
                String passwordDigest = DigestHelper.digestHex(userName.getBytes());
                // an untouched placeholder in the password field means the saved account is used
                if (currentAccount != null && userName.equals(currentAccount.getDisplayName())
                        && passwordDigest.equals(passwordInput.getTag())) {
                    // Sends the stored account info instead of the field text, which is only the
                    // placeholder.
                    PlatformSdk.startCallbackTask(controller.getContext(), userName,
                            currentAccount.getAccountInfo(), new ResultCallback<Object>() {

                        @Override
                        public void onResult(int resultCode, String resultDesc, Object data) {
                            StatReporter.report(controller.getContext(), StatEventBuilder
                                    .newPerformanceTag(204)
                                    .withState(resultCode == 0));
                            controller.loadStatusHide();
                            // On success the data is a UserAccount and binding starts. Code 36100
                            // with LoginInfo data opens the upgrade login tip; every other result
                            // shows resultDesc as a toast.
                            if (resultCode == 0) {
                                new VisitorBindHelper(controller.getViewControllerManager(), (UserAccount) data)
                                .startBinding();
                            } else if (resultCode == 36100 && data instanceof LoginInfo) {
                                new UpgradeFlow(controller.getViewControllerManager(), (LoginInfo) data)
                                .showLoginTip();
                            } else {
                                // For 36005 both the placeholder and the stored password are
                                // emptied, so the next attempt needs a typed password and takes
                                // the bind path. This changes the account info object shared with
                                // the history list.
                                if (resultCode == 36005) {
                                    passwordInput.setText("");
                                    currentAccount.getAccountInfo().setPassword("");
                                }

                                ToastHelper.showShortToast(controller.getContext(), resultDesc);
                                notifyLoginFailed();
                            }
                        }
                    });
                } else {
                    // The typed path sends the formatted name and the raw password text.
                    PlatformSdk.startBindTask(controller.getContext(), userName, password,
                            new ResultCallback<Object>() {

                        @Override
                        public void onResult(int resultCode, String resultDesc, Object data) {
                            StatReporter.report(controller.getContext(), StatEventBuilder
                                    .newPerformanceTag(204)
                                    .withState(resultCode == 0));
                            controller.loadStatusHide();
                            // Code 34100 opens the upgrade login tip and 34101 the email input,
                            // each only when data is LoginInfo. Anything else falls through to the
                            // toast.
                            if (resultCode == 0) {
                                new VisitorBindHelper(controller.getViewControllerManager(), (UserAccount) data)
                                .startBinding();
                            } else if (resultCode == 34100 && data instanceof LoginInfo) {
                                new UpgradeFlow(controller.getViewControllerManager(), (LoginInfo) data)
                                .showLoginTip();
                            } else if (resultCode == 34101 && data instanceof LoginInfo) {
                                new UpgradeFlow(controller.getViewControllerManager(), (LoginInfo) data)
                                .showEmailInput();
                            } else {
                                ToastHelper.showShortToast(controller.getContext(), resultDesc);
                                notifyLoginFailed();
                            }
                        }
                    });
                }
            }
        });

        if (hideLogo) {
            logoView.setVisibility(View.GONE);
        } else {
            logoView.setVisibility(View.VISIBLE);
        }
        // Fields are filled only if both are still empty when the result arrives, so text the user
        // typed in the meantime is kept.
        PlatformSdk.fetchUserList(controller.getContext(), 1, new ResultCallback<List<SavedAccount>>() {

            @Override
            public void onResult(int resultCode, String resultDesc, List<SavedAccount> data) {
                if (resultCode == 0 && data != null && data.size() > 0) {
                    //默认显示第一个历史帐号
                    if (TextUtils.isEmpty(accountInput.getText())
                            && TextUtils.isEmpty(passwordInput.getText())) {
                        currentAccount = data.get(0);
                        accountInput.setText(currentAccount.getDisplayName());
                        if (currentAccount.getAccountInfo() != null
                                && !TextUtils.isEmpty(currentAccount.getAccountInfo().getPassword())) {
                            String digest = DigestHelper.digestHex(currentAccount.getDisplayName().getBytes());
                            // The first 12 characters are shown and the full digest goes into the
                            // tag; setTag follows setText because the watcher nulls the tag.
                            // Without a stored password the field is emptied.
                            passwordInput.setText(digest.substring(0, 12));
                            passwordInput.setTag(digest);
                        } else {
                            passwordInput.setText("");
                        }
                    }

                    historyAdapter = new AccountHistoryList(controller.getContext(), data);
                    // Fires when the user deletes the last saved account: it hides the list and
                    // the arrow and empties both fields.
                    historyAdapter.show(historyContainer, new AccountHistoryList.DismissListener() {

                        @Override
                        public void onDismiss() {
                            historyContainer.setVisibility(View.GONE);
                            arrowButton.setVisibility(View.GONE);
                            accountInput.setText("");
                            passwordInput.setText("");
                        }
                    });
                    historyAdapter.setSelectListener(new AccountHistoryList.AccountSelectListener() {

                        @Override
                        public void onSelected(SavedAccount account) {
                            // Replaces currentAccount and fills the fields with the same
                            // placeholder scheme, then collapses the list.
                            currentAccount = account;
                            accountInput.setText(account.getDisplayName());
                            if (currentAccount.getAccountInfo() != null
                                    && !TextUtils.isEmpty(currentAccount.getAccountInfo().getPassword())) {
                                String digest = DigestHelper.digestHex(account.getDisplayName().getBytes());
                                passwordInput.setText(digest.substring(0, 12));
                                passwordInput.setTag(digest);
                            } else {
                                passwordInput.setText("");
                            }
                            historyContainer.setVisibility(View.GONE);
                            arrowButton.setImageResource(ResourceHelper.getDrawableId(
                                    controller.getContext(), "bdp_account_icon_unfold_selector"));
                        }
                    });

                    historyAdapter.setDeleteListener(new AccountHistoryList.AccountDeleteListener() {

                        @Override
                        public void onDeleted(SavedAccount account) {
                            String inputUsername = accountInput.getText().toString();
                            // Empties the fields only when the deleted account is the one shown.
                            // The emptied password clears the tag, so the still-set currentAccount
                            // cannot be used for login.
                            if (account.getDisplayName().equals(inputUsername)) {
                                accountInput.setText("");
                                passwordInput.setText("");
                            }
                        }
                    });
                    // The arrow is shown only when history exists.
                    arrowButton.setVisibility(View.VISIBLE);
                }
            }
        });
        // Sets the initial button state before any text is entered.
        updateLoginButton();
    }

    /**
     * Enabled only when both fields are non-empty; a placeholder password counts as non-empty.
     */
    private void updateLoginButton() {
        Editable username = accountInput.getEditableText();
        Editable password = passwordInput.getEditableText();
        String userStr = username.toString();
        String passStr = password.toString();
        if (TextUtils.isEmpty(userStr)) {
            loginButton.setEnabled(false);
        } else if (TextUtils.isEmpty(passStr)) {
            loginButton.setEnabled(false);
        } else {
            loginButton.setEnabled(true);
        }
    }

    private void notifyLoginFailed() {
        // Only a PhoneLoginController gets its adapter refreshed after a failed login; other
        // controllers are left alone.
        if (controller instanceof PhoneLoginController) {
            ((PhoneLoginController) controller).refreshAdapter();
        }
    }

    public View getView() {
        // The constructor already ran initViews, so this normally returns the existing root.
        if (rootView == null) {
            initViews();
        }
        return rootView;
    }
}
