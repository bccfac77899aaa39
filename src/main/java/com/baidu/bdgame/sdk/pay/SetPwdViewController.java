/*
 * Builds the set-password screen for one orientation. It finds its views in the list and content
 * frames, caps the input at 16 characters, switches whether the password is visible, and sends
 * next and skip clicks to its PayPwdController. The fill methods store views that fillFooter,
 * onContentBuilt and the handlers use later, so the fill methods must run first. Typed text and
 * the show-password state pass through the controller when the orientation changes, because the
 * other orientation uses a separate instance.
 */
package com.baidu.bdgame.sdk.pay;

import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.platformsdk.controller.ViewControllerManager;

/**
 * 设置支付密码界面
 */
public class SetPwdViewController extends PayCenterContentController {
    private TextView skipVerifyTips;
    private View divider;

    // 账号提示文字
    private TextView accountTips;

    // 密码输入
    private EditText pwdInput;
    private CheckBox showPwdCheck;

    /**
     * The same object passed to super, kept here with its concrete type for the password calls.
     */
    private PayPwdController controller2;

    private Button nextButton;
    private Button skipButton;
    private TextView poSkipVerifyTips;

    public SetPwdViewController(ViewControllerManager manager, PayPwdController controller) {
        super(manager, controller);
        controller2 = controller;
        // The list frame holds the tips, the password field and the buttons. The content frame
        // holds the account warning and the button divider.
        setListLayoutId(ResourceIdUtil.getLayoutId(activity, "bdp_paycenter_layout_paymode_paypwd_tips"));
        setContentLayoutId(ResourceIdUtil.getLayoutId(activity, "bdp_paycenter_paycontent_set_verify_baidubean_pwd"));
    }

    @Override
    protected void fillContent(ViewGroup content) {
        // 跳过验证的警告信息
        skipVerifyTips = (TextView) content.findViewById(ResourceIdUtil.getId(activity, "bdp_paycenter_tv_skip_verify_pwd_tips"));

        // 如果是横屏，给button加上分割线
        divider = content.findViewById(ResourceIdUtil.getId(activity, "bdp_divider"));

        // The account name fills the format string; the colour starts at character 5 and runs to
        // the end of the formatted text.
        String str2 = String.format(ResourceUtil.getString(activity, "bdp_paycenter_current_account"), controller2.getAccountName());
        ViewUtil.setColoredText(skipVerifyTips, str2, ResourceUtil.getColor(activity, "bdp_color_account_name"), 5, str2.length());
    }

    @Override
    protected void fillList(ViewGroup listFrame) {

        accountTips = (TextView) listFrame.findViewById(ResourceIdUtil.getId(activity, "bdp_paycenter_tv_account_tips"));

        pwdInput = (EditText) listFrame.findViewById(ResourceIdUtil.getId(activity, "bdp_paycenter_et_pwd_input"));
        showPwdCheck = (CheckBox) listFrame.findViewById(ResourceIdUtil.getId(activity, "bdp_paycenter_cb_show_pwd"));
        nextButton = (Button) listFrame.findViewById(ResourceIdUtil.getId(activity, "bdp_paycenter_btn_next"));
        skipButton = (Button) listFrame.findViewById(ResourceIdUtil.getId(activity, "bdp_paycenter_btn_skp"));
        poSkipVerifyTips = (TextView) listFrame.findViewById(ResourceIdUtil.getId(activity, "bdp_paycenter_tv_po_skip_verify_pwd_tips"));

        // Only the first five characters of the skip tip get the colour.
        ViewUtil.setColoredText(poSkipVerifyTips, ResourceUtil.getString(activity, "bdp_paycenter_tips_skip_verify_pwd"), ResourceUtil.getColor(activity, "bdp_color_ff3300"), 0, 5);
        pwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Replacing the text with its first 16 characters fires this watcher again, which
                // then sees 16 characters and stops. setSelection puts the cursor back at the end
                // after the text is replaced.
                if (arg0.toString().length() > 16) {
                    pwdInput.setText(arg0.toString().subSequence(0, 16));
                    pwdInput.setSelection(16);
                    return;
                }

            }
        });
    }

    @Override
    protected void fillFooter(ViewGroup footerFrame) {
        // divider is found in fillContent, so this relies on fillContent having run first; in
        // landscape the divider stays visible.
        if (!isLandscape()) {
            divider.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onContentBuilt() {
        setTitle(ResourceUtil.getString(activity, "bdp_paycenter_tips_title_set_pwd"));
        accountTips.setText(ResourceUtil.getString(activity, "bdp_paycenter_tips_set_pwd_account_info"));

        pwdInput.setHint(ResourceUtil.getString(activity, "bdp_paycenter_tips_set_pwd"));
        pwdInput.setHintTextColor(ResourceUtil.getColor(activity, "bdp_color_text_hint"));

        showPwdCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 如果为true，显示输入的密码
                if (isChecked) {
                    pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {// 如果为false，隐藏密码
                    pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        ClickHandler handler = new ClickHandler();
        nextButton.setOnClickListener(handler);
        skipButton.setOnClickListener(handler);

        // This is checked after the listener is attached, so the listener runs and the field
        // starts with the password visible.
        showPwdCheck.setChecked(true);

    }

    @Override
    protected void prepareContent() {

    }

    class ClickHandler implements View.OnClickListener {

        private ClickHandler() {
        }

        @Override
        public void onClick(View v) {
            disableClickBriefly(v);
            if (v == nextButton) {
                // Spaces around the input are trimmed before validation, so " abc123 " is
                // submitted as "abc123".
                String pwd = pwdInput.getText().toString().trim();
                if (validatePassword(pwd)) {
                    controller2.submitPassword(pwd);
                }

            } else if (v == skipButton) {
                controller2.skipVerification();
            }
        }

    }

    /**
     * Checks run in order and stop at the first failure: an empty password shows one toast, and a
     * length outside 6 to 16 shows another, so each click produces at most one message.
     */
    private boolean validatePassword(String password) {
        if (TextUtils.isEmpty(password)) {
            ViewUtil.showToast(activity, "bdp_paycenter_tips_input_pwd_null_error");
            return false;
        }

        if (!controller2.isValidPwdLength(password)) {
            ViewUtil.showToast(activity, "bdp_paycenter_tips_input_pwd_len_error");
            return false;
        }

        return true;
    }

    @Override
    protected int getLandscapeLayoutId() {
        return ResourceIdUtil.getLayoutId(activity, "bdp_paycenter_pay_body_landscape");
    }

    @Override
    protected int getPortraitLayoutId() {
        return ResourceIdUtil.getLayoutId(activity, "bdp_paycenter_pay_body");
    }

    @Override
    protected boolean shouldConfirmBack() {
        return true;
    }

    @Override
    protected void onEnterNewScreenOrientation() {
        super.onEnterNewScreenOrientation();
        // Null means this instance never built its views, so there is nothing to restore.
        if (pwdInput == null) {
            return;
        }

        pwdInput.setText(controller2.getCachedPwd());
        // Setting the check state runs the listener, so the input type follows the restored
        // choice.
        showPwdCheck.setChecked(controller2.isCachedChecked());
    }

    @Override
    protected void onExitOldScreenOrientation() {
        super.onExitOldScreenOrientation();
        // Null means the views were never built, so there is nothing to save.
        if (pwdInput == null) {
            return;
        }
        controller2.cachePassword(pwdInput.getText().toString(), showPwdCheck.isChecked());
    }
}
