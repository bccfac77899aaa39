package com.baidu.bdgame.sdk.pay;

import android.app.Activity;
import android.graphics.BitmapFactory;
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
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.result.GetCaptchaResult;

/**
 * Login with a phone number and an SMS code, for a phone that already has an account. It only
 * collects input; sending the code and logging in go to the listener.
 */
public class SmsLoginController extends ViewController implements View.OnClickListener {

    public interface SmsLoginListener {
        void onGetDynamicPwd(String phone, String captcha);

        void onLogin(String phone, String smsCode);

        void onClose();
    }

    private final String phone;
    private final SmsLoginListener listener;
    private final Countdown countdown;

    private ImageView closeButton;
    private EditText phoneEdit;
    private View captchaLayout;
    private EditText captchaEdit;
    private ImageView captchaImage;
    private EditText verifyCodeEdit;
    private Button getVerifyCodeButton;
    private Button loginButton;

    public SmsLoginController(ViewControllerManager manager, String phone, SmsLoginListener listener) {
        super(manager);
        this.phone = phone;
        this.listener = listener;
        countdown = new Countdown(this);
    }

    public void startCountdown() {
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

    /**
     * The code is on its way: the cursor goes to the code field.
     */
    public void onVerifyCodeSent() {
        verifyCodeEdit.requestFocus();
    }

    /**
     * Shows the captcha row with a fresh image; the typed captcha goes with the next code request.
     */
    public void showCaptcha() {
        captchaLayout.setVisibility(View.VISIBLE);
        captchaEdit.setText("");
        SapiAccountManager.getInstance().getAccountService().getCaptcha(new SapiCallback<GetCaptchaResult>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(GetCaptchaResult result) {
                captchaImage.setImageBitmap(BitmapFactory.decodeByteArray(result.captchaImage, 0,
                        result.captchaImage.length));
            }

            @Override
            public void onFailure(GetCaptchaResult result) {
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // Like the phone registration screen, it is left through the close button only.
        return true;
    }

    @Override
    protected View onCreateView(Activity activity) {
        View view = LayoutInflater.from(activity).inflate(
                ResourceHelper.getLayoutId(activity, "bdp_view_controller_account_smslogin"), null);
        closeButton = (ImageView) view.findViewById(ResourceHelper.getViewId(activity, "imgClose"));
        phoneEdit = (EditText) view.findViewById(ResourceHelper.getViewId(activity, "edtPhone"));
        captchaLayout = view.findViewById(ResourceHelper.getViewId(activity, "linCaptcha"));
        captchaEdit = (EditText) view.findViewById(ResourceHelper.getViewId(activity, "edtCaptcha"));
        captchaImage = (ImageView) view.findViewById(ResourceHelper.getViewId(activity, "imgCaptcha"));
        verifyCodeEdit = (EditText) view.findViewById(ResourceHelper.getViewId(activity, "edtVerifycode"));
        getVerifyCodeButton = (Button) view.findViewById(ResourceHelper.getViewId(activity, "btnGetVerifycode"));
        loginButton = (Button) view.findViewById(ResourceHelper.getViewId(activity, "btnLogin"));
        return view;
    }

    @Override
    protected void onInitView(Activity activity, View view) {
        phoneEdit.setText(phone);
        captchaLayout.setVisibility(View.GONE);
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateLoginButtonState();
            }
        };
        phoneEdit.addTextChangedListener(watcher);
        verifyCodeEdit.addTextChangedListener(watcher);
        updateLoginButtonState();

        closeButton.setOnClickListener(this);
        getVerifyCodeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        captchaImage.setOnClickListener(this);
    }

    private void updateLoginButtonState() {
        loginButton.setEnabled(!TextUtils.isEmpty(phoneEdit.getText())
                && !TextUtils.isEmpty(verifyCodeEdit.getText()));
    }

    @Override
    public void onClick(View view) {
        if (view == closeButton) {
            listener.onClose();
        } else if (view == getVerifyCodeButton) {
            listener.onGetDynamicPwd(phoneEdit.getEditableText().toString(),
                    captchaEdit.getEditableText().toString());
        } else if (view == loginButton) {
            listener.onLogin(phoneEdit.getEditableText().toString(),
                    verifyCodeEdit.getEditableText().toString());
        } else if (view == captchaImage) {
            showCaptcha();
        }
    }

    @Override
    protected void onDestory() {
        super.onDestory();
        stopCountdown();
    }

    /**
     * The 60-second wait before another code can be asked for; the button counts down meanwhile.
     */
    static class Countdown extends PeriodicHandler<SmsLoginController> {

        Countdown(SmsLoginController holder) {
            super(holder);
        }

        @Override
        protected void onStart(SmsLoginController holder) {
            holder.getVerifyCodeButton.setText(holder.getContext().getString(
                    ResourceHelper.getStringId(holder.getContext(), "bdp_account_phonereg_verifycode_getting"), 60));
            holder.getVerifyCodeButton.setEnabled(false);
        }

        @Override
        protected void onTick(SmsLoginController holder, int tick) {
            if (tick >= 60 || holder.getActivity().isFinishing()) {
                stop();
            } else {
                holder.getVerifyCodeButton.setText(holder.getContext().getString(
                        ResourceHelper.getStringId(holder.getContext(), "bdp_account_phonereg_verifycode_getting"),
                        60 - tick));
            }
        }

        @Override
        protected void onStop(SmsLoginController holder) {
            holder.getVerifyCodeButton.setText(ResourceHelper.getStringId(holder.getContext(),
                    "bdp_account_phonereg_verifycode_reget"));
            holder.getVerifyCodeButton.setEnabled(true);
        }
    }
}
