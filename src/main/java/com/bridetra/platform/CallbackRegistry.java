package com.bridetra.platform;

import android.util.SparseArray;

/**
 * Keeps the callbacks handed to the SDK screens under a number, so an intent can carry the number
 * instead of the callback.
 */
public class CallbackRegistry {

	private static final SparseArray<IDKSDKCallBack> callbacks = new SparseArray<IDKSDKCallBack>();

	private static int nextId = 1;

	public static synchronized int register(IDKSDKCallBack callback) {
		int id = nextId++;
		callbacks.put(id, callback);
		return id;
	}
}
