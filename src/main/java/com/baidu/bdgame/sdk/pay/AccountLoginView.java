/*
 * Builds the account-and-password login screen from a layout, wires its inputs, and starts one of
 * several login requests depending on how the fields were filled. The constructor inflates the
 * layout and binds everything at once. The saved-account list arrives asynchronously and may
 * prefill the fields and attach a drop-down history list. selectedAccount and the password field's
 * tag link these steps: a prefilled placeholder password carries a digest tag that any later edit
 * clears, and at login the tag decides between sign-based login and password login. Results go on
 * to a binding helper, an upgrade flow or a toast.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.content.Intent;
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

import com.baidu.platformsdk.LoginActivity;
import com.baidu.platformsdk.ThirdPartyLoginActivity;
import com.baidu.platformsdk.WebActivity;
import com.baidu.platformsdk.controller.ViewController;

import java.util.List;

/**
 * 账号登录视图。
 */
public class AccountLoginView {
	/**
	 * Request code passed when launching the partner-login activity; the result listener ignores
	 * results that carry any other code.
	 */
	private static final int REQUEST_CODE_LOGIN = 999;
	
	/**
	 * Supplies the context, the activity, the loading dialog and the manager that is passed to
	 * follow-up flows.
	 */
	private ViewController viewController;
	/**
	 * Fixed at construction; bindListeners reads it once to show either the partner icon row or
	 * the logo.
	 */
	private boolean showThirdPartyLogins;
	
	/** 根布局 */
	private View rootView;
	
	/** 焦点控制 */
	private EditText focusHolder;
	
	/** 账号输入框 */
	private EditText accountInput;
	
	/** 删除账号图标 */
	private ImageView accountClearIcon;
	
	/** 下拉箭头图标 */
	private ImageView accountArrowIcon;
	
	/** 密码输入框 */
	private EditText passwordInput;
	
	/** 删除密码图标 */
	private ImageView passwordClearIcon;
	
	/** 找回密码 */
	private TextView findPasswordText;
	
	/** 登录按钮 */
	private Button loginButton;
	
	/** 合作平台登录布局 */
	private LinearLayout otherAccountLayout;
	private ImageView qqLoginIcon;
	private ImageView renrenLoginIcon;
	private ImageView sinaLoginIcon;
	private ImageView txweiboLoginIcon;
	
	/** Logo 图标 */
	private ImageView logoImage;
	
	/** 账号列表相关控件 */
	private LinearLayout historyLayout;
	/**
	 * Created only when the saved-account fetch returns a non-empty list; otherwise it stays null.
	 */
	private AccountHistoryList accountListPopup;
	
	/** 每次点击一个账号选项时在这里更新 */
	private SavedAccount selectedAccount;
	
	/**
	 * Everything is inflated and bound here, and the saved-account fetch also starts here, so
	 * getView normally returns an already wired view.
	 */
	public AccountLoginView(ViewController viewController, boolean showThirdPartyLogins) {
		this.viewController = viewController;
		this.showThirdPartyLogins = showThirdPartyLogins;
		
		initViews();
	}
	
	/**
	 * Inflates the layout, resolved by name through ResourceUtils, with no parent. It then looks
	 * up each widget by resource name and binds the listeners last, because bindListeners uses
	 * every field assigned here.
	 */
	private void initViews() {
		Context context = viewController.getContext();
		
		rootView = LayoutInflater.from(context).inflate(
				ResourceUtils.getLayoutId(context, "bdp_controller_account_login_91"), null);
		
		focusHolder = (EditText)rootView.findViewById(ResourceUtils.getId(context, "edtFocus"));
		
		accountInput = (EditText)rootView.findViewById(ResourceUtils.getId(context, "edtAccount"));
		accountClearIcon = (ImageView)rootView.findViewById(ResourceUtils.getId(context, "imgAccountDel"));
		accountArrowIcon = (ImageView)rootView.findViewById(ResourceUtils.getId(context, "imgArrow"));
		
		passwordInput = (EditText)rootView.findViewById(ResourceUtils.getId(context, "edtPass"));
		passwordClearIcon = (ImageView)rootView.findViewById(ResourceUtils.getId(context, "imgPassDel"));
		
		findPasswordText = (TextView)rootView.findViewById(ResourceUtils.getId(context, "txtFindPass"));
		
		loginButton = (Button)rootView.findViewById(ResourceUtils.getId(context, "btnLogin"));
		
		otherAccountLayout = (LinearLayout)rootView.findViewById(ResourceUtils.getId(context, "linOtherAccount"));
		qqLoginIcon = (ImageView)rootView.findViewById(ResourceUtils.getId(context, "imgQqLogin"));
		renrenLoginIcon = (ImageView)rootView.findViewById(ResourceUtils.getId(context, "imgRenrenLogin"));
		sinaLoginIcon = (ImageView)rootView.findViewById(ResourceUtils.getId(context, "imgSinaLogin"));
		txweiboLoginIcon = (ImageView)rootView.findViewById(ResourceUtils.getId(context, "imgTxweiboLogin"));
		
		logoImage = (ImageView)rootView.findViewById(ResourceUtils.getId(context, "imgLogo"));
		
		historyLayout = (LinearLayout)rootView.findViewById(ResourceUtils.getId(context, "linHistory"));
		
		bindListeners();
	}
	
	/**
	 * Attaches all handlers, chooses between partner icons and logo, and starts the asynchronous
	 * saved-account fetch. Its callback can run after the user has already typed, which is why it
	 * checks for empty fields before prefilling.
	 */
	private void bindListeners() {
		/* 帐号输入 */
		accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
            	// The clear icon shows only while the field is focused and non-empty, so text set
            	// in code on an unfocused field keeps the icon hidden.
            	if (accountInput.isFocused() && s.length() > 0) {
            		accountClearIcon.setVisibility(View.VISIBLE);
            	} else {
            		accountClearIcon.setVisibility(View.INVISIBLE);
            	}
            	
            	updateLoginButtonState();
            }
        });
		
		// Mirrors the text watcher so the icon also follows focus changes that happen without any
		// text change.
		accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && accountInput.getText().length() > 0) {
					accountClearIcon.setVisibility(View.VISIBLE);
				} else {
					accountClearIcon.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		/* 删除帐号 */
		accountClearIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the account also clears the password. That runs the password watcher,
				// which drops the placeholder tag, so a prefilled placeholder cannot be carried
				// over to another account.
				accountInput.setText("");
				passwordInput.setText("");
			}
		});
		
		/* 焦点占位框失去焦点时收起账号列表 */
		focusHolder.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Collapses the history list once focus leaves the holder, for example when the
				// user taps the account or password field after opening the list.
				if (!hasFocus) {
					accountArrowIcon.setImageResource(
							ResourceUtils.getDrawableId(viewController.getContext(), "bdp_account_icon_unfold_selector"));
					historyLayout.setVisibility(View.GONE);
				}
			}
		});
		
		/* 展开/折叠账号列表 */
		accountArrowIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the list. Opening it also moves focus to the holder, so the next focus
				// move elsewhere collapses it through the holder's listener.
				if (historyLayout.getVisibility() == View.VISIBLE) {
					accountArrowIcon.setImageResource(
							ResourceUtils.getDrawableId(viewController.getContext(), "bdp_account_icon_unfold_selector"));
					historyLayout.setVisibility(View.GONE);
				} else {
					accountArrowIcon.setImageResource(
							ResourceUtils.getDrawableId(viewController.getContext(), "bdp_account_icon_fold_selector"));
					historyLayout.setVisibility(View.VISIBLE);
					// 让焦点落在占位输入框上
					focusHolder.requestFocus();
				}
			}
		});
		
		/* 密码输入 */
		passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
            	// Same clear-icon rule as the account field.
            	if (passwordInput.isFocused() && s.length() > 0) {
                    passwordClearIcon.setVisibility(View.VISIBLE);
            	} else {
            		passwordClearIcon.setVisibility(View.INVISIBLE);
            	}
            	
            	// The tag is cleared after the button update and after every text change. This
            	// means a typed password always takes the password login path. It also means code
            	// that sets a placeholder must call setTag after setText, because setText runs
            	// this watcher.
            	updateLoginButtonState();
            	
            	// 每一次更改密码，密码框的 tag 都置为空
            	passwordInput.setTag(null);
            }
        });
		
		passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && passwordInput.getText().length() > 0) {
					passwordClearIcon.setVisibility(View.VISIBLE);
				} else {
					passwordClearIcon.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		/* 删除密码 */
		passwordClearIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				passwordInput.setText("");
			}
		});
		
		/* 找回密码 */
		findPasswordText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows loading with no message, then asks PlatformSdk for a string using argument
				// 2; the callback hides loading before it looks at the result.
				viewController.loadStatusShow(null);
				
				PlatformSdk.requestStringData(viewController.getContext(),
						2, new ResultCallback4<String>() {
							@Override
							public void onResult(int status, String msg, String data) {
								viewController.loadStatusHide();
								
								// A non-empty result is treated as a page address. It is passed
								// through TokenUrlHelper.replaceAccessToken and opened in
								// WebActivity with the localized title. An empty result toasts the
								// server message, or a fallback string when the message is empty.
								if (!TextUtils.isEmpty(data)) {
									String title = viewController.getActivity().getString(
											ResourceUtils.getStringId(viewController.getActivity(), "bdp_account_login_find_pass"));
									WebActivity.start(viewController.getActivity(), title,
											TokenUrlHelper.replaceAccessToken(viewController.getContext(), data));
								} else {
									if (TextUtils.isEmpty(msg)) {
										ToastUtils.showShortToastById(viewController.getContext(), 
												ResourceUtils.getStringId(viewController.getContext(),
														"bdp_error_fail_get_address"));
									} else {
										ToastUtils.showShortToast(viewController.getContext(), msg);
									}
								}
							}
						});
			}
		});
		
		/* 登录 */
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 记录游戏生命周期: 账号登录
				RecordManager.report(viewController.getContext(), PerformanceTag.newPerformanceTag(
						203).withState(true));
				
				// 记录游戏生命周期:登录前
				GameLifecycle.onEnterState(viewController.getContext(), 2);
				
				// 记录日志启动点: 游戏登录 (帐号登录)
				RecordManager.report(viewController.getActivity(), LogTag.newTag(11));
				
				// Loading is shown first; every branch of both login callbacks hides it again.
				viewController.loadStatusShow(ResourceUtils.getStringId(viewController.getContext(), "bdp_dialog_loading_login"));

				// The account is normalized by AccountTextUtil, but the password is sent exactly
				// as typed.
				final String account = AccountTextUtil.normalizeAccount(accountInput.getEditableText().toString());
				final String password = passwordInput.getEditableText().toString();
				// Digest of the normalized account's bytes in the platform default charset; it is
				// compared with the tag, which prefill computes from the saved display name.
				final String inputHash = Md5Utils.digestHex(account.getBytes());
				
				// Sign-based login needs three things: a saved account was chosen or defaulted,
				// the typed account equals its display name, and the password field still carries
				// the prefill tag. Example: selecting saved account "abc" that has a sign fills 12
				// characters and tags digest("abc"), so login takes this branch. Typing one
				// character clears the tag, so the else branch runs.
				if (selectedAccount != null && account.equals(selectedAccount.getDisplayName())
						&& inputHash.equals(passwordInput.getTag())) {
					// To login with auto login sign
					PlatformSdk.startCallbackTask(viewController.getContext(), 
							account, selectedAccount.getAccountInfo(), new ResultCallback4<Object>() {

								@Override
								public void onResult(int status, String msg, Object result) {
									// 记录游戏生命周期: 账号登录
									RecordManager.report(viewController.getContext(), PerformanceTag.newPerformanceTag(
											204).withState(status == 0));
									
									viewController.loadStatusHide();
									
									// Both login paths report performance tag 204 with the success
									// flag before this point. Status 0 hands the UserAccount
									// result to VisitorBindHelper, and 36100 with a LoginInfo
									// result opens the UpgradeFlow login tip.
									if (status == 0) {
										new VisitorBindHelper(viewController.getViewControllerManager(), 
												(UserAccount)result).startBinding();
									} else if (status == 36100
											&& result instanceof LoginInfo) {
										new UpgradeFlow(viewController.getViewControllerManager(), 
												(LoginInfo)result).showLoginTip();
									} else {
										// For 36005 the password is cleared and the saved sign is
										// blanked in memory, so reselecting this account no longer
										// prefills a placeholder and the user must type a
										// password.
										if (status == 36005) {
											passwordInput.setText("");
											selectedAccount.getAccountInfo().setAutoLoginSign("");
										}
										
										ToastUtils.showShortToast(viewController.getContext(), msg);
										notifyLoginFailed();
									}
								}
							});
				} else {
					// Password path. Status 32100 and 32101 with a LoginInfo result lead to the
					// two UpgradeFlow screens; any other failure toasts the message and notifies
					// the controller.
					PlatformSdk.startSessionTask(viewController.getContext(), account, password,
							new ResultCallback4<Object>() {

								@Override
								public void onResult(int status, String msg, Object result) {
									// 记录游戏生命周期: 账号登录
									RecordManager.report(viewController.getContext(), PerformanceTag.newPerformanceTag(
											204).withState(status == 0));
									
									viewController.loadStatusHide();
									
									if (status == 0) {
										new VisitorBindHelper(viewController.getViewControllerManager(), 
												(UserAccount)result).startBinding();
									} else if (status == 32100
											&& result instanceof LoginInfo) {
										new UpgradeFlow(viewController.getViewControllerManager(),
												(LoginInfo)result).showLoginTip();
									} else if (status == 32101
											&& result instanceof LoginInfo) {
										new UpgradeFlow(viewController.getViewControllerManager(),
												(LoginInfo)result).showPhoneInput();
									} else {
										ToastUtils.showShortToast(viewController.getContext(), msg);
										notifyLoginFailed();
									}
								}
							});
				}
			}
		});
		
		/* 合作平台登录相关 */
		if (showThirdPartyLogins) {
			// Partner mode shows the icon row and hides the logo; each icon passes its own fixed
			// type string to loginWithThirdParty.
			otherAccountLayout.setVisibility(View.VISIBLE);
			
			logoImage.setVisibility(View.GONE);
			
			qqLoginIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loginWithThirdParty("5");
				}
			});
			
			renrenLoginIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loginWithThirdParty("4");
				}
			});
			
			sinaLoginIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loginWithThirdParty("1");
				}
			});
			
			txweiboLoginIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loginWithThirdParty("3");
				}
			});
		} else {
			// Without partner logins only the logo shows, and the partner icons get no click
			// handlers.
			otherAccountLayout.setVisibility(View.GONE);
			
			logoImage.setVisibility(View.VISIBLE);
		}
		
		/* 初始化账号列表弹出图层 */
		PlatformSdk.fetchUserList(viewController.getContext(), 2, 
				new ResultCallback4<List<SavedAccount>>() {
					@Override
					public void onResult(int status, String msg, List<SavedAccount> result) {
						// A failed or empty fetch builds nothing: the arrow keeps its layout
						// default and accountListPopup stays null.
						if (status == 0
								&& result != null && result.size() > 0) {
							// 设置默认帐号
							if (TextUtils.isEmpty(accountInput.getText())
									&& TextUtils.isEmpty(passwordInput.getText())) {
								selectedAccount = result.get(0);
								accountInput.setText(selectedAccount.getDisplayName());
								if (selectedAccount.getAccountInfo() != null
										&& !TextUtils.isEmpty(selectedAccount.getAccountInfo().getAutoLoginSign())) {
									// The placeholder shows the first 12 characters of the
									// display-name digest and keeps the full digest as the tag.
									// The tag is set after setText because the password watcher
									// would otherwise null it at once.
									String pass = Md5Utils.digestHex(selectedAccount.getDisplayName().getBytes());
									
									// 前12位
									passwordInput.setText(pass.substring(0, 12));
									passwordInput.setTag(pass);
								} else {
									// Without a stored sign the password is left empty for the
									// user to type.
									passwordInput.setText("");
								}
							}
							
							accountListPopup = new AccountHistoryList(viewController.getContext(), result);
							// When the list is dismissed, the list and arrow hide and both inputs
							// clear.
							accountListPopup.show(historyLayout, new AccountHistoryList.DismissListener() {
								@Override
								public void onDismiss() {
									historyLayout.setVisibility(View.GONE);
									accountArrowIcon.setVisibility(View.GONE);
									accountInput.setText("");
									passwordInput.setText("");
								}
							});
							
							accountListPopup.setSelectListener(new AccountHistoryList.AccountSelectListener() {
								@Override
								public void onSelected(SavedAccount passport) {
									// selectedAccount is updated first so that the next login
									// compares against the newly picked entry. The same
									// placeholder rules as the default path follow, then the list
									// collapses and the unfold icon returns.
									selectedAccount = passport;
									
									accountInput.setText(passport.getDisplayName());
									if (selectedAccount.getAccountInfo() != null
											&& !TextUtils.isEmpty(selectedAccount.getAccountInfo().getAutoLoginSign())) {
										String pass = Md5Utils.digestHex(passport.getDisplayName().getBytes());
										
										// 前12位
										passwordInput.setText(pass.substring(0, 12));
										passwordInput.setTag(pass);
									} else {
										passwordInput.setText("");
									}
									
									historyLayout.setVisibility(View.GONE);
									accountArrowIcon.setImageResource(
											ResourceUtils.getDrawableId(viewController.getContext(), "bdp_account_icon_unfold_selector"));
								}
							});
							
							accountListPopup.setDeleteListener(new AccountHistoryList.AccountDeleteListener() {
								@Override
								public void onDeleted(SavedAccount passport) {
									String curAccount = accountInput.getText().toString();
									// Inputs are cleared only when the deleted entry's name
									// exactly equals the current account text. selectedAccount is
									// kept, but with the tag cleared the sign path cannot match.
									if (passport.getDisplayName().equals(curAccount)) {
										// 清空输入
										accountInput.setText("");
										passwordInput.setText("");
									}
								}
							});
							
							// The arrow becomes visible only after a non-empty list exists to
							// open.
							accountArrowIcon.setVisibility(View.VISIBLE);
						}
					}
				});
		
		// 初始状态
		updateLoginButtonState();
	}
	
	/**
	 * 更新登录按钮的状态
	 */
	private void updateLoginButtonState() {
		// Enabled only when both fields are non-empty. Whitespace counts as text, since
		// TextUtils.isEmpty checks only length. Called from both watchers and once at the end of
		// bindListeners.
		String account = accountInput.getEditableText().toString();
		String password = passwordInput.getEditableText().toString();
		if (TextUtils.isEmpty(account)) {
			loginButton.setEnabled(false);
			return;
		}
		if (TextUtils.isEmpty(password)) {
			loginButton.setEnabled(false);
			return;
		}
		loginButton.setEnabled(true);
	}
	
	/**
	 * 第三方用户登录.
	 */
	private void loginWithThirdParty(String thirdType) {
		// 记录游戏生命周期
		GameLifecycle.onEnterState(viewController.getContext(), 2);
		
		// Records lifecycle state 2, shows loading, then queries the partner config for the given
		// type; only status 0 goes on to the partner activity, and other statuses toast the
		// message.
		viewController.loadStatusShow(null);

		PlatformSdk.startQueryTask(viewController.getContext(), thirdType, new ResultCallback4<ThirdPartyConfig>() {
			@Override
			public void onResult(int status, String msg, ThirdPartyConfig result) {
				viewController.loadStatusHide();
				
				if (status == 0){
					startThirdPartyLogin(result);
				} else {
					ToastUtils.showShortToast(viewController.getContext(), msg);
				}
			}
		});
	}
	
	/**
	 * Registers the result listener on the hosting activity before launching
	 * ThirdPartyLoginActivity. The cast requires that activity to be a LoginActivity.
	 */
	private void startThirdPartyLogin(ThirdPartyConfig config) {
		((LoginActivity)viewController.getActivity()).setResultListener(new LoginActivity.ActivityResultListener() {
			@Override
			public void onResult(int requestCode, int resultCode, Intent data) {
				((LoginActivity)viewController.getActivity()).setResultListener(null);
				
				// The listener unregisters itself before checking the code, so it handles only one
				// result. A different code, missing data, a missing result-code extra or an
				// unlisted error code all end silently.
				if (REQUEST_CODE_LOGIN == requestCode) {
					if (data != null && data.hasExtra("set_result_intent_key_result_code")) {
						int errCode = data.getIntExtra("set_result_intent_key_result_code", -1);
						// 0 sends the UserAccount extra to VisitorBindHelper, and 37103 shows
						// ThirdPartyNoBindController next. 37100 and 37101 read a LoginInfo extra
						// for UpgradeFlow; these are the same codes for which OAuthLoginRequest
						// builds a LoginInfo.
						if (errCode == 0) {
							// 登录成功
							UserAccount ua = data.getParcelableExtra("set_result_intent_key_result_data");
							new VisitorBindHelper(viewController.getViewControllerManager(), ua).startBinding();
						} else if (errCode == 37103) {
	                        ThirdPartyNoBindController view = new ThirdPartyNoBindController(
	                                viewController.getViewControllerManager());
	                        viewController.showNextFromController(view, null);
						} else if (errCode == 37100) {
			                LoginInfo loginInfo = data.getParcelableExtra(
				                		"set_result_intent_key_result_data");
			            	new UpgradeFlow(viewController.getViewControllerManager(),
			            			loginInfo).showLoginTip();
						} else if (errCode == 37101) {
			               	LoginInfo loginInfo = data.getParcelableExtra(
			                	"set_result_intent_key_result_data");
			            	new UpgradeFlow(viewController.getViewControllerManager(),
			            			loginInfo).showPhoneInput();
						}
					}
				}
			}
		});
		
		ThirdPartyLoginActivity.startForResult(viewController.getActivity(),
				REQUEST_CODE_LOGIN, config);
	}
	
	/**
	 * 通知登录失败
	 */
	private void notifyLoginFailed() {
		// Acts only when the controller is a UsernameLoginController; for any other controller a
		// failure only shows the toast.
		if (viewController instanceof UsernameLoginController) {
			((UsernameLoginController) viewController).refreshTabs();
		}
	}
	
	/**
	 * Get root view.
	 */
	public View getView() {
		// rootView is set in the constructor, so this rebuilds only if inflation left it null. A
		// rebuild binds the listeners again and starts another saved-account fetch.
		if (rootView == null) {
			initViews();
		}
		return rootView;
	}
}
