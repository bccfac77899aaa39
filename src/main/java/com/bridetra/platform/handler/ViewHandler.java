package com.bridetra.platform.handler;

import android.content.Context;

import com.bridetra.platform.GuardedCallback;

/**
 * A step run at SDK init; it reports its result code through the callback.
 */
public interface ViewHandler {

	public void handle(Context context, GuardedCallback callback);
}
