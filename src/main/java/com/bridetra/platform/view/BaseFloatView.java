package com.bridetra.platform.view;

import android.content.Context;

/**
 * BaseView under the name the float-window screens extend.
 */
public abstract class BaseFloatView extends BaseView {

	public BaseFloatView(Context context) {
		super(context);
	}
}
