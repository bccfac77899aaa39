/*
 * Base class for the SDK's dialogs. A subclass supplies its view through createContentView, and
 * onCreate inflates it, installs it and then passes it to onContentViewCreated for extra setup.
 * show sizes the window after the dialog is displayed. setClickListeners sends clicks from chosen
 * child views to the onClick hook, which subclasses override.
 */
package com.baidu.bdgame.sdk.pay;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseDialog extends Dialog implements View.OnClickListener {
	protected Context context;
	protected Handler uiHandler;

	public BaseDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		// Handler tied to the main looper, so work posted from any thread runs on the UI thread.
		uiHandler = new Handler(context.getMainLooper());
	}

	public BaseDialog(Context context) {
		// Without a theme argument, the style named bdp_dialog_style is looked up at run time.
		super(context, ResourceUtils.getStyleRes(context, "bdp_dialog_style"));
		this.context = context;
		uiHandler = new Handler(context.getMainLooper());
	}

	protected abstract View createContentView(LayoutInflater inflater);
	
	protected void onContentViewCreated(View contentView) {
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		View contentView = createContentView(inflater);
		setContentView(contentView);
		
		onContentViewCreated(contentView);
	}

	@Override
	public void show() {
		super.show();
		// Sizing runs after super.show on every show, so a subclass that overrides
		// adjustWindowSize changes the size each time.
		adjustWindowSize();
	}
	
	/**
	 * When orientation is 1, width is the screen height less an 18 dp margin on each side; when it
	 * is 0, width is the screen width less the margins; any other value leaves width 0. For
	 * example, a 54 px margin and a 1920 px height give 1812.
	 */
	public void adjustWindowSize() {
		int orientation = DeviceInfo.getOrientation(context);
		float pixel = 18.0f;
		int margin = DeviceInfo.dpToPx(context, pixel);
		int width = 0;
		
		if (orientation == 1) {
			width = DeviceInfo.getScreenHeight(context) - 2 * margin;
		} else if (orientation == 0) {
			width = DeviceInfo.getScreenWidth(context) - 2 * margin;
		}
		
		getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * @param parent
	 *            所有view的父容器
	 * @param ids
	 *            需要绑定OnClick事件的view的id
	 */
	protected void setClickListeners(View parent, int... ids) {
		for (int i = 0; i < ids.length; i++) {
			// Ids with no matching view under parent are skipped silently.
			View view = parent.findViewById(ids[i]);
			if (null != view) {
				view.setOnClickListener(this);
			}
		}
	}
}
