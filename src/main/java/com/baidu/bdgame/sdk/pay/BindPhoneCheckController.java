/*
 * Runs the verification step of a phone-binding screen: the user requests a code for the currently
 * bound phone, types it in, and on a successful check moves on to BindPhoneController with binding
 * type 2, the old phone and the entered code. onCreateView must run before onInitView, because the
 * listeners are attached to the views it looks up. A code request fills mOldPhone and starts a
 * VerifyCodeCountdown that locks the get-code button. A Next click fills mVerifyCode, and
 * onCheckResult forwards both fields.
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

import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;

public class BindPhoneCheckController extends ViewController {
	
	private ImageView mCloseButton;

	private TextView mDescText;
	
	private LinearLayout mBoundPhoneLayout;
	
	private TextView mBoundPhoneText;

	private Button mGetCodeButton;

	private TextView mSentTipText;
	
	private EditText mCodeInput;
	
	private ImageView mClearCodeButton;
	
	private Button mNextButton;
	
	/**
	 * Holds the text captured on the last Next click, not the live field, and is forwarded as the
	 * old phone code.
	 */
	private String mVerifyCode;
	
	/**
	 * Comes from the account-state reply and stays null unless a code request succeeded with a
	 * non-null SecurityInfo; onCheckResult forwards it as is.
	 */
	private String mOldPhone;

	public BindPhoneCheckController(ViewControllerManager viewControllerManager) {
		super(viewControllerManager);
	}

	@Override
	protected View onCreateView(Activity activity) {
		View root = LayoutInflater.from(activity).inflate(
				ResourceUtils.getLayoutId(getContext(),
						"bdp_view_controller_account_bind_phone_check_phone"),
				null);
		mCloseButton = (ImageView)root.findViewById(ResourceUtils.getViewId(getContext(), 
				"imgClose"));
		mDescText = (TextView)root.findViewById(ResourceUtils.getViewId(getContext(), 
				"txtDes"));
		mBoundPhoneLayout = (LinearLayout)root.findViewById(ResourceUtils.getViewId(getContext(), 
				"linBindedPhone"));
		mBoundPhoneText = (TextView)root.findViewById(ResourceUtils.getViewId(getContext(), 
				"txtBindedPhone"));
		mGetCodeButton = (Button)root.findViewById(ResourceUtils.getViewId(getContext(), 
				"btnGetVerifycode"));
		mSentTipText = (TextView)root.findViewById(ResourceUtils.getViewId(getContext(), 
				"txtSentTip"));
		mCodeInput = (EditText)root.findViewById(ResourceUtils.getViewId(getContext(), 
				"edtVerifycode"));
		mClearCodeButton = (ImageView)root.findViewById(ResourceUtils.getViewId(getContext(), 
				"imgVerifycodeDel"));
		mNextButton = (Button)root.findViewById(ResourceUtils.getViewId(getContext(), 
				"btnNext"));
		return root;
	}

	@Override
	protected void onInitView(Activity activity, View controllerView) {
		mCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivityFromController();
			}
		});
		mGetCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestVerifyCode();
			}
		});
		mCodeInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon shows only while the field is focused and non-empty; the focus
				// listener below applies the same rule when focus moves without a text change.
				if (mCodeInput.isFocused() && s.length() > 0) {
					mClearCodeButton.setVisibility(View.VISIBLE);
				} else {
					mClearCodeButton.setVisibility(View.INVISIBLE);
				}
				updateNextButton();
			}
		});
		mCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && mCodeInput.getText().length() > 0) {
					mClearCodeButton.setVisibility(View.VISIBLE);
				} else {
					mClearCodeButton.setVisibility(View.INVISIBLE);
				}
			}
		});
		mClearCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCodeInput.setText("");
			}
		});
		mNextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mVerifyCode = mCodeInput.getText().toString();
				// Guards the submit even though Next is disabled on empty input, and puts focus
				// back on the field.
				if (TextUtils.isEmpty(mVerifyCode)) {
					ToastUtils2.showShortToast(getContext(), ResourceUtils.getStringId(getContext(), 
							"bdp_error_empty_verifycode"));
					mCodeInput.requestFocus();
					return;
				}
				boolean isOk = PlatformSdk.submitQuitRecord(getContext(), mVerifyCode, new ResultCallback4<Void>() {
					public void onResult(int resultCode, String resultDesc, Void t) {
						onCheckResult(resultCode, resultDesc);
					}
				});
				// The loading status is shown only when the call was accepted, which pairs it with
				// the loadStatusHide in onCheckResult; a refused call shows nothing.
				if (isOk) {
					
					loadStatusShow(ResourceUtils.getStringId(getContext(), "bdp_dialog_loading_verify"));
				}
			}
		});
		// Runs once after the listeners are in place, so Next starts disabled when the field is
		// empty.
		updateNextButton();
		super.onInitView(activity, controllerView);
	}

	private void requestVerifyCode() {
		boolean isOk = PlatformSdk.queryAccountState(getContext(), new ResultCallback4<SecurityInfo>() {
			@Override
			public void onResult(int resultCode, String resultDesc,
					SecurityInfo secInfo) {
				// Result code 0 means the code was sent: the tip appears, the countdown takes over
				// the button, and the bound phone replaces the description text.
				if (resultCode == 0) {
					mSentTipText.setVisibility(View.VISIBLE);
					
					// verify code countdown
					VerifyCodeCountdown countdown = new VerifyCodeCountdown(BindPhoneCheckController.this);
					countdown.start();
					if (secInfo != null) {
						mOldPhone = secInfo.getInfo();
						mBoundPhoneText.setText(mOldPhone);
						mBoundPhoneLayout.setVisibility(View.VISIBLE);
						mDescText.setVisibility(View.GONE);
					}
				} else {
					mGetCodeButton.setEnabled(true);
					mGetCodeButton.setText(ResourceUtils.getStringId(getContext(), 
							"bdp_account_bind_phone_check_phone_verifycode_get"));
					ToastUtils2.showShortToast(getContext(), resultDesc);
				}
			}
		});
		// The button is locked only if the request was issued; it is unlocked by the failure
		// branch above or by the countdown's onStop.
		if (isOk) {
			mGetCodeButton.setEnabled(false);
			mGetCodeButton.setText(ResourceUtils.getStringId(getContext(), 
					"bdp_account_bind_phone_check_phone_verifycode_getting"));
		} else {
			ToastUtils2.showShortToast(getContext(), ResourceUtils.getStringId(getContext(), 
					"bdp_error_token_invalid"));
		}
	}
	
	private void updateNextButton() {
		String verifyCode = mCodeInput.getText().toString();
		if (TextUtils.isEmpty(verifyCode)) {
			mNextButton.setEnabled(false);
		} else {
			mNextButton.setEnabled(true);
		}
	}
	
	private void onCheckResult(int resultCode, String resultDesc) {
		loadStatusHide();
		if (resultCode == 0) {
			Bundle data = getBundle();
			if (data == null) {
				data = new Bundle();
			}
			// Binding type 2, the old phone and the code are what BindPhoneController receives; an
			// existing bundle from getBundle is reused, so its other keys are passed along too.
			data.putInt("bundle_key_binding_type", 2);
			data.putString("bundle_key_old_phone_no", mOldPhone);
			data.putString("bundle_key_old_phone_code", mVerifyCode);
			BindPhoneController viewController = new BindPhoneController(
					getViewControllerManager());
			showNextFromController(viewController, data);
		} else {
			ToastUtils2.showShortToast(getContext(), resultDesc);
		}
	}
	
	/**
	 * As a static nested class it keeps no implicit reference to the controller; the host comes in
	 * as a parameter on every callback.
	 */
	static class VerifyCodeCountdown extends PeriodicHandler<BindPhoneCheckController> {
        public VerifyCodeCountdown(BindPhoneCheckController host) {
            super(host);
        }
        
        protected void onStart(BindPhoneCheckController host) {
        }
        
        protected void onTick(BindPhoneCheckController host, int countdown) {
        	// Labels the button with 60 minus the tick count, so tick 15 gives 45; from tick 60
        	// on, or once the activity is finishing, it stops instead of updating.
        	if (countdown < 60 && !host.getActivity().isFinishing()) {
        		host.mGetCodeButton.setText(host.getContext().getString(
						ResourceUtils.getStringId(host.getContext(), 
								"bdp_account_bind_phone_check_phone_verifycode_reget"),
						60 - countdown));
        	} else {
				this.stop();
        	}
        }
        
		/**
		 * Stopping restores the get-code label, re-enables the button and hides the sent tip,
		 * which ends the lock set in requestVerifyCode.
		 */
		protected void onStop(BindPhoneCheckController host) {
        	host.mGetCodeButton.setText(ResourceUtils.getStringId(host.getContext(), 
    				"bdp_account_bind_phone_check_phone_verifycode_get"));
        	host.mGetCodeButton.setEnabled(true);
        	host.mSentTipText.setVisibility(View.INVISIBLE);
        }
	}

}
