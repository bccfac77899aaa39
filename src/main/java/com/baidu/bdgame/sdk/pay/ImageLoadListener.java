package com.baidu.bdgame.sdk.pay;

/**
 * Receives the ImageResult whose app info or icon changed.
 */
public interface ImageLoadListener {
	public void onAppInfoChanged(ImageResult ir);
}
