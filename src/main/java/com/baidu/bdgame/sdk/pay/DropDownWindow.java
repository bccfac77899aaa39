/*
 * Focusable popup holding an AmazingListView, shown below an anchor view. On each show it is sized
 * to the anchor's width and three times the anchor's height. Instances come only from create.
 * Callers give it an adapter and, optionally, an item-selected listener, which is passed straight
 * to the list.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import com.baidu.platformsdk.widget.AmazingListView;

public class DropDownWindow extends PopupWindow {
	private static final int MAX_HEIGHT_SCALE = 3;

	private Context context;
	private AmazingListView listView;

	private AdapterView.OnItemSelectedListener itemSelectedListener;
	
	private DropDownWindow(Context c) {
		super(c);
		context = c;

		init();
	}

	public static DropDownWindow create(Context c) {
		return new DropDownWindow(c);
	}

	private void init() {
		setFocusable(true);
		setOutsideTouchable(true);
		
		createListView();
	}

	private void createListView() {
		listView = new AmazingListView(context);
		
		if (null != itemSelectedListener) {
			listView.setOnItemSelectedListener(itemSelectedListener);
		}
		setContentView(listView);
	}

	public void setAdapter(ListAdapter adapter) {
		listView.setAdapter(adapter);
	}

	/**
	 * The height ignores the row count. For example, a 400 px wide, 48 px high anchor gives a 400
	 * by 144 popup.
	 */
	private void adjustSize(View anchor) {
		setWidth(anchor.getWidth());
		setHeight(MAX_HEIGHT_SCALE * anchor.getHeight());
	}

	@Override
	public void showAsDropDown(View anchor) {
		adjustSize(anchor);

		super.showAsDropDown(anchor);
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		adjustSize(anchor);

		super.showAsDropDown(anchor, xoff, yoff);
	}
	
	/**
	 * The listener is stored in the field as well as set on the list.
	 */
	public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
		this.itemSelectedListener = listener;
		listView.setOnItemSelectedListener(listener);
	}
}
