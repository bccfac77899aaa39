package com.baidu.bdgame.sdk.pay;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Interface for one app's icon load, with start, pause and cancel controls.
 */
public interface ImageResult {
	public int getAppId();
	
	public int getStatus();
	
	public Drawable getIcon();
	
	public Bitmap getIconBitmap();

	public default Drawable getDrawable() {
		return getIcon();
	}

	public default Bitmap getBitmap() {
		return getIconBitmap();
	}

	/** The resource shown when neither a drawable nor a bitmap was loaded; 0 for none. */
	public int getResourceId();
	
	public void start();
	
	public void pause();
	
	public void cancel();
	
	public void setListener(ImageLoadListener listener);
}
