package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.view.View;

/**
 * Paged record list whose subclass names the list hooks isPageValid, createViewHolder,
 * bindDetail, resetViewHolder and onVisibilityChanged; each hands on to AmazingAdapter's hook of
 * the same job.
 */
public abstract class PagedListAdapter extends AmazingAdapter {

	public PagedListAdapter(Context context) {
		super(context);
	}

	protected abstract boolean isPageValid(Object page);

	protected abstract ViewHolderBase createViewHolder(View view);

	protected abstract void bindDetail(int position, Object item, ViewHolderBase holder);

	protected abstract void resetViewHolder(ViewHolderBase holder);

	/**
	 * Told true when the list has become empty, false when it has rows (or a page is on its way).
	 */
	protected abstract void onVisibilityChanged(boolean empty);

	@Override
	protected boolean hasItems(Object page) {
		return isPageValid(page);
	}

	@Override
	protected ItemHolder createHolder(View view) {
		return createViewHolder(view);
	}

	@Override
	protected void bindItem(int position, Object item, ItemHolder holder) {
		bindDetail(position, item, (ViewHolderBase) holder);
	}

	@Override
	protected void releaseHolder(ItemHolder holder) {
		resetViewHolder((ViewHolderBase) holder);
	}

	@Override
	protected void onEmptyStateChanged(boolean empty) {
		onVisibilityChanged(empty);
	}
}
