/*
 * Forwards a result code from dispatch to onCallback unless cancelled is set.
 */
package com.bridetra.platform;

public abstract class GuardedCallback {

	private boolean cancelled;

	protected abstract void onCallback(int resultCode);

	public void dispatch(int resultCode) {
		if (!this.cancelled) {
			onCallback(resultCode);
		}
	}
}
