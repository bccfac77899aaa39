package com.bridetra.platform;

/**
 * Callback through which the SDK reports to the game side; the result is a JSON string such as
 * {"init_state":1} or {"state_code":1021}.
 */
public abstract class IDKSDKCallBack {

	public abstract void onResponse(String json);
}
