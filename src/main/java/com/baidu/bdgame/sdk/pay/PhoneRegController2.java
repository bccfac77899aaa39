/*
 * Drives a phone registration screen: it inflates the layout, wires field and button listeners,
 * and hands user actions to a required PhoneRegListener. Each input field shows its clear button
 * only while it is focused and non-empty, and the register button is enabled only when both fields
 * hold text. A VerifyCountdown disables the get-code button and shows the remaining count, then
 * re-enables it with a retry label. onCreateView must run before onInitView, which uses the views
 * it looks up.
 */
package com.baidu.bdgame.sdk.pay;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;

public class PhoneRegController2 extends ViewController implements View.OnClickListener {

    public interface PhoneRegListener {
        void onGetVerifyCode(String phoneNumber);

        void onRegister(String phoneNumber, String verifyCode);

        void onClose();
    }

    private VerifyCountdown countdown;
    private EditText phoneEdit;
    private ImageView phoneClearButton;
    private EditText verifyCodeEdit;
    private ImageView verifyCodeClearButton;
    private Button getVerifyCodeButton;
    private Button regButton;
    private ImageView closeButton;

    /**
     * Never null: the constructor rejects a null listener, so onClick calls it without checks.
     */
    private PhoneRegListener listener;

    public PhoneRegController2(ViewControllerManager manager, PhoneRegListener listener) {
        super(manager);

        if (listener == null) {
            throw new IllegalArgumentException("actionListener can not be null");
        }
        this.listener = listener;

        countdown = new VerifyCountdown(this);
    }

    /**
     * Stops a running countdown first, so a new one starts even while the button is mid-count.
     */
    public void restartCountdown() {
        if (countdown.isRunning()) {
            countdown.stop();
        }
        countdown.start();
    }

    public void stopCountdown() {
        if (countdown.isRunning()) {
            countdown.stop();
        }
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    protected View onCreateView(Activity activity) {
        StatReporter.report(activity, StatEventIds.newTag(59));
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Views are found by resource name at run time through ResourceHelper, and the layout is
        // inflated without a parent.
        View view = inflater.inflate(
                ResourceHelper.getLayoutId(activity, "bdp_view_controller_account_phonereg"), null);
        closeButton = (ImageView) view.findViewById(ResourceHelper.getViewId(activity, "imgClose"));
        phoneEdit = (EditText) view.findViewById(ResourceHelper.getViewId(activity, "edtPhone"));
        phoneClearButton = (ImageView) view.findViewById(ResourceHelper.getViewId(activity,
                "imgPhoneDel"));
        verifyCodeEdit = (EditText) view.findViewById(ResourceHelper.getViewId(activity,
                "edtVerifycode"));
        verifyCodeClearButton = (ImageView) view.findViewById(ResourceHelper.getViewId(activity,
                "imgVerifycodeDel"));
        getVerifyCodeButton = (Button) view.findViewById(ResourceHelper.getViewId(activity,
                "btnGetVerifycode"));
        regButton = (Button) view.findViewById(ResourceHelper.getViewId(activity, "btnReg"));

        return view;
    }

    @Override
    protected void onInitView(Activity activity, View controllerView) {
        phoneEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable sequence) {
                // Checking focus means a text change while the field is unfocused, such as a
                // setText from elsewhere, hides the clear button.
                if (phoneEdit.isFocused() && sequence.length() > 0) {
                    phoneClearButton.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE keeps the button's space in the layout, whereas the verification
                    // code clear button uses GONE and gives its space up.
                    phoneClearButton.setVisibility(View.INVISIBLE);
                }
                updateRegButtonState();
            }
        });

        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                // A focus change alone does not change the text, so visibility is recomputed here
                // to show or hide the clear button on entering or leaving the field.
                if (focused && phoneEdit.getText().length() > 0) {
                    phoneClearButton.setVisibility(View.VISIBLE);
                } else {
                    phoneClearButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        verifyCodeEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable sequence) {
                if (verifyCodeEdit.isFocused() && sequence.length() > 0) {
                    verifyCodeClearButton.setVisibility(View.VISIBLE);
                } else {
                    verifyCodeClearButton.setVisibility(View.GONE);
                }
                updateRegButtonState();
            }
        });
        verifyCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean focused) {
                if (focused && verifyCodeEdit.getText().length() > 0) {
                    verifyCodeClearButton.setVisibility(View.VISIBLE);
                } else {
                    verifyCodeClearButton.setVisibility(View.GONE);
                }
            }
        });

        phoneClearButton.setOnClickListener(this);
        verifyCodeClearButton.setOnClickListener(this);
        getVerifyCodeButton.setOnClickListener(this);
        regButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    /**
     * Only emptiness is checked: phone 138 with an empty code disables the button, while 138 with
     * code 1 enables it; no format is checked here.
     */
    private void updateRegButtonState() {
        String phoneNumber = phoneEdit.getEditableText().toString();
        String verifyCode = verifyCodeEdit.getEditableText().toString();
        if (TextUtils.isEmpty(phoneNumber)) {
            regButton.setEnabled(false);
            return;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            regButton.setEnabled(false);
            return;
        }

        regButton.setEnabled(true);
    }

    @Override
    public void onClick(View view) {
        if (view == phoneClearButton) {
            // Clearing the text fires afterTextChanged, which hides this button and disables the
            // register button.
            phoneEdit.setText("");
        } else if (view == verifyCodeClearButton) {
            verifyCodeEdit.setText("");
        } else if (view == getVerifyCodeButton) {
            StatReporter.report(getContext(), StatEventIds.newTag(60));
            // The raw phone text goes to the listener unvalidated; the countdown is not started
            // here, only through restartCountdown.
            listener.onGetVerifyCode(phoneEdit.getEditableText().toString());
        } else if (view == regButton) {
            StatReporter.report(getContext(), StatEventIds.newTag(61));
            listener.onRegister(phoneEdit.getEditableText().toString(), verifyCodeEdit
                    .getEditableText().toString());
        } else if (view == closeButton) {
            // Closing is only reported to the listener; the controller does not close itself here.
            listener.onClose();
        }
    }

    /**
     * Receives the controller as holder in each callback and updates its get-code button on start,
     * tick and stop.
     */
    static class VerifyCountdown extends PeriodicHandler<PhoneRegController2> {

        public VerifyCountdown(PhoneRegController2 holder) {
            super(holder);
        }

        @Override
        protected void onStart(PhoneRegController2 holder) {
            // The string resource is a format taking the count, shown with 60 at start while the
            // button is disabled.
            holder.getVerifyCodeButton.setText(holder.getContext().getString(
                    ResourceHelper.getStringId(holder.getContext(),
                            "bdp_account_phonereg_verifycode_getting"),
                    60));
            holder.getVerifyCodeButton.setEnabled(false);
        }

        @Override
        protected void onTick(PhoneRegController2 holder, int tick) {
            // With tick 15 the button shows 45; once tick reaches 60, or the activity is
            // finishing, the countdown stops instead of updating the button.
            if (tick >= 60
                    || holder.getActivity().isFinishing()) {
                stop();
            } else {
                holder.getVerifyCodeButton.setText(holder.getContext().getString(
                        ResourceHelper.getStringId(holder.getContext(),
                                "bdp_account_phonereg_verifycode_getting"),
                        60 - tick));
            }
        }

        @Override
        protected void onStop(PhoneRegController2 holder) {
            // setText with a resource id shows the retry label directly, and the button is enabled
            // again for another request.
            holder.getVerifyCodeButton.setText(ResourceHelper.getStringId(holder.getContext(),
                    "bdp_account_phonereg_verifycode_reget"));
            holder.getVerifyCodeButton.setEnabled(true);
        }
    }
}
