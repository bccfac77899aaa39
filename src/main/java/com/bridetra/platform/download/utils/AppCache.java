package com.bridetra.platform.download.utils;

import android.util.Log;

import com.bridetra.platform.download.listener.OnCacheLoadedListener;

/**
 * The download manager's app cache (AppSimpleCache): onCreate gives the work of reading back the
 * cache saved last time, to be run off the main thread.
 */
public class AppCache {

	private static AppCache instance;

	public static synchronized AppCache getInstance() {
		if (instance == null) {
			instance = new AppCache();
		}
		return instance;
	}

	public Runnable onCreate() {
		return new Runnable() {
			@Override
			public void run() {
				AppSimpleCache.initialize(new OnCacheLoadedListener() {
					@Override
					public void onCacheLoad(boolean success) {
						Log.d("AppCache", "app cache loaded: " + success);
					}
				});
			}
		};
	}
}
