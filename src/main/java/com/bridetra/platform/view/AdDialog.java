package com.bridetra.platform.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * A dialog without a title that keeps the view it shows, so its owner can reach it through
 * getContentView.
 */
public class AdDialog extends Dialog {

	private View contentView;

	public AdDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public AdDialog(Context context, int theme) {
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		contentView = view;
	}

	public View getContentView() {
		return contentView;
	}
}
