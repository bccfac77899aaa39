/*
 * A password confirmation dialog. It inflates its layout when the base dialog asks for content,
 * and binds the close, cancel, confirm and forgot-password views to its own onClick. It reports a
 * non-empty password, or a tap on forgot-password, to a PasswordListener. Dismissing stores the
 * typed text and clears the field so restoreInput can bring it back. Settings made before the
 * views exist, such as the hint's currency text and the link's visibility, are kept in fields and
 * applied in bindViews.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 支付密码确认框
 *
 */
public class PwdVerifyDialog extends PayCenterBaseDialog {

	private EditText pwdInput;
	private ImageView closeView;
	private Button cancelButton, confirmButton;
	private TextView forgotPwdView;

	/**
	 * Kept so that an initWindow call made before the content is inflated still shows the link in
	 * bindViews.
	 */
	private boolean forgotPwdVisible = false;
	private String amountText;

	private PasswordListener listener;

	public PwdVerifyDialog(Context context) {
		super(context);
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		View dlgContent = inflater.inflate(ResourceHelper.getLayout(context,
				"bdp_paycenter_layout_dialog_verify_paypwd"), null);
		bindViews(dlgContent);
		return dlgContent;
	}

	private void bindViews(View content) {
		closeView = (ImageView) content.findViewById(ResourceHelper.getId(context,
				"bdp_paycenter_dialog_iv_close"));

		cancelButton = (Button) content.findViewById(ResourceHelper.getId(context,
				"bdp_paycenter_btn_dialog_cancel"));
		confirmButton = (Button) content.findViewById(ResourceHelper.getId(context,
				"bdp_paycenter_btn_dialog_pay"));

		forgotPwdView = (TextView) content.findViewById(ResourceHelper.getId(context,
						"bdp_paycenter_find_pwd"));
		forgotPwdView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// INVISIBLE rather than GONE keeps the link's space in the layout while hidden.
		forgotPwdView.setVisibility(forgotPwdVisible ? View.VISIBLE : View.INVISIBLE);

		pwdInput = (EditText) content.findViewById(ResourceHelper.getId(context,
				"bdp_paycenter_input"));
		pwdInput.setHint(String.format(ResourceUtils2.getStringByName(context, 
				"bdp_paycenter_hint_input_pay_pwd"), amountText));
		pwdInput.setHintTextColor(ResourceUtils2.getColorByName(getContext(), 
				"bdp_color_text_hint"));
		bindClickListeners();
	}

	private void bindClickListeners() {
		closeView.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		forgotPwdView.setOnClickListener(this);
		closeView.setVisibility(View.VISIBLE);
	}
	
	public void initWindow() {
		forgotPwdVisible = true;
		// Before inflation only the flag changes; bindViews applies it later.
		if(forgotPwdView != null){
			forgotPwdView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Needs the content view created first, since confirmButton is bound only in bindViews.
	 */
	public void setConfirmText(String message) {
		confirmButton.setText(message);
	}

	@Override
	public void onClick(View v) {
		// Clicks rejected by the throttle are dropped without effect.
		if (!ClickThrottle.passesThrottle()) {
			return;
		}
		if (v == closeView || v == cancelButton) {
			// dismiss stores the typed text before clearing it, so a later restoreInput brings
			// back what was typed even after cancel.
			dismiss();
			clearInput();
		} else if (v == confirmButton) {
			String text = pwdInput.getText().toString().trim();
			// A password that is empty after trimming shows a tip, keeps the dialog open and never
			// reaches the listener.
			if (validatePwd(text)) {
				if(listener != null){
					listener.onPasswordEntered(text);
				}
			}
		} else if (v == forgotPwdView) {
			if(listener != null){
				listener.onForgotPassword();
			}
		}
	}

	public void setAmountText(String amountText) {
		this.amountText = amountText;
		if (pwdInput != null) {
			pwdInput.setHint(String.format(ResourceUtils2
					.getStringByName(context, "bdp_paycenter_hint_input_pay_pwd"), this.amountText));
			pwdInput.setHintTextColor(ResourceUtils2.getColorByName(context, 
					"bdp_color_text_hint"));
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Needs pwdInput bound, so dismiss must not run before the content view is created.
		savedPwd = pwdInput.getText().toString();
		pwdInput.setText("");
	}
	
	private String savedPwd;

	public void restoreInput() {
		// Only non-empty saved text is put back, and only once the field exists.
		if(!TextUtils.isEmpty(savedPwd) && pwdInput != null){
			pwdInput.setText(savedPwd);
		}
	}
	
	private boolean validatePwd(String pwd) {
		// The caller trims first, so input made only of spaces counts as empty here.
		if(!"".equals(pwd)){
			return true;
		}
		ToastUtils.showTip(context, "bdp_paycenter_tips_input_verify_pwd_null");
		return false;
	}

	public void setListener(PasswordListener listener) {
		this.listener = listener;
	}
	
	private void clearInput() {
		if(pwdInput != null) {
			pwdInput.setText("");
		}
	}
}
