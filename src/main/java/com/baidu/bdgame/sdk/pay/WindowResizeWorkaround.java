/*
 * Resizes the activity's content view to the window's visible height while part of the window,
 * such as the area under a soft keyboard, is not visible. A global-layout listener compares the
 * visible frame with the root height and edits the cached layout params; visibleHeightCache is 0
 * while the full height is in use.
 */
package com.baidu.bdgame.sdk.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 解决使用键盘时，布局显现错乱或者影响输入的问题
 */
@SuppressLint("NewApi")
public class WindowResizeWorkaround {
	private View contentView;
	private int visibleHeightCache;
	private FrameLayout.LayoutParams contentLayoutParams;

	public static void assistActivity(Activity activity) {
		// API 9 和 10 不作处理
		int sdkVersion = Build.VERSION.SDK_INT;
		if (sdkVersion == 9 || sdkVersion == 10) {
			return;
		}
		new WindowResizeWorkaround(activity);
	}

	private WindowResizeWorkaround(Activity activity) {
		// Assumes the content frame's first child exists and has FrameLayout params; otherwise the
		// call or the cast throws.
		FrameLayout content = (FrameLayout) activity
				.findViewById(android.R.id.content);
		contentView = content.getChildAt(0);
		contentView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						adjustContentHeight();
					}
				});
		contentLayoutParams = (FrameLayout.LayoutParams) contentView
				.getLayoutParams();
	}

	private void adjustContentHeight() {
		final int visibleHeight = computeVisibleHeight();
		int rootViewHeight = contentView.getRootView().getHeight();
		int heightDiffer = rootViewHeight - visibleHeight;
		// Example: root 1920 and a keyboard leaving 1100 visible; after 300 ms the height and the
		// cache become 1100. Once the keyboard is hidden, the difference is 0, so the height
		// returns to 1920 and the cache is reset.
		if (heightDiffer == 0) {
			if (visibleHeightCache > 0) {
				contentLayoutParams.height = rootViewHeight;
				visibleHeightCache = 0;
				contentView.requestLayout();
			}
		} else if (visibleHeightCache != visibleHeight) {
			// 延迟 300ms 后再按可见高度调整布局
			contentView.postDelayed(new Runnable() {

				@Override
				public void run() {
					contentLayoutParams.height = visibleHeight;
					visibleHeightCache = visibleHeight;
					contentView.requestLayout();
				}
			}, 300);
		}
	}

	private int computeVisibleHeight() {
		Rect r = new Rect();
		contentView.getWindowVisibleDisplayFrame(r);
		return r.bottom - r.top;
	}
}
