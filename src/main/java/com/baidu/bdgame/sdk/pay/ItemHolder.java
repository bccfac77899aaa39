/*
 * Per-row view holder that remembers its row's adapter position. Once setClickListener is called,
 * it reports clicks on its view as onItemClick with that position.
 */
package com.baidu.bdgame.sdk.pay;

import android.view.View;

public abstract class ItemHolder implements View.OnClickListener {
	/**
	 * Stays -1 until the adapter calls setPosition while binding the row.
	 */
	private int position = -1;
	private OnItemClickListener clickListener;
	
	public abstract void bindView(View view);
	
	public void setClickListener(View view, OnItemClickListener clickListener) {
		view.setOnClickListener(this);;
		this.clickListener = clickListener;
	}
	
	public void setPosition(int position) {
		this.position = position;
	}
	
	public int getPosition() {
		return position;
	}

	@Override
	public void onClick(View view) {
		if(null != clickListener) {
			clickListener.onItemClick(position);
		}
	}
	
	public interface OnItemClickListener {
		void onItemClick(int position);
	}
}
