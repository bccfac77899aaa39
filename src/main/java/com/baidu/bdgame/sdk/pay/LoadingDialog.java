/*
 * Non-cancellable progress dialog whose visibility is reference counted. Each showLoading raises a
 * count and shows the dialog if it is hidden; each hideLoading lowers the count and dismisses only
 * at zero. A message set before the view exists is stored and applied when createContentView runs.
 * The show and dismissLoading variants are aliases.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class LoadingDialog extends BaseDialog {
	private Object lock = new Object();
	
	private TextView messageView;
	private String message;
	private int showCount;

	public LoadingDialog(Context context) {
		super(context, ResourceUtils.getStyleRes(context, "bdp_loading_dialog_style"));

		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		View view = inflater.inflate(ResourceUtils.getLayoutId(getContext(), "bdp_dialog_loading"), null);
		messageView = (TextView) view.findViewById(ResourceUtils.getIdRes(getContext(), "txtDes"));
		if (!TextUtils.isEmpty(message)) {
			messageView.setText(message);
			// Cleared once applied, so a later inflation does not reuse a stale message.
			message = null;
		}

		return view;
	}

	@Override
	public void show() {
		super.show();
		getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * The empty override keeps the back key from closing the dialog.
	 */
	@Override
	public void onBackPressed() {
	}

	private void setMessage(String msg) {
		message = msg;
		if (null != messageView) {
			messageView.setText(msg);
		}
	}

	private void setMessageRes(int resId) {
		setMessage(getContext().getString(resId));
	}
	
	public final void showLoading(String message) {
		synchronized (lock) {
			showCount++;
			
			// Always true after the increment, because hideLoading never lets the count go below
			// zero.
			if (showCount > 0) {
				if (!TextUtils.isEmpty(message)) {
					setMessage(message);
				}  else {
					// A null or empty message falls back to the default loading string.
					setMessageRes(ResourceUtils.getStringRes(getContext(), "bdp_dialog_loading"));
				}
				
				if (!isShowing()) {
					show();
				}
			}
		}
	}
	
	public final void showLoading(int messageRes) {
		String message = null;
		// A resource id of 0 means no resource, which leads to the default message.
		if (0 != messageRes) {
			message = getContext().getString(messageRes);
		}

		showLoading(message);
	}
	
	/**
	 * showLoading and hideLoading under the names other callers use.
	 */
	public final void show(String message) {
		showLoading(message);
	}

	public final void show(int messageRes) {
		showLoading(messageRes);
	}

	public final void dismissLoading() {
		hideLoading();
	}

	public final void hideLoading() {
		synchronized (lock) {
			showCount--;
			
			// Clamping keeps unmatched hides from making the count negative. For example, two
			// hides then one show give a count of 1, and the dialog appears.
			if (showCount < 0) {
				showCount = 0;
			}
			
			if (showCount == 0 && isShowing()) {
				dismiss();
			}
		}
	}
}
