/*
 * Drives a view with a phone field and a password field and reports the user's choice through an
 * ActionListener. onCreateView inflates the layout and looks up every child view by resource name.
 * onInitView then attaches text and focus listeners plus one shared click handler, so it depends
 * on the fields the first step assigned. Every edit re-runs updateOkButton, which enables the
 * confirm button only while both fields are non-empty. The controller never reads the entered
 * values itself; on confirm the listener is told only that the button was pressed.
 */
package com.baidu.bdgame.sdk.pay;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;

public class SetPasswordController extends ViewController implements OnClickListener {

	private ActionListener listener;
	
	/**
	 * The listener is checked after super runs, since the superclass constructor must come first.
	 * A null listener throws IllegalArgumentException, so onClick never has to check it.
	 */
	public SetPasswordController(ViewControllerManager controllerManager, ActionListener listener) {
		super(controllerManager);
		this.listener = listener;
		if (listener == null) {
			throw new IllegalArgumentException("actionListener can not be null");
		}
	}
	
	private ImageView closeButton;    // 关闭按钮
	
	private EditText phoneInput;
	
    private ImageView phoneClearIcon; // 清空手机号
	
	private EditText passwordInput;   // 密码输入框
	
	private ImageView passwordClearIcon; // 清空密码
    
	private ImageView passwordToggleIcon; // 密码和明码切换按钮    
    
    private Button okButton;  // 确定按钮
	
	private TextView skipText;
	
	// 当前是否显示密码
	private boolean passwordVisible = true;
	
	@Override
	protected View onCreateView(Activity activity) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		// The layout and views are looked up by resource name through ResourceUtils, so these
		// names must match the packaged resources.
		View contentView = inflater.inflate(ResourceUtils.getLayoutId(activity, "bdp_view_controller_account_phonereg_set_pass"), null);
        
		closeButton = (ImageView) contentView.findViewById(ResourceUtils.getViewId(activity, "imgClose"));
		phoneInput = (EditText) contentView.findViewById(ResourceUtils.getViewId(activity, "edtPhone"));
		phoneClearIcon = (ImageView) contentView.findViewById(ResourceUtils.getViewId(activity, "imgPhoneDel"));
		passwordInput = (EditText) contentView.findViewById(ResourceUtils.getViewId(activity, "edtPassword"));
		passwordClearIcon = (ImageView) contentView.findViewById(ResourceUtils.getViewId(activity, "imgPasswordDel"));
		passwordToggleIcon = (ImageView) contentView.findViewById(ResourceUtils.getViewId(activity, "imgPasswordShow"));
		okButton = (Button) contentView.findViewById(ResourceUtils.getViewId(activity, "btnOk"));
		skipText = (TextView) contentView.findViewById(ResourceUtils.getViewId(activity, "txtSkip"));
		
		return contentView;
	}
	
	@Override
	protected void onInitView(Activity activity, View controllerView) {
		

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while the field has focus and text. Clearing through
                // the icon fires this watcher with empty text, which hides the icon and disables
                // the confirm button.
                if (phoneInput.isFocused() && s.length() > 0) {
                    phoneClearIcon.setVisibility(View.VISIBLE);
                } else {
                    phoneClearIcon.setVisibility(View.INVISIBLE);
                }
                updateOkButton();
            }
        });
        
        // Covers focus moves that change no text, which the watcher alone would miss; without it
        // the icon would stay visible after the user leaves the field.
        phoneInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && phoneInput.getText().length() > 0) {
                    phoneClearIcon.setVisibility(View.VISIBLE);
                } else {
                    phoneClearIcon.setVisibility(View.INVISIBLE);
                }
            }
        });
		
		passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the phone field: the icon is visible only while the field is
                // focused and non-empty, and then the confirm button is re-evaluated.
                if (passwordInput.isFocused() && s.length() > 0) {
                    passwordClearIcon.setVisibility(View.VISIBLE);
                } else {
                    passwordClearIcon.setVisibility(View.INVISIBLE);
                }
                updateOkButton();
            }
        });
        
		passwordInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && passwordInput.getText().length() > 0) {
                    passwordClearIcon.setVisibility(View.VISIBLE);
                } else {
                    passwordClearIcon.setVisibility(View.INVISIBLE);
                }
            }
        });

		// One handler serves all six clickable views; onClick tells them apart by identity.
		closeButton.setOnClickListener(this);
		phoneClearIcon.setOnClickListener(this);
		passwordClearIcon.setOnClickListener(this);
		passwordToggleIcon.setOnClickListener(this);
		okButton.setOnClickListener(this);
		skipText.setOnClickListener(this);

	}
	
    /**
     * 根据输入内容决定确定按钮是否可用
     */
    private void updateOkButton() {
        // Example: phone "123" with an empty password disables the button at the second check.
        // Only when both strings are non-empty does the button become enabled.
        String phone = phoneInput.getEditableText().toString();
        String pass = passwordInput.getEditableText().toString();
        
        if (TextUtils.isEmpty(phone)) {
            okButton.setEnabled(false);
            return;
        }
        
        if (TextUtils.isEmpty(pass)) {
            okButton.setEnabled(false);
            return;
        }
        
        okButton.setEnabled(true);
    }
	
	@Override
	public void onClick(View view) {
		
		// Close and skip both end in onDismiss, so the listener cannot tell which one was used.
		if (view == closeButton) {
			
			listener.onDismiss();
			
		} else if (view == phoneClearIcon) {
			
			phoneInput.setText("");
			
		} else if (view == passwordClearIcon) {
			
			passwordInput.setText("");
			
		} else if (view == passwordToggleIcon) {
			
			togglePasswordVisibility();
			
		} else if (view == okButton) {
			
			listener.onConfirm();
			
		} else if (view == skipText) {
			
			listener.onDismiss();
		}
	}
	
	/**
	 * 切换是否显示密码
	 */
	private void togglePasswordVisibility() {
		// passwordVisible starts true, so the first tap switches the field to hidden text and the
		// hidden-state icon. Each later tap flips both back.
		if (passwordVisible) {
			passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			passwordVisible = false;
			passwordToggleIcon.setImageResource(ResourceUtils.getDrawableId(getContext(), "bdp_icon_password_unshow"));
		} else {
			passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			passwordVisible = true;
			passwordToggleIcon.setImageResource(ResourceUtils.getDrawableId(getContext(), "bdp_icon_password_show"));
		}
		// Applied after every input-type change so both modes draw in sans-serif, since the
		// password variation otherwise switches the field to a monospace face.
		passwordInput.setTypeface(Typeface.SANS_SERIF);
	}

	public interface ActionListener {
		void onConfirm();
		void onDismiss();
	}
}
