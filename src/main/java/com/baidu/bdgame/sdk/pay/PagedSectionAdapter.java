/*
 * Base adapter for paged, optionally sectioned lists. Paging runs as a cycle: startLoading sets
 * loadingMore, and getView calls loadPage(currentPage + 1) when the last row is drawn. The
 * subclass then fetches in requestPage and reports through onLoadComplete or onLoadError, both of
 * which clear the flag. refresh clears the data, resets currentPage to savedPage and requests the
 * next page. getView also marks each section's first row and sets a background by Top, Middle,
 * Bottom or Single position. A LoadListener hears when loads start, fail and finish.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.baidu.platformsdk.widget.AmazingListView;

public abstract class PagedSectionAdapter extends BaseAdapter implements OnScrollListener, SectionIndexer {
	public static final String TAG = PagedSectionAdapter.class.getSimpleName();

	public static enum ItemPosition {
		Top, Middle, Bottom, Single
	}

	public static abstract interface LoadListener {
		public abstract void onStartLoading();

		public abstract void onLoadError();

		public abstract void onLoadComplete();
	}

	private Context context;

	public PagedSectionAdapter(Context c) {
		context = c;
	}

	protected Context getContext() {
		return context;
	}

	/**
	 * Requests ask for currentPage + 1; subclasses advance it with incrementPage after each page
	 * arrives.
	 */
	public int currentPage = 0;
	/**
	 * Page that refresh returns to; 0 unless setSavedPage changes it.
	 */
	int savedPage = 0;
	boolean loadingMore = false;
	LoadListener listener;
	int scrollState = OnScrollListener.SCROLL_STATE_IDLE;

	public int getScrollState() {
		return scrollState;
	}

	public void setLoadListener(LoadListener listener) {
		this.listener = listener;
	}

	public int getPositionType(int position) {
		// A row is the last in its section when it sits one before the start of the next section.
		// For example, if section 1 starts at 5, position 4 is TYPE_ITEM_LAST. A -1 start means
		// there is no next section, so the row is a plain item. Negative positions and empty lists
		// give TYPE_INVALID.
		if (position >= 0 && getCount() != 0 ) {
			int section = getSectionForPosition(position);
			int total = getPositionForSection(section + 1);
			if (total != -1 && position == total-1) {
				return TYPE_ITEM_LAST;
			} else {
				return TYPE_ITEM;
			}
		} else {
			return TYPE_INVALID;
		}
	}

	public static final int TYPE_INVALID = 0;
	public static final int TYPE_ITEM = 1;
	public static final int TYPE_ITEM_LAST = 2;

	public void setSavedPage(int page) {
		savedPage = page;
	}

	public void restorePage() {
		currentPage = savedPage;
	}

	public void incrementPage() {
		currentPage++;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetInvalidated() {
		super.notifyDataSetInvalidated();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if(view instanceof AmazingListView) {
			((AmazingListView)view).updateHeaderView(firstVisibleItem);
		}
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only a change into idle schedules a redraw, posted to the list so it runs after the
		// current callback. The field is also assigned below, so it tracks every state.
		if (scrollState != this.scrollState && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			this.scrollState = scrollState;
			view.post(new Runnable() {
				@Override
				public void run() {
					notifyDataSetChanged();
				}
			});
		}
		this.scrollState = scrollState;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		View convertView = getItemView(position, v, parent);

		if (position == getCount() - 1) {
			// The flag is cleared before loading so a redraw of the last row cannot request the
			// same page twice; startLoading sets it again when more pages remain.
			if (loadingMore) {
				loadingMore = false;
				loadPage(currentPage + 1);
			}
		}

		boolean isSectionHeader = false;
		// A row heads its section when it is the position where that section begins.
		int section = getSectionForPosition(position);
		int pos = getPositionForSection(section);
		if (pos == position) {
			isSectionHeader = true;
		}

		bindSectionState(convertView, position, isSectionHeader);

		ItemPosition ip = getItemPosition(position);
		setItemBackground(convertView, position, ip);

		return convertView;
	}

	protected ItemPosition getItemPosition(int position) {
		// With 3 rows, row 0 is Top, row 1 Middle and row 2 Bottom; a single row is Single.
		int count = getCount();
		if (count == 1)
			return ItemPosition.Single;
		else if (position == 0)
			return ItemPosition.Top;
		else if (position + 1 == count)
			return ItemPosition.Bottom;
		else
			return ItemPosition.Middle;
	}

	protected int getBackgroundResource(ItemPosition ip) {
		// Every position gets the same white color unless a subclass overrides this.
		return ResourceUtils.getColorRes(context, "bdp_white");
	}

	protected void setItemBackground(View v, int position, ItemPosition ip) {
		if (null == v)
			return;

		int resource = getBackgroundResource(ip);
		v.setBackgroundResource(resource);
	}

	protected abstract void setEmptyState(boolean empty);

	public void onLoadComplete() {
		loadingMore = false;
		if (listener != null)
			listener.onLoadComplete();
	}

	public void onLoadError() {
		loadingMore = false;
		if (listener != null)
			listener.onLoadError();
	}

	public void startLoading() {
		loadingMore = true;

		if (listener != null)
			listener.onStartLoading();
	}

	public void refresh() {
		clearData();
		// Notifies straight after clearing, so the list drops the old rows before the new page
		// arrives.
		notifyDataSetChanged();

		restorePage();
		startLoading();
		loadPage(currentPage + 1);
	}

	protected abstract void clearData();

	public void loadPage(int page) {
		// The empty state is hidden while a page is requested; the subclass sets it again if
		// nothing comes back.
		setEmptyState(false);
		requestPage(page);
	}

	protected abstract void requestPage(int page);

	protected abstract void bindSectionState(View v, int position, boolean thissection);

	public abstract View getItemView(int position, View v, ViewGroup parent);

	public abstract void bindItemView(View v, int position, int ip);

	@Override
	public abstract Object[] getSections();

	@Override
	public abstract int getPositionForSection(int section);

	@Override
	public abstract int getSectionForPosition(int position);

	private void notifyChanged() {
		super.notifyDataSetChanged();
	}

	private void notifyInvalidated() {
		super.notifyDataSetInvalidated();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				notifyChanged();
			} else {
				notifyInvalidated();
			}
		}
	};
}
