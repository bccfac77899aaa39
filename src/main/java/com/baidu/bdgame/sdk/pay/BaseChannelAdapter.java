/*
 * Abstract base for lists of payment channels: subclasses supply counts, items, enabled flags,
 * icon resource names and label keys by position, while the base keeps the context and turns icon
 * names into drawable ids.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;

public abstract class BaseChannelAdapter {
	private Context context;
	
	public BaseChannelAdapter(Context context) {
		this.context = context;
	}

	public abstract int getGroupCount();
	
	public abstract int getItemCount();
	
	public abstract int getItemOrder(int position);

	public abstract PayChannel getItem(int position);

	public abstract boolean isItemEnabled(int position);

	public abstract String getItemIconName(int position);
	
	public abstract String getItemLabelKey(int position);
	
	/**
	 * Resolves the subclass's icon name to a drawable id through ResourceUtils, using the stored
	 * context.
	 */
	public int getIconId(int position) {
		return ResourceUtils.getDrawableId(context, getItemIconName(position));
	}
	
	public String getItemLabel(int position){
		return getItemLabelKey(position);
	}

	public Context getContext() {
		return context;
	}

	public abstract void selectItem(int position);
}
