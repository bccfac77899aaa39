/*
 * Supplies an icon bitmap for a context, optionally from the cache only. setSampleSize and
 * getBitmap are default aliases that forward to setIconSize and getIcon.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.graphics.Bitmap;

public interface ImageSource {
	public Bitmap getIcon(Context context);
	public Bitmap getIcon(Context context, boolean loadIfMissing);
	public void setIconSize(int sizeDp);

	public default void setSampleSize(int sampleSize) {
		setIconSize(sampleSize);
	}

	public default Bitmap getBitmap(Context context, boolean loadIfMissing) {
		return getIcon(context, loadIfMissing);
	}
}
