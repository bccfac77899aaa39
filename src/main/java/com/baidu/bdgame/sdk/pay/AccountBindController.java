/*
 * Runs the screen where a user links a phone number or email to a password and a verification
 * code. onCreateView inflates the layout and looks up each widget, and onInitView must run
 * afterwards to attach listeners to them. The get-code link and the complete button hand the typed
 * values to a BindListener set through setBindListener. The owner reports the send outcome back
 * through onVerifyCodeSent, which stores the account the code was sent for and starts a
 * VerifyCodeCountdown. Every edit and every successful send re-checks the complete button, which
 * enables only when the typed account matches that stored account.
 */
package com.baidu.bdgame.sdk.pay;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.platformsdk.WebActivity;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;

/**
 * 验证码由用户手动输入
 */
public class AccountBindController extends ViewController {
	private ImageView closeView;
	private EditText accountInput;
	private ImageView accountClear;
	private EditText passwordInput;
	private ImageView passwordClear;
	private ImageView passwordToggle;
	private EditText verifyCodeInput;
	private ImageView verifyCodeClear;
	private TextView getVerifyCodeText;
	private TextView sentTipText;
	private TextView loginMailLink;
	private Button completeButton;
	/**
	 * Null until the first successful send, and replaced by a new instance on each later success.
	 */
	private VerifyCodeCountdown countdown;
	private BindListener listener;
	/**
	 * Holds the string passed as the last argument of onVerifyCodeSent on success. isAccountValid
	 * requires the typed account to equal it, so the complete button cannot enable until a send
	 * has succeeded.
	 */
	private String loginMailUrl;
	/**
	 * Tracks the state shown by passwordToggle. It starts false, so the first tap switches the
	 * field to plain text.
	 */
	private boolean passwordVisible = false;

	/**
	 * Callbacks to the owner of this screen. Each returns whether the request was started, and
	 * only a true result from requestVerifyCode locks the get-code link.
	 */
	public interface BindListener {
		/**
		 * 申请验证码
		 */
		boolean requestVerifyCode(String account);

		/**
		 * 提交绑定
		 */
		boolean submitBind(String account, String password, String verifyCode);
	}

	public AccountBindController(ViewControllerManager vcm) {
		super(vcm);
	}

	@Override
	protected View onCreateView(Activity activity) {
		// Layout and views are looked up by resource name through ResourceUtils. The listener
		// calls in onInitView assume that every one of these lookups found its view.
		View view = LayoutInflater.from(activity).inflate(
				ResourceUtils.getLayoutId(getContext(), "bdp_view_controller_account_not_baidu_bind"),
				null);
		closeView = (ImageView) view.findViewById(ResourceUtils.getViewId(
				getContext(), "imgClose"));
		accountInput = (EditText) view.findViewById(ResourceUtils.getViewId(
				getContext(), "edtAccount"));
		accountClear = (ImageView) view.findViewById(ResourceUtils.getViewId(
				getContext(), "imgAccountDel"));
		passwordInput = (EditText) view.findViewById(ResourceUtils.getViewId(
				getContext(), "edtPassword"));
		passwordClear = (ImageView) view.findViewById(ResourceUtils.getViewId(
				getContext(), "imgPasswordDel"));
		passwordToggle = (ImageView) view.findViewById(ResourceUtils.getViewId(
				getContext(), "imgPasswordShow"));
		verifyCodeInput = (EditText) view.findViewById(ResourceUtils.getViewId(
				getContext(), "edtVerifycode"));
		verifyCodeClear = (ImageView) view.findViewById(ResourceUtils
				.getViewId(getContext(), "imgVerifycodeDel"));
		getVerifyCodeText = (TextView) view.findViewById(ResourceUtils
				.getViewId(getContext(), "txtGetVerifycode"));
		sentTipText = (TextView) view.findViewById(ResourceUtils.getViewId(
				getContext(), "txtSentTip"));
		loginMailLink = (TextView) view.findViewById(ResourceUtils.getViewId(
				getContext(), "txtLoginMail"));
		completeButton = (Button) view.findViewById(ResourceUtils.getViewId(
				getContext(), "btnComplete"));
		return view;
	}

	@Override
	protected void onInitView(Activity activity, View rootView) {
		// Reports tag 16 each time the screen's listeners are set up.
		StatReporter.report(activity, LogTag.newTag(16));
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finishActivityFromController();
			}
		});
		accountInput.addTextChangedListener(new TextWatcher() {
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
				// The clear icon shows only while this field has focus and text. INVISIBLE keeps
				// its space, so the row does not shift.
				if (accountInput.isFocused() && editable.length() > 0) {
					accountClear.setVisibility(View.VISIBLE);
				} else {
					accountClear.setVisibility(View.INVISIBLE);
				}
				updateCompleteButton();
				// Editing the account ends a running countdown. Its onStop re-enables the get-code
				// link, so a code can be requested for the new account.
				if (countdown != null && countdown.isRunning()) {
					countdown.stop();
				}
			}
		});
		// Mirrors the text watcher, so the icon also hides when focus leaves a field that still
		// has text.
		accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if (b && accountInput.getText().length() > 0) {
					accountClear.setVisibility(View.VISIBLE);
				} else {
					accountClear.setVisibility(View.INVISIBLE);
				}
			}
		});
		accountClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clearing fires afterTextChanged, which hides the icon, re-checks the button and
				// stops any countdown.
				accountInput.setText("");
			}
		});

		passwordInput.addTextChangedListener(new TextWatcher() {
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
				if (passwordInput.isFocused() && editable.length() > 0) {
					passwordClear.setVisibility(View.VISIBLE);
				} else {
					// Unlike the account and code fields, the password clear icon uses GONE and
					// gives up its layout space.
					passwordClear.setVisibility(View.GONE);
				}
				updateCompleteButton();
			}
		});
		passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if (b && passwordInput.getText().length() > 0) {
					passwordClear.setVisibility(View.VISIBLE);
				} else {
					passwordClear.setVisibility(View.GONE);
				}
			}
		});
		passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
				// Any editor action, such as Done on the keyboard, only hides the keyboard.
				// Returning true consumes the action, so no default handling runs.
				getViewControllerManager().hideSoftInput();
				return true;
			}
		});
		passwordClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				passwordInput.setText("");
			}
		});
		passwordToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Flips between the masked and the plain-text input type and swaps the icon to
				// match.
				if (passwordVisible) {
					passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					passwordVisible = false;
					passwordToggle.setImageResource(ResourceUtils.getDrawableId(getContext(), "bdp_account_icon_pwd_hidden"));
				} else {
					passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					passwordVisible = true;
					passwordToggle.setImageResource(ResourceUtils.getDrawableId(getContext(), "bdp_account_icon_pwd_shown"));
				}
				// Changing the input type can also change the font, so it is reset to sans-serif
				// to keep both states alike.
				passwordInput.setTypeface(Typeface.SANS_SERIF);
			}
		});
		verifyCodeInput.addTextChangedListener(new TextWatcher() {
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
				if (verifyCodeInput.isFocused() && editable.length() > 0) {
					verifyCodeClear.setVisibility(View.VISIBLE);
				} else {
					verifyCodeClear.setVisibility(View.INVISIBLE);
				}
				updateCompleteButton();
			}
		});
		verifyCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if (b && verifyCodeInput.getText().length() > 0) {
					verifyCodeClear.setVisibility(View.VISIBLE);
				} else {
					verifyCodeClear.setVisibility(View.INVISIBLE);
				}
			}
		});
		verifyCodeClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				verifyCodeInput.setText("");
			}
		});
		getVerifyCodeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The account is normalised by formatAccount here, as it is in
				// updateCompleteButton and in the submit handler.
				String account = AccountTextUtil
						.formatAccount(accountInput.getText().toString());
				// The link is disabled and shows the in-progress text only when a listener exists
				// and reports the request as started. onVerifyCodeSent re-enables it on failure,
				// and the countdown's onStop re-enables it after a success.
				if (listener != null && listener.requestVerifyCode(account)) {
					getVerifyCodeText.setEnabled(false);
					getVerifyCodeText
							.setText(ResourceUtils.getStringId(getContext(),
									"bdp_account_visitor_bind_verifycode_getting"));
				}
			}
		});
		loginMailLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Derives the mailbox address from the stored account. An empty result falls back
				// to a fixed default page, which opens in WebActivity under the login-mail title.
				String urlbak=AccountTextUtil.getLoginMailUrl(loginMailUrl);
				if(TextUtils.isEmpty(urlbak)){
					urlbak="http://www.baidu.com/";
				}
				WebActivity.start(getContext(),getContext().getString(ResourceUtils.getStringId(getContext(),
						"bdp_account_visitor_bind_login_mail")),urlbak);
			}
		});
		completeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String account = AccountTextUtil
						.formatAccount(accountInput.getEditableText().toString());
				String password = passwordInput.getEditableText().toString();
				String verifyCode = verifyCodeInput.getEditableText()
						.toString();
				// Without a listener the tap does nothing.
				if (listener != null) {
					listener.submitBind(account, password, verifyCode);
				}
			}
		});
		// Runs once so the button starts in the right state; with every field empty it starts
		// disabled.
		updateCompleteButton();
		super.onInitView(activity, rootView);
	}

	/**
	 * Each failed check disables the button and returns early. For example, a valid matching
	 * account with a password but an empty code stops at the third check, so the button stays
	 * disabled.
	 */
	private void updateCompleteButton() {
		String account = AccountTextUtil
				.formatAccount(accountInput.getEditableText().toString());
		String password = passwordInput.getEditableText().toString();
		String verifyCode = verifyCodeInput.getEditableText().toString();
		if (!isAccountValid(account)) {
			completeButton.setEnabled(false);
			return;
		}
		if (TextUtils.isEmpty(password)) {
			completeButton.setEnabled(false);
			return;
		}
		if (TextUtils.isEmpty(verifyCode)) {
			completeButton.setEnabled(false);
			return;
		}
		completeButton.setEnabled(true);
	}

	/**
	 * 显示系统发送的提示，显示失败原因
	 */
	public void onVerifyCodeSent(int resultCode, String resultMsg,
			boolean isSMS,String loginMailUrl) {
		// A result code of 0 means success. Any other code restores the get-code link and toasts
		// resultMsg.
		if (resultCode == 0) {
			// Stored before updateCompleteButton runs, because isAccountValid compares the typed
			// account with this value.
			this.loginMailUrl=loginMailUrl;
			updateCompleteButton();
			sentTipText.setVisibility(View.VISIBLE);
			// Starts a fresh countdown on each success. When it ends, onStop restores the link and
			// hides the tip.
			countdown = new VerifyCodeCountdown(this);
			countdown.start();
			// For SMS the mail link is hidden. For mail it is shown, so the user can open the
			// mailbox.
			if (isSMS) {
				loginMailLink.setVisibility(View.INVISIBLE);
				sentTipText
						.setText(ResourceUtils.getStringId(getContext(),
								"bdp_account_visitor_bind_sent_tip_sms"));
			} else {
				loginMailLink.setVisibility(View.VISIBLE);
				sentTipText.setText(ResourceUtils.getStringId(getContext(),
						"bdp_account_visitor_bind_sent_tip_mail"));
			}
		} else {
			getVerifyCodeText.setEnabled(true);
			getVerifyCodeText.setText(ResourceUtils.getStringId(getContext(),
					"bdp_account_visitor_bind_verifycode_get"));
			ToastUtils2.showShortToast(getContext(), resultMsg);
		}
	}

	public void setBindListener(BindListener listener) {
		this.listener = listener;
	}

	/**
	 * Valid means non-empty, equal to loginMailUrl, and either a phone number or an email. Before
	 * any successful send loginMailUrl is null, so the equals check returns false.
	 */
	private boolean isAccountValid(String account) {
		if(TextUtils.isEmpty(account)){
			return false;
		}
		if(!account.equals(loginMailUrl)){
			return false;
		}
		if(PhoneUtils.isValidPhone(account)||AccountTextUtil.isEmail(account)){
			return true;
		}
		return false;
	}
	/**
	 * Drives the resend countdown through PeriodicHandler. The controller is passed into each
	 * callback, and the callbacks update its private views directly.
	 */
	static class VerifyCodeCountdown extends PeriodicHandler<AccountBindController> {

		public VerifyCodeCountdown(AccountBindController controller) {
			super(controller);
		}

		@Override
		protected void onStart(AccountBindController controller) {
		}

		@Override
		protected void onTick(AccountBindController controller, int count) {
			// Shows the remaining time as 60 minus count: count 0 shows 60 and count 59 shows 1.
			// Count 60, or an activity that is finishing, stops the countdown instead.
			if (count < 60 && !controller.getActivity().isFinishing()) {
				controller.getVerifyCodeText.setText(controller.getContext()
						.getString(
								ResourceUtils
										.getStringId(controller.getContext(),
												"bdp_account_visitor_bind_verifycode_reget"),
								60 - count));
			} else {
				stop();
			}
		}

		@Override
		protected void onStop(AccountBindController controller) {
			// Restores the link's normal text, enables it and hides the sent tip. This happens
			// whether the countdown ran out or was stopped by an account edit.
			controller.getVerifyCodeText
					.setText(ResourceUtils.getStringId(controller.getContext(),
							"bdp_account_visitor_bind_verifycode_get"));
			controller.getVerifyCodeText.setEnabled(true);
			controller.sentTipText.setVisibility(View.GONE);
		}
	}
}
