/*
 * Code check step before phone binding: the user requests a verification code, enters it and
 * submits it. onCreateView fills the widget fields that onInitView then wires with listeners, so
 * onCreateView must run first. A code request disables the get button until its answer comes back.
 * On success it starts ResendCountdown, which re-enables the button later, and shows the returned
 * mailbox masked. A verified code opens BindPhoneController with the code in the bundle.
 */
package com.baidu.bdgame.sdk.pay;

import android.app.Activity;
import android.os.Bundle;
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
import com.baidu.platformsdk.controller.ViewControllerManager;

public class BindMailController extends ViewController{

	private ImageView closeButton;
	private TextView descText;
	private LinearLayout boundMailLayout;
	private TextView boundMailText;
	private TextView loginMailLink;
	private Button getCodeButton;
	private TextView sentTip;
	private EditText codeInput;
	private ImageView clearButton;
	private Button nextButton;
	
	/**
	 * Mailbox from the last successful code request; null until one succeeds.
	 */
	private String loginMailUrl;
	/**
	 * Set just before submitBindRecord and read later by onCodeVerified, which forwards the code.
	 */
	private String emailCode;
	
	public BindMailController(ViewControllerManager manager) {
		super(manager);
	}

	@Override
	protected View onCreateView(Activity activity) {
		View view = LayoutInflater.from(activity)
				.inflate(ResourceUtils.getLayoutId(getContext(),
						"bdp_view_controller_account_bind_phone_check_mail"), null);
		closeButton = (ImageView) view.findViewById(ResourceUtils.getIdByName(
				getContext(), "imgClose"));
		descText = (TextView) view.findViewById(ResourceUtils.getIdByName(
				getContext(), "txtDes"));
		boundMailLayout = (LinearLayout) view.findViewById(ResourceUtils.getIdByName(
				getContext(), "linBindedMail"));
		boundMailText = (TextView) view.findViewById(ResourceUtils.getIdByName(
				getContext(), "txtBindedMail"));
		loginMailLink = (TextView) view.findViewById(ResourceUtils.getIdByName(
				getContext(), "txtLoginMail"));
		getCodeButton = (Button) view.findViewById(ResourceUtils.getIdByName(
				getContext(), "btnGetVerifycode"));
		sentTip = (TextView) view.findViewById(ResourceUtils.getIdByName(
				getContext(), "txtSentTip"));
		codeInput = (EditText) view.findViewById(ResourceUtils.getIdByName(
				getContext(), "edtVerifycode"));
		clearButton = (ImageView) view.findViewById(ResourceUtils.getIdByName(
				getContext(), "imgVerifycodeDel"));
		nextButton = (Button) view.findViewById(ResourceUtils.getIdByName(
				getContext(), "btnNext"));
		return view;
	}
	
	@Override
	protected void onInitView(Activity activity, View controllerView) {
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finishActivityFromController();
			}
		});
		

		loginMailLink.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String emailUrl = AccountTextUtil.getMailUrl(loginMailUrl);
				// An empty mail URL falls back to a fixed home page, so the web view always gets
				// an address.
				if(TextUtils.isEmpty(emailUrl)){
					emailUrl = "http://www.baidu.com/";
				}
				WebActivity.start(
						getContext(),
						getContext()
								.getString(
										ResourceUtils.getStringId(
												getContext(),
												"bdp_account_bind_phone_check_mail_login")),emailUrl);
			}
		});
		
		getCodeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				requestVerifyCode();
			}
		});
		
		codeInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon shows only while the field has focus and holds text; the focus
				// listener below applies the same rule when focus moves.
				if (codeInput.isFocused() && s.length() > 0) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.INVISIBLE);
				}
				// Keeps the next button in step with the field on every edit, including the clear
				// button's reset to empty.
				updateNextButton();
			}
		});
		
		codeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && codeInput.getText().length() > 0) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		clearButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				codeInput.setText("");
			}
		});
		
		nextButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				emailCode = codeInput.getText().toString();
				// An empty code is refused locally and focus returns to the field, so no request
				// is sent.
				if(TextUtils.isEmpty(emailCode)){
					ToastUtils2.showShortToastById(getContext(), ResourceUtils.getStringId(getContext(), "bdp_error_empty_verifycode"));
					codeInput.requestFocus();
					return;
				}
				// The loading state appears only when submitBindRecord returns true; on false the
				// screen stays as it was.
				if(PlatformSdk.submitBindRecord(getContext(), 
						emailCode, new ResultCallback4<Void>() {
							
							@Override
							public void onResult(int resultCode, String resultDesc,
									Void result) {
								onCodeVerified(resultCode, resultDesc);
							}
				})){
					loadStatusShow(ResourceUtils.getStringId(getContext(), "bdp_dialog_loading_verify"));
				}
			}
		});
		
		// Sets the initial state, since the text watcher fires only on edits.
		updateNextButton();
		
		super.onInitView(activity, controllerView);
	}
	
	/**
	 * A true return from queryRealName means the request went out, so the button is disabled and
	 * shows a getting label until the callback answers. In the callback, code 0 starts the
	 * countdown and, when info came back, swaps the description for the masked mailbox; any other
	 * code restores the button and toasts the server's text. A false return only toasts an
	 * invalid-token message.
	 */
	private void requestVerifyCode() {
		if(PlatformSdk.queryRealName(getContext(), new ResultCallback4<SecurityInfo>() {
			
			@Override
			public void onResult(int resultCode, String resultDesc, SecurityInfo result) {
				if(resultCode == 0){
					new ResendCountdown(BindMailController.this).start();
					sentTip.setVisibility(View.VISIBLE);
					if(result != null){
						loginMailUrl = result.getInfo();
						boundMailText.setText(maskEmail(loginMailUrl));
				        boundMailLayout.setVisibility(View.VISIBLE);
				        descText.setVisibility(View.GONE);
					}
				} else {
					getCodeButton.setEnabled(true);
					getCodeButton.setText(ResourceUtils.getStringId(getContext(), "bdp_account_bind_phone_check_mail_verifycode_get"));
					ToastUtils2.showShortToast(getContext(), resultDesc);
				}
			}
		})){
			getCodeButton.setEnabled(false);
			getCodeButton.setText(ResourceUtils.getStringId(getContext(), "bdp_account_bind_phone_check_mail_verifycode_getting"));
		} else {
			ToastUtils2.showShortToastById(getContext(), ResourceUtils.getStringId(getContext(), "bdp_error_token_invalid"));
		}
	}
	
	/**
	 * When the part before the first @ is longer than 6 characters, it is cut to its first 6 and
	 * followed by three dots, so a local part abcdefgh becomes abcdef... and then @ and the rest.
	 * Text with no @, or with 6 or fewer characters before it, is returned unchanged; null or
	 * empty gives an empty string.
	 */
	private String maskEmail(String email) {
		StringBuffer emailBuffer = new StringBuffer();
		if (!TextUtils.isEmpty(email)) {
			String[] strs = email.split("@", 2);
			if (strs != null && strs.length == 2) {
				if (strs[0].length() > 6) {
					emailBuffer.append(email.subSequence(0, 6)).append("...")
							.append("@").append(strs[1]);
				} else {
					emailBuffer.append(email);
				}
			} else {
				emailBuffer.append(email);
			}
		}
		return emailBuffer.toString();
	}
	
	private void updateNextButton(){
		String code = codeInput.getText().toString();
		if(TextUtils.isEmpty(code)){
			nextButton.setEnabled(false);
		} else {
			nextButton.setEnabled(true);
		}
	}
	
	/**
	 * Periodic callback bound to the controller. The label shows 60 minus the tick count, so tick
	 * 15 displays 45, and the countdown stops at tick 60 or when the activity is finishing.
	 */
	static class ResendCountdown extends PeriodicHandler<BindMailController>{
		
		public ResendCountdown(BindMailController client) {
			super(client);
		}
		
		@Override
		protected void onTick(BindMailController client, int ticks) {
			if(ticks >= 60 || client.getActivity().isFinishing()){
				stop();
			} else {
				client.getCodeButton.setText(
						client.getContext().getString(
								ResourceUtils.getStringId(
										client.getContext(), "bdp_account_bind_phone_check_mail_verifycode_reget"), 
										60 - ticks));
			}
		}
		
		@Override
		protected void onStart(BindMailController client) {
			client.getCodeButton.setEnabled(false);
		}
		
		@Override
		protected void onStop(BindMailController client) {
			// Stopping restores the get label, re-enables the button and hides the sent tip,
			// whether the count ran out or the activity closed.
			client.getCodeButton.setText(ResourceUtils.getStringId(client.getContext(), 
					"bdp_account_bind_phone_check_mail_verifycode_get"));
			client.getCodeButton.setEnabled(true);
			client.sentTip.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Always hides the loading state first. On code 0 it reuses the incoming bundle or a new one,
	 * sets binding type 1 and passes the submitted code to the phone-binding step; any other code
	 * toasts the server's description.
	 */
	private void onCodeVerified(int resultCode, String resultDesc){
		loadStatusHide();
		if(resultCode == 0){
			Bundle bundle = getBundle();
			if(bundle == null){
				bundle = new Bundle();
			}
			bundle.putInt("bundle_key_binding_type", 1);
			bundle.putString("bundle_key_email_code", emailCode);
    		showNextFromController(new BindPhoneController(getViewControllerManager()), bundle);
		} else {
			ToastUtils2.showShortToast(getContext(), resultDesc);
		}
	}
}
