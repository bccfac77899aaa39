package com.baidu.bdgame.sdk.pay;

import android.content.Context;

import java.util.List;

/**
 * Paged record list whose subclass names the list hooks extractItems, hasItems, bindItem,
 * releaseHolder and onEmptyStateChanged; each hands on to BaseItemAdapter's hook of the same job.
 * Pages are numbered from 1.
 */
public abstract class AmazingAdapter extends BaseItemAdapter<Object, Object> {

	public AmazingAdapter(Context context) {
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

	protected abstract boolean hasItems(Object page);

	protected abstract void bindItem(int position, Object item, ItemHolder holder);

	protected abstract void releaseHolder(ItemHolder holder);

	protected abstract void onEmptyStateChanged(boolean empty);

	@Override
	protected List<Object> fetchItems(Object page) {
		return extractItems(page);
	}

	@Override
	protected boolean hasMore(Object page) {
		return hasItems(page);
	}

	@Override
	protected void bindHolder(int position, Object item, ItemHolder holder) {
		bindItem(position, item, holder);
	}

	@Override
	protected void resetHolder(ItemHolder holder) {
		releaseHolder(holder);
	}

	@Override
	protected void setEmptyState(boolean empty) {
		onEmptyStateChanged(empty);
	}
}
