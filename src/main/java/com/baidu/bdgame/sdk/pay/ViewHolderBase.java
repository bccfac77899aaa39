package com.baidu.bdgame.sdk.pay;

import android.view.View;

/**
 * Item holder whose subclass finds its views in bindViews; attach makes the row report clicks to
 * the listener.
 */
public abstract class ViewHolderBase extends ItemHolder {

	public abstract void bindViews(View view);

	@Override
	public void bindView(View view) {
		bindViews(view);
	}

	public void attach(View view, OnItemClickListener listener) {
		setClickListener(view, listener);
	}
}
