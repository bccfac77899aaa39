package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * Paged record list whose subclass names the list hooks extractItems, isPageValid,
 * createViewHolder, bindDetail, resetViewHolder and onVisibilityChanged; each hands on to
 * BaseItemAdapter's hook of the same job. Pages are numbered from 1.
 */
public abstract class PagedListAdapter extends BaseItemAdapter<Object, Object> {

	public PagedListAdapter(Context context) {
		super(context);
	}

	/**
	 * Empties the list and requests page 1.
	 */
	public void loadFirstPage() {
		refresh();
	}

	/**
	 * Appends a page that arrived; an empty page ends paging.
	 */
	protected void onPageLoaded(Object page) {
		appendData(page);
	}

	protected void onLoadFailed() {
		notifyLoadError();
	}

	protected abstract List extractItems(Object page);

	protected abstract boolean isPageValid(Object page);

	protected abstract ViewHolderBase createViewHolder(View view);

	protected abstract void bindDetail(int position, Object item, ViewHolderBase holder);

	protected abstract void resetViewHolder(ViewHolderBase holder);

	/**
	 * Told true when the list has become empty, false when it has rows (or a page is on its way).
	 */
	protected abstract void onVisibilityChanged(boolean empty);

	@Override
	protected List<Object> fetchItems(Object page) {
		return extractItems(page);
	}

	@Override
	protected boolean hasMore(Object page) {
		return isPageValid(page);
	}

	@Override
	protected ItemHolder createHolder(View view) {
		return createViewHolder(view);
	}

	@Override
	protected void bindHolder(int position, Object item, ItemHolder holder) {
		bindDetail(position, item, (ViewHolderBase) holder);
	}

	@Override
	protected void resetHolder(ItemHolder holder) {
		resetViewHolder((ViewHolderBase) holder);
	}

	@Override
	protected void setEmptyState(boolean empty) {
		onVisibilityChanged(empty);
	}
}
