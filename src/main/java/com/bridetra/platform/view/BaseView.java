package com.bridetra.platform.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bridetra.platform.route.ViewType;
import com.bridetra.platform.util.ResourceUtil;

/**
 * A screen shown inside DKContainerActivity. The subclass builds rootView in initView; the
 * container calls bindData with the screen's data, shows getContentView and hands on its
 * lifecycle through the onView* calls.
 */
public abstract class BaseView {

	protected Context context;

	protected ViewGroup rootView;

	protected ViewType viewType;

	protected int requestCode;

	public BaseView(Context context) {
		this.context = context;
	}

	/**
	 * Builds rootView for the given data.
	 */
	public abstract void initView(Object data);

	protected abstract void initData();

	public void bindData(Object data) {
		initView(data);
		initData();
	}

	public View getContentView() {
		return rootView;
	}

	public View findView(int id) {
		return rootView.findViewById(id);
	}

	public String getResString(String name) {
		return context.getString(ResourceUtil.getStringId(context, name));
	}

	public ViewType getViewType() {
		return viewType;
	}

	public int getRequestCode() {
		return requestCode;
	}

	/**
	 * Loads the screen's content again; a screen with content to fetch overrides it.
	 */
	public void reload() {
	}

	public void onDestroy() {
	}

	public void onViewDestroy() {
		onDestroy();
	}

	public void onViewPause() {
	}

	public void onViewRestart() {
	}

	public void onViewResume() {
	}

	public void onViewStart() {
	}

	public void onViewStop() {
	}
}
