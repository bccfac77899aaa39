/*
 * Runs the change-password screen, with fields for the old and the new password. onCreateView
 * looks up the widgets, and onInitView attaches listeners that re-check after every edit that both
 * fields are filled. Submitting rejects identical passwords, then passes both values to
 * PlatformSdk.submitNoticeRecord and shows a loading state while the callback is pending.
 * onModifyResult hides the loading state, then either opens BindSuccessController with the
 * account's display name or toasts the error. On first display, onResume picks the new-password
 * hint from the account type passed in the bundle.
 */
package com.baidu.bdgame.sdk.pay;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;

/**
 * 修改密码
 */

public class ModifyPasswordController extends ViewController {

	private ImageView closeView;
	private EditText oldPwdInput;
	private ImageView oldPwdClear;
	private EditText newPwdInput;
	private ImageView newPwdClear;
	private ImageView passwordToggle;
	private Button submitButton;
	/**
	 * 密码显隐
	 */
	private boolean passwordVisible = true;

	public ModifyPasswordController(ViewControllerManager vcm) {
		super(vcm);
	}

	@Override
	protected View onCreateView(Activity activity) {
		View view = LayoutInflater.from(activity).inflate(
				ResourceUtils.getLayoutId(activity, "bdp_view_controller_account_modify_password"),
				null);

		closeView = (ImageView) view.findViewById(ResourceUtils.getViewId(
				getContext(), "imgClose"));
		oldPwdInput = (EditText) view.findViewById(ResourceUtils.getViewId(
				getContext(), "edtOldPwd"));
		oldPwdClear = (ImageView) view.findViewById(ResourceUtils.getViewId(
				getContext(), "imgOldPwdDel"));
		newPwdInput = (EditText) view.findViewById(ResourceUtils.getViewId(
				getContext(), "edtNewPwd"));
		newPwdClear = (ImageView) view.findViewById(ResourceUtils
				.getViewId(getContext(), "imgNewPwdDel"));
		passwordToggle = (ImageView) view.findViewById(ResourceUtils
				.getViewId(getContext(), "imgPasswordShow"));
		submitButton = (Button) view.findViewById(ResourceUtils.getViewId(
				getContext(), "btnOk"));
		return view;
	}

	@Override
	protected void onInitView(Activity activity, View rootView) {
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finishActivityFromController();
			}
		});

		oldPwdInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i,
					int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1,
					int i2) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// The clear icon shows only while the field is focused and has text; GONE removes
				// it from the layout.
				if (oldPwdInput.isFocused() && editable.length() > 0) {
					oldPwdClear.setVisibility(View.VISIBLE);
				} else {
					oldPwdClear.setVisibility(View.GONE);
				}
				updateSubmitButton();
			}
		});
		// Mirrors the text watcher, so the icon also hides when focus leaves a field that still
		// has text.
		oldPwdInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if (b && oldPwdInput.getText().length() > 0) {
					oldPwdClear.setVisibility(View.VISIBLE);
				} else {
					oldPwdClear.setVisibility(View.GONE);
				}
			}
		});
		oldPwdClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clearing fires the watcher, which hides the icon and disables submit.
				oldPwdInput.setText("");
			}
		});

		newPwdInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i,
					int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1,
					int i2) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (newPwdInput.isFocused() && editable.length() > 0) {
					newPwdClear.setVisibility(View.VISIBLE);
				} else {
					newPwdClear.setVisibility(View.GONE);
				}
				updateSubmitButton();
			}
		});
		newPwdInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if (b && newPwdInput.getText().length() > 0) {
					newPwdClear.setVisibility(View.VISIBLE);
				} else {
					newPwdClear.setVisibility(View.GONE);
				}
			}
		});
		newPwdClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				newPwdInput.setText("");
			}
		});
		passwordToggle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Only the new-password field is toggled. The flag starts true, so the first tap
				// masks the text and shows the unshow icon.
				if (passwordVisible) {
					newPwdInput
							.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					passwordVisible = false;
					passwordToggle.setImageResource(ResourceUtils.getDrawableId(getContext(),
							"bdp_icon_password_unshow"));
				} else {
					newPwdInput
							.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					passwordVisible = true;
					passwordToggle.setImageResource(ResourceUtils.getDrawableId(getContext(),
							"bdp_icon_password_show"));
				}

				// Changing the input type can also change the font, so it is reset to sans-serif
				// to keep both states alike.
				newPwdInput.setTypeface(Typeface.SANS_SERIF);
			}
		});
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final String oldPassword = oldPwdInput.getEditableText().toString();
				final String newPassword = newPwdInput.getEditableText().toString();

				// Identical passwords are rejected locally with a toast and no request is sent.
				// Two empty strings cannot arrive here, because the button is disabled while
				// either field is empty.
				if(oldPassword.equals(newPassword)){
					ToastUtils2.showShortToast(getContext(),
							ResourceUtils.getStringId(getContext(), "bdp_error_same_password"));
					return;
				}

				// The returned boolean says whether the request was started. The callback later
				// passes the outcome to onModifyResult.
				boolean ok = PlatformSdk.submitNoticeRecord(getContext(), oldPassword,
						newPassword,
						new ResultCallback4<Void>() {
							@Override
							public void onResult(int resultCode, String resultMsg, Void result) {
								onModifyResult(resultCode,resultMsg);
							}
						}
				);
				// Loading is shown only when the request started. Otherwise the token-invalid
				// message is toasted and nothing is pending.
				if(ok){
					loadStatusShow(ResourceUtils.getStringId(getContext(), "bdp_dialog_loading_pwd_modify"));
				}else{
					ToastUtils2.showShortToast(ModifyPasswordController.this.getContext()
					, ResourceUtils.getStringId(ModifyPasswordController.this.getContext(),
							"bdp_error_token_invalid"));
				}
			}
		});
		updateSubmitButton();
	}

	@Override
	protected void onResume(boolean isFirstTime, Bundle data) {
		// Runs only on first display, when the bundle carries a user under bundle_key_user.
		// Accounts of type 2 and type 1 each get their own hint; other types keep the layout's
		// hint.
		if(isFirstTime && data != null) {
			UserInfoView user = data.getParcelable("bundle_key_user");
			if(user != null) {
				newPwdInput.setHintTextColor(ResourceUtils2.getColorByName(getContext(),"bdp_color_text_hint"));
				if(user.is91Type()){
					newPwdInput.setHint(ResourceUtils.getStringId(getContext(),"bdp_account_pwd_modify_hint_new_pwd_91"));
				}else if (user.isDkType()){
					newPwdInput.setHint(ResourceUtils.getStringId(getContext(),"bdp_account_pwd_modify_hint_new_pwd_dk"));
				}
			}
		}
		super.onResume(isFirstTime,data);
	}

	/**
	 * 显示成功页面，显示失败提示
	 */
	private void onModifyResult(int resultCode, String resultMsg) {
		// Hides the loading state shown on submit, before handling either outcome.
		loadStatusHide();
		if (resultCode == 0) {
			Bundle bundle = new Bundle();
			bundle.putString("bundle_key_title",
					getContext().getString(ResourceUtils.getStringId(getContext(),
							"bdp_account_pwd_modify_success_title")));
			// The account stays an empty string when there is no current user. Otherwise it is the
			// user's display name, with a phone number masked.
			String account = "";
			UserInfoView user = PlatformSdk.getCurrentUser(getContext());
			if (user != null) {
				account = user.getDisplayName();
			}

			bundle.putString("bundle_key_account", account);
			bundle.putString("bundle_key_tip",
					getContext().getString(ResourceUtils.getStringId(getContext(),
							"bdp_account_pwd_modify_success_tip")));
			bundle.putString("bundle_key_remark",
					getContext().getString(ResourceUtils.getStringId(getContext(),
							"bdp_account_pwd_modify_success_remark")));
			// Replaces this screen without keeping it on the back stack, passing the title,
			// account, tip and remark through the bundle.
			showNextWithoutStackFromController(new BindSuccessController(
					getViewControllerManager()),bundle);
		} else {
			ToastUtils2.showShortToast(ModifyPasswordController.this
					.getContext(), resultMsg);
		}
	}

	/**
	 * Enables submit only when neither field is empty. It does not compare the two values; the
	 * submit handler does that.
	 */
	private void updateSubmitButton() {
		String oldPassword = oldPwdInput.getEditableText().toString();
		String newPassword = newPwdInput.getEditableText().toString();
		if(TextUtils.isEmpty(oldPassword)){
			submitButton.setEnabled(false);
			return;
		}
		if(TextUtils.isEmpty(newPassword)){
			submitButton.setEnabled(false);
			return;
		}
		submitButton.setEnabled(true);

	}
}
