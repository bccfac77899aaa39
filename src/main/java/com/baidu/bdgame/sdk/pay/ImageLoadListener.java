/*
 * Callback for finished image loads; onAppInfoChanged just forwards to onImageLoaded.
 */
package com.baidu.bdgame.sdk.pay;

public interface ImageLoadListener {
	public default void onAppInfoChanged(ImageResult ir) {
		onImageLoaded(ir);
	}

	public void onImageLoaded(ImageResult result);
}
