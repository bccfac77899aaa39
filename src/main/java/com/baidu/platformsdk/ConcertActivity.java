/*
 * Headless activity that runs one account or payment action, chosen by an int extra, and returns
 * the outcome to its caller before finishing. Each action chains asynchronous BaiduPlatformSdk
 * calls: auto-login then authenticate, interactive login then authenticate, or authenticate then
 * the cashier payment. Every completed branch ends in finishWithResult, which packs a code, a
 * description and an optional Parcelable order into the result intent. No result is set until one
 * of these callbacks fires.
 */
package com.baidu.platformsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.bdgame.sdk.pay.AccountApi;
import com.baidu.bdgame.sdk.pay.BaiduPlatformSdk;
import com.baidu.bdgame.sdk.pay.ResourceHelper;
import com.baidu.bdgame.sdk.pay.ResultCallback;
import com.baidu.bdgame.sdk.pay.StringResources;

public class ConcertActivity extends Activity {

	public static final int ACTION_AUTHENTICATE = 0;
	public static final int ACTION_VERIFY_ACCOUNT = 1;
	public static final int ACTION_PAY = 2;
		
	public static final String actionExtraKey = "intent_key_action";
	public static final String payOrderInfoExtraKey = "intent_key_pay_order_info";
	public static final String payDebugUrlExtraKey = "intent_key_pay_debug_url";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A missing extra defaults to ACTION_AUTHENTICATE. A value outside 0 to 2 matches no case,
		// so nothing starts and no result is set.
		int action = getIntent().getIntExtra(actionExtraKey, ACTION_AUTHENTICATE);
		switch (action) {
		case ACTION_AUTHENTICATE:
			authenticate();
			break;
		case ACTION_VERIFY_ACCOUNT:
			verifyAccount();
			break;
		case ACTION_PAY:
			pay();
			break;
		}

	}

	private void authenticate() {
		// Silent auto-login comes first. Only code 0 moves on to startAuthenticate with true; any
		// other login code and text are passed back unchanged.
		BaiduPlatformSdk.getInstance().startAutoLogin(this, new ResultCallback<Void>() {

			@Override
			public void onResult(final int code, final String desc, Void v) {
				if(code == 0) {
					BaiduPlatformSdk.getInstance().startAuthenticate(ConcertActivity.this, true, new ResultCallback<Void>() {

						@Override
						public void onResult(final int code1, final String desc1, Void v1) {
							if(code1 == 0) {
								// On authentication success the login's own code and description
								// are reported, not the authenticate callback's.
								finishWithResult(code, desc, null);
							} else {
								// Authentication failures are mapped to two codes. With a
								// description the result is -1001 plus that text; without one it
								// is -1002 plus the localized authenticate-failed string. Both
								// paths call isSessionValid before finishing.
								if(!TextUtils.isEmpty(desc1)) {
									AccountApi.isSessionValid(ConcertActivity.this);
									finishWithResult(-1001, desc1, null);
								} else {
									AccountApi.isSessionValid(ConcertActivity.this);
									finishWithResult(-1002, StringResources.getStringByName(ConcertActivity.this, "bdp_account_authenticate_failed"), null);
								}
							}
						}
						
					});
				} else {
					finishWithResult(code, desc, null);
				}
			}
			
		});
	}
	
	private void verifyAccount() {
		// Same chain as authenticate(), but it starts with the interactive startLogin instead of
		// auto-login.
		BaiduPlatformSdk.getInstance().startLogin(this, new ResultCallback<Void>() {

			@Override
			public void onResult(final int code, final String desc, Void v) {
				if(code == 0) {
					BaiduPlatformSdk.getInstance().startAuthenticate(ConcertActivity.this, true, new ResultCallback<Void>() {

						@Override
						public void onResult(final int code1, final String desc1, Void v1) {
							if(code1 == 0) {
								finishWithResult(code, desc, null);
							} else {
								if(!TextUtils.isEmpty(desc1)) {
									AccountApi.isSessionValid(ConcertActivity.this);
									finishWithResult(-1001, desc1, null);
								} else {
									AccountApi.isSessionValid(ConcertActivity.this);
									finishWithResult(-1002, StringResources.getStringByName(ConcertActivity.this, "bdp_account_authenticate_failed"), null);
								}
							}
						}
						
					});
				} else {
					finishWithResult(code, desc, null);
				}
			}
			
		});
	}
	
	private void pay() {
		// Both extras are read once, up front, and captured by the callbacks below.
		final PayOrderInfo payOrderInfo = getIntent().getParcelableExtra(payOrderInfoExtraKey);
		final String payDebugUrl = getIntent().getStringExtra(payDebugUrlExtraKey);
		// Authenticates with false before any payment; only code 0 leads on to the cashier.
		BaiduPlatformSdk.getInstance().
				startAuthenticate(this, false, new ResultCallback<Void>() {

					@Override
					public void onResult(int code, final String desc, Void v) {
						if (code == 0) {
							BaiduPlatformSdk.getInstance().
									payWithCashier(ConcertActivity.this, payOrderInfo, payDebugUrl, new ResultCallback<PayOrderInfo>() {

										@Override
										public void onResult(int code, String desc, PayOrderInfo payOrderInfo) {
											// The cashier's code, description and returned order
											// are passed straight back to the caller.
											finishWithResult(code, desc, payOrderInfo);
										}
										
									});
						} else if (code == 2){
							// Code 2 shows a dialog that cannot be closed by an outside tap. The
							// activity finishes only through its buttons.
							final Dialog dialog = new Dialog(ConcertActivity.this, ResourceHelper.getStyleId(ConcertActivity.this, "bdp_dialog_style"));
							dialog.setCanceledOnTouchOutside(false);
							dialog.setContentView(ResourceHelper.getLayout(ConcertActivity.this, "bdp_dialog_notallow_pay"));
							// desc carries "title#content"
							String[] resultTips = desc.split("#");
							
							// Title and content are set only when the text splits into exactly two
							// parts. For example, "A#B" fills both fields, while "A" or "A#B#C"
							// keeps the layout's default text.
							if(resultTips != null && resultTips.length == 2) {
								((TextView)dialog.findViewById(ResourceHelper.getId(ConcertActivity.this, "title"))).setText(resultTips[0]);
								((TextView)dialog.findViewById(ResourceHelper.getId(ConcertActivity.this, "content"))).setText(resultTips[1]);
							}
							
							ImageView closeView = (ImageView)dialog.findViewById(ResourceHelper.getId(ConcertActivity.this, "bd_close"));
							View okView = dialog.findViewById(ResourceHelper.getId(ConcertActivity.this, "bd_ok"));
							
							// One listener serves both the close and OK buttons. Either one
							// dismisses the dialog and finishes with -3002 and the under-age text.
							View.OnClickListener listener = new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									dialog.dismiss();
									finishWithResult(-3002, getResources().getString(ResourceHelper.getStringId(ConcertActivity.this, "bdp_realname_auth_under_age")), null);
								}
								
							};
							
							closeView.setOnClickListener(listener);

							okView.setOnClickListener(listener);
							
							dialog.show();
						} else {
							// Any other non-zero code finishes with -3002, using the given
							// description or, if it is empty, the authenticate-failed string.
							if(!TextUtils.isEmpty(desc)) {
								finishWithResult(-3002, desc, null);
							} else {
								finishWithResult(-3002, StringResources.getStringByName(ConcertActivity.this, "bdp_account_authenticate_failed"), null);
							}
						}
					}
					
				});
	}

	/**
	 * RESULT_OK is always used, so success or failure is carried only in the code extra. payOrder
	 * is null for every path except the cashier's.
	 */
	private void finishWithResult(int code, String desc, Parcelable payOrder) {
		Intent intent = new Intent();
		intent.putExtra("intent_key_callback_result_code", code);
		intent.putExtra("intent_key_callback_result_desc", desc);
		intent.putExtra("intent_key_callback_extradata", payOrder);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
}
