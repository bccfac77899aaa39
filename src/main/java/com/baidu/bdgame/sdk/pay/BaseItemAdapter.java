/*
 * List adapter that keeps paged results in an in-memory list and maps PagedSectionAdapter's paging
 * onto item callbacks. A subclass fetches a page with fetchItems and hands it to appendData.
 * appendData appends the page, advances the page counter, then either arms the next load or ends
 * loading and sets the empty state. getItemView reuses row views through ItemHolder tags. Holder
 * clicks come back through onItemClick to the ItemSelectedListener.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseItemAdapter<K, V> extends PagedSectionAdapter implements ItemHolder.OnItemClickListener {
	protected List<V> items = new ArrayList<V>();
	
	public BaseItemAdapter(Context c) {
		super(c);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public V getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	protected void clearData() {
		// Emptiness is checked before clearing, so the empty state and change notice fire only
		// when there were rows to remove.
		boolean isEmpty = isEmpty();
		items.clear();
		if (!isEmpty) {
			setEmptyState(true);
			notifyDataSetChanged();
		}
	}
	
	public void removeItem(V v) {
		// Only the first equal element is removed. An absent item sends no change notice, but an
		// empty list still gets the empty state.
		boolean removed = items.remove(v);
		if (getCount() == 0) {
			setEmptyState(true);
		}
		if(removed)
			notifyDataSetChanged();
	}
	
	public void addItem(V v) {
		boolean isEmpty = isEmpty();
		items.add(v);
		if (isEmpty) {
			setEmptyState(false);
		}
		notifyDataSetChanged();
	}

	/**
	 * A null page adds nothing but still counts as a page. When hasMore is true, startLoading sets
	 * the flag that makes getView request the next page once the last row is drawn. Otherwise
	 * loading ends, and an empty list shows the empty state.
	 */
	protected void appendData(K param) {
		List<V> data = fetchItems(param);
		if (null != data) {
			items.addAll(data);
		}

		incrementPage();
		if (hasMore(param)) {
			startLoading();
		} else {
			onLoadComplete();
			if (getCount() == 0) {
				setEmptyState(true);
			}
		}
		notifyDataSetChanged();
	}
	
	protected void notifyLoadError() {
		onLoadError();
	}

	protected abstract List<V> fetchItems(K param);

	protected abstract boolean hasMore(K param);

	protected abstract ItemHolder createHolder(View item);

	protected abstract void bindHolder(int position, V item, ItemHolder holder);

	protected abstract void resetHolder(ItemHolder holder);

	protected abstract View createItemView();

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder = null;
		if (null == convertView) {
			convertView = createItemView();
			holder = createHolder(convertView);
			convertView.setTag(holder);
		} else {
			// A recycled view carries the holder stored in its tag when it was created, so
			// resetHolder clears the old row before binding.
			holder = (ItemHolder) convertView.getTag();
			resetHolder(holder);
		}
		holder.setPosition(position);

		V item = getItem(position);
		bindHolder(position, item, holder);

		return convertView;
	}

	@Override
	protected void bindSectionState(View itemView, int position, boolean sectionChanged) {
	}

	@Override
	public void bindItemView(View convertView, int position, int ip) {
	}

	/**
	 * The section methods report one section, which starts at 0.
	 */
	@Override
	public int getPositionForSection(int arg0) {
		return 0;
	}

	@Override
	public int getSectionForPosition(int arg0) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
	
	public static interface ItemSelectedListener<V> {
		void onItemSelected(V t);
	}
	
	private ItemSelectedListener<V> itemClickListener;
	
	public void setItemSelectedListener(ItemSelectedListener<V> listener) {
		itemClickListener = listener;
	}

	@Override
	public void onItemClick(int position) {
		// The bound check covers clicks from holders whose stored position is beyond a list that
		// has since shrunk.
		if(null != itemClickListener && position < items.size()) {
			itemClickListener.onItemSelected(items.get(position));
		}
		
	}
}
