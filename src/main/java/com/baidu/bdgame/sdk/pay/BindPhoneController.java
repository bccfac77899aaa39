/*
 * Drives a screen where the user enters a phone number, requests a verification code and submits
 * it, either to bind a phone, change the bound phone, or confirm a new phone. onResume reads the
 * binding type and any earlier codes from the navigation bundle, and both button handlers switch
 * on that type to pick which PlatformSdk call to make. A successful code request starts a
 * VerifyCodeCountdown that relabels the code button on each tick; a successful submit moves on to
 * BindSuccessController and sets a success result on the hosting activity.
 */
package com.baidu.bdgame.sdk.pay;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;

/**
 * 绑定手机号控制器
 */
public class BindPhoneController extends ViewController {

    /**
     * Bundle keys read by onResume on initial navigation; the binding type falls back to 0,
     * TYPE_BIND, when its key is absent.
     */
    public static final String KEY_BINDING_TYPE = "bundle_key_binding_type";
    public static final String KEY_EMAIL_CODE = "bundle_key_email_code";
    public static final String KEY_OLD_PHONE_NO = "bundle_key_old_phone_no";
    public static final String KEY_OLD_PHONE_CODE = "bundle_key_old_phone_code";

    /**
     * Binding type values; each selects its own pair of PlatformSdk calls for getting a code and
     * submitting, and its own title and tip texts.
     */
    public static final int TYPE_BIND = 0;
    public static final int TYPE_CHANGE = 1;
    public static final int TYPE_NEW_PHONE = 2;

    private TextView titleView;
    private TextView backView;
    private ImageView closeView;
    private TextView tipView;
    private EditText phoneInput;
    private ImageView phoneClearView;
    private Button getCodeButton;
    private TextView sentTipView;
    private EditText verifyCodeInput;
    private ImageView verifyCodeClearView;
    private Button submitButton;
    private TextView newTipView;

    /**
     * Set only in onResume on initial navigation with a bundle; until then bindingType is 0, the
     * TYPE_BIND flow, and the three strings are null.
     */
    private int bindingType;
    private String oldPhoneNo;
    private String emailCode;
    private String oldPhoneCode;

    /**
     * Created afresh on each successful code request; editing the phone number stops it while it
     * runs.
     */
    private VerifyCodeCountdown countdown;

    public BindPhoneController(ViewControllerManager viewControllerManager) {
        super(viewControllerManager);
    }

    @Override
    protected View onCreateView(Activity activity) {
        // Layout and view ids are resolved by name at runtime through ResourceUtils, so these
        // names must match the layout's resource names.
        View view = LayoutInflater.from(activity).inflate(
                ResourceUtils.getLayoutId(getContext(), "bdp_view_controller_account_bind_phone"), null);

        titleView = (TextView) view.findViewById(ResourceUtils.getViewId(getContext(), "txtTitle"));
        backView = (TextView) view.findViewById(ResourceUtils.getViewId(getContext(), "txtBack"));
        closeView = (ImageView) view.findViewById(ResourceUtils.getViewId(getContext(), "imgClose"));
        tipView = (TextView) view.findViewById(ResourceUtils.getViewId(getContext(), "txtTip"));
        phoneInput = (EditText) view.findViewById(ResourceUtils.getViewId(getContext(), "edtPhoneNo"));
        phoneClearView = (ImageView) view.findViewById(ResourceUtils.getViewId(getContext(), "imgPhoneNoDel"));
        getCodeButton = (Button) view.findViewById(ResourceUtils.getViewId(getContext(), "btnGetVerifycode"));
        sentTipView = (TextView) view.findViewById(ResourceUtils.getViewId(getContext(), "txtSentTip"));
        verifyCodeInput = (EditText) view.findViewById(ResourceUtils.getViewId(getContext(), "edtVerifycode"));
        verifyCodeClearView = (ImageView) view.findViewById(ResourceUtils.getViewId(getContext(), "imgVerifycodeDel"));
        submitButton = (Button) view.findViewById(ResourceUtils.getViewId(getContext(), "btnSubmit"));
        newTipView = (TextView) view.findViewById(ResourceUtils.getViewId(getContext(), "txtNewTip"));

        return view;
    }

    @Override
    protected void onInitView(Activity activity, View controllerView) {
        // The back link shows only when there is a screen to return to; INVISIBLE keeps its space
        // in the layout.
        if (canGoBack()) {
            backView.setVisibility(View.VISIBLE);
            backView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showPrevious(null);
                }
            });
        }
        else {
            backView.setVisibility(View.INVISIBLE);
        }
        closeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishActivityFromController();
            }
        });
        phoneInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while the field is focused and non-empty; the focus
                // listener below applies the same rule when focus moves.
                if (phoneInput.isFocused() && s.length() > 0) {
                    phoneClearView.setVisibility(View.VISIBLE);
                }
                else {
                    phoneClearView.setVisibility(View.INVISIBLE);
                }
                refreshSubmitButton();
                // A running countdown is stopped on any phone edit, so its ticks no longer relabel
                // the button for a code sent to the previous number.
                if (countdown != null && countdown.isRunning()) {
                    countdown.stop();
                }
            }
        });
        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && phoneInput.getText().length() > 0) {
                    phoneClearView.setVisibility(View.VISIBLE);
                }
                else {
                    phoneClearView.setVisibility(View.INVISIBLE);
                }
            }
        });
        phoneInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action, such as the keyboard's done key, only hides the keyboard and
                // is consumed by returning true.
                getViewControllerManager().hideSoftInput();
                return true;
            }
        });
        phoneClearView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                phoneInput.setText("");
            }
        });
        getCodeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String phone = phoneInput.getText().toString();

                // An empty number is rejected locally with a toast and focus goes back to the
                // field, so no request is sent.
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showShortToastById(getContext(),
                            ResourceUtils.getStringId(getContext(), "bdp_error_empty_phone_no"));
                    phoneInput.requestFocus();
                    return;
                }

                boolean success = false;
                // Runs when the server answers: on code 0 the sent tip appears and a new countdown
                // starts; otherwise the button is re-enabled with its get-code label and the
                // server's message is shown.
                ResultCallback4<Void> callback = new ResultCallback4<Void>() {

                    @Override
                    public void onResult(int resultCode, String errorMessage, Void result) {
                        if (resultCode == 0) {
                            sentTipView.setVisibility(View.VISIBLE);
                            // 开始倒数
                            countdown = new VerifyCodeCountdown(BindPhoneController.this);
                            countdown.start();
                        }
                        else {
                            getCodeButton.setEnabled(true);
                            getCodeButton.setText(ResourceUtils.getStringId(getContext(),
                                    "bdp_account_bind_phone_verifycode_get"));
                            ToastUtils.showShortToast(getContext(), errorMessage);
                        }
                    }
                };
                // TYPE_CHANGE sends the email code from the bundle and TYPE_NEW_PHONE the old
                // phone's code; any other type makes no call and leaves success false.
                switch (bindingType) {
                    case TYPE_BIND:
                        success = PlatformSdk.submitAccountRecord(getContext(), phone, callback);
                        break;
                    case TYPE_CHANGE:
                        success = PlatformSdk.submitTokenRecord(getContext(), phone, emailCode, callback);
                        break;
                    case TYPE_NEW_PHONE:
                        success = PlatformSdk.submitUpdateRecord(getContext(), phone, oldPhoneCode,
                                callback);
                        break;
                    default:
                        break;
                }

                // success is the return value of the PlatformSdk call, separate from the
                // callback's result code. When true the button is disabled and shows the getting
                // label until the callback arrives; when false a token-invalid toast appears and
                // no callback is awaited.
                if (success) {
                    getCodeButton.setEnabled(false);
                    getCodeButton.setText(ResourceUtils.getStringId(getContext(),
                            "bdp_account_bind_phone_verifycode_getting"));
                }
                else {
                    ToastUtils.showShortToastById(getContext(),
                            ResourceUtils.getStringId(getContext(), "bdp_error_token_invalid"));
                }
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
                }
                else {
                    verifyCodeClearView.setVisibility(View.INVISIBLE);
                }
                refreshSubmitButton();
            }
        });
        verifyCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && verifyCodeInput.getText().length() > 0) {
                    verifyCodeClearView.setVisibility(View.VISIBLE);
                }
                else {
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
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String phone = phoneInput.getText().toString();
                final String verifyCode = verifyCodeInput.getText().toString();

                // No emptiness check is made here because refreshSubmitButton keeps the button
                // disabled unless both fields have text.
                boolean success = false;
                ResultCallback4<Void> callback = new ResultCallback4<Void>() {

                    @Override
                    public void onResult(int resultCode, String errorMessage, Void result) {
                        onBindResult(resultCode, errorMessage, phone);
                    }

                };
                // TYPE_NEW_PHONE also sends the old phone number and its code; an unknown type
                // makes no call and shows no loading dialog.
                switch (bindingType) {
                    case TYPE_BIND:
                        success = PlatformSdk.submitRecordWithExtra(getContext(), phone, verifyCode, callback);
                        break;
                    case TYPE_CHANGE:
                        success = PlatformSdk.submitPayRecord(getContext(), phone, verifyCode, emailCode,
                                callback);
                        break;
                    case TYPE_NEW_PHONE:
                        success = PlatformSdk.submitExtendedRecord(getContext(), phone, verifyCode, oldPhoneNo,
                                oldPhoneCode, callback);
                        break;
                    default:
                        break;
                }
                // The loading dialog is shown only when a call was made; onBindResult hides it
                // when the callback arrives.
                if (success) {
                    loadStatusShow(ResourceUtils.getStringId(getContext(), "bdp_dialog_loading_bind"));
                }
            }
        });
        // Sets the submit button's starting state before any text has been typed.
        refreshSubmitButton();
        super.onInitView(activity, controllerView);
    }

    @Override
    protected void onResume(boolean initNavigate, Bundle bundle) {
        // A resume with initNavigate false or a null bundle leaves the type, codes and labels from
        // the earlier setup in place.
        if (initNavigate && bundle != null) {
            bindingType = bundle.getInt(KEY_BINDING_TYPE, 0);
            emailCode = bundle.getString(KEY_EMAIL_CODE);
            oldPhoneNo = bundle.getString(KEY_OLD_PHONE_NO);
            oldPhoneCode = bundle.getString(KEY_OLD_PHONE_CODE);
            switch (bindingType) {
                case TYPE_BIND:
                    titleView.setText(ResourceUtils.getStringId(getContext(), "bdp_account_bind_phone_title"));
                    tipView.setVisibility(View.VISIBLE);
                    newTipView.setVisibility(View.INVISIBLE);
                    break;
                case TYPE_CHANGE:
                    titleView.setText(ResourceUtils.getStringId(getContext(), "bdp_account_bind_phone_title"));
                    tipView.setVisibility(View.VISIBLE);
                    newTipView.setVisibility(View.INVISIBLE);
                    break;
                case TYPE_NEW_PHONE:
                    titleView.setText(ResourceUtils.getStringId(getContext(), "bdp_account_bind_phone_new_title"));
                    tipView.setVisibility(View.GONE);
                    newTipView.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
        super.onResume(initNavigate, bundle);
    }

    /**
     * Called from the submit callback. On code 0 it picks title, tip and remark resource names by
     * binding type, with unknown types using the plain bind texts, passes them with the account to
     * BindSuccessController and sets result 0 on the activity; on failure it only shows the error
     * message and the screen stays for another try.
     */
    private void onBindResult(int resultCode, String errorMessage, String phone) {
        loadStatusHide();
        if (resultCode == 0) {
            String title;
            String tip;
            String remark;
            switch (bindingType) {
                case TYPE_BIND:
                    title = "bdp_account_bind_phone_title";
                    tip = "bdp_account_bind_phone_success_tip";
                    remark = "bdp_account_bind_phone_success_remark";
                    break;
                case TYPE_CHANGE:
                    title = "bdp_account_bind_phone_title";
                    tip = "bdp_account_bind_phone_success_tip";
                    remark = "bdp_account_bind_phone_success_remark";
                    break;
                case TYPE_NEW_PHONE:
                    title = "bdp_account_bind_phone_new_title";
                    tip = "bdp_account_bind_phone_check_phone_success_tip";
                    remark = "bdp_account_bind_phone_check_phone_success_remark";
                    break;
                default:
                    title = "bdp_account_bind_phone_title";
                    tip = "bdp_account_bind_phone_success_tip";
                    remark = "bdp_account_bind_phone_success_remark";
                    break;
            }

            // Uses the bundle from getBundle() when there is one, so the values below are added to
            // that bundle; otherwise a new one is made.
            Bundle bundle = getBundle();
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putString("bundle_key_title",
                    getContext().getString(ResourceUtils.getStringId(getContext(), title)));
            String account = phone;
            // Only a number PhoneUtils accepts as valid is masked; anything else is passed on as
            // typed.
            if (PhoneUtils.isValidPhone(account)) {
                account = PhoneUtils.maskPhone(account);
            }
            bundle.putString("bundle_key_account", account);
            bundle.putString("bundle_key_tip",
                    getContext().getString(ResourceUtils.getStringId(getContext(), tip)));
            bundle.putString("bundle_key_remark",
                    getContext().getString(ResourceUtils.getStringId(getContext(), remark)));
            showNextWithoutStackFromController(new BindSuccessController(getViewControllerManager()), bundle);

            setActivityCallbackResult(0, ResourceUtils2.getStringByName(getContext(),
                    "bdp_success"), null);
        }
        else {
            ToastUtils.showShortToast(getContext(), errorMessage);
        }
    }

    /**
     * Enables submit only when both the phone number and the code are non-empty; called from both
     * text watchers and once at init.
     */
    private void refreshSubmitButton() {
        String phone = phoneInput.getText().toString();
        String verifyCode = verifyCodeInput.getText().toString();

        if (TextUtils.isEmpty(phone)) {
            submitButton.setEnabled(false);
            return;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            submitButton.setEnabled(false);
            return;
        }

        submitButton.setEnabled(true);
    }

    /**
     * Countdown for the code button built on PeriodicHandler; the controller given to the
     * constructor comes back as an Object to the overridden hooks below, which cast it and forward
     * to the typed overloads.
     */
    static class VerifyCodeCountdown extends PeriodicHandler {

        public VerifyCodeCountdown(BindPhoneController controller) {
            super(controller);
        }

        protected void onStart(BindPhoneController controller) {
        }

        protected void onTick(BindPhoneController controller, int count) {
            // A count of 60 or more ends the countdown, and a finishing activity also stops it so
            // views of a closing screen are not touched. Below 60 the label shows 60 - count
            // through the reget string's format argument: count 0 shows 60 and count 59 shows 1.
            if (count >= 60 || controller.getActivity().isFinishing()) {
                stop();
            }
            else {
                controller.getCodeButton.setText(controller.getContext().getString(
                        ResourceUtils.getStringId(controller.getContext(),
                                "bdp_account_bind_phone_verifycode_reget"), 60 - count));
            }
        }

        /**
         * Puts the code button back to its enabled get-code state and hides the sent tip, so a new
         * code can be requested.
         */
        protected void resetButton(BindPhoneController controller) {
            controller.getCodeButton.setText(ResourceUtils.getStringId(controller.getContext(),
                    "bdp_account_bind_phone_verifycode_get"));
            controller.getCodeButton.setEnabled(true);
            controller.sentTipView.setVisibility(View.INVISIBLE);
        }

        /**
         * Hook for the stop event; resets the code button through resetButton.
         */
        @Override
        protected void onStop(Object controller) {
            resetButton((BindPhoneController) controller);
        }

        @Override
        protected void onTick(Object controller, int count) {
            onTick((BindPhoneController) controller, count);
        }

        @Override
        protected void onStart(Object controller) {
            onStart((BindPhoneController) controller);
        }
    }

}
