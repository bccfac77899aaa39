package com.bridetra.platform.view.floating;

import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;

/**
 * The state a float window shares with its subclass: the icon view and the drawable for its edge,
 * the handler its delayed steps run on, whether its bubble shows, and a pending delayed task.
 */
public abstract class BaseFloatWindow {

	protected Context context;

	protected ImageView iconView;

	protected int iconResId;

	protected Handler handler;

	protected boolean bubbleShowing;

	protected Runnable delayedTask;

	public BaseFloatWindow(Context context) {
		this.context = context;
	}
}
