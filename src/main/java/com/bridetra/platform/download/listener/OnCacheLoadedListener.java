package com.bridetra.platform.download.listener;

/**
 * Told when the saved app cache has been read back, and whether that worked.
 */
public interface OnCacheLoadedListener {

	public void onCacheLoad(boolean success);
}
