/*
 * Wraps a ResultCallback4 so its result can be dropped. After cancel or discard, onResult stops
 * forwarding. While the query is active, any exception from the delegate is caught and printed
 * instead of reaching the caller.
 */
package com.baidu.bdgame.sdk.pay;

public class PayQuery<T> implements ResultCallback4<T> {
	private ResultCallback4<T> delegate;
	private boolean cancelled = false;
	
	public static <T> PayQuery<T> of(ResultCallback4<T> delegate) {
		return new PayQuery<T>(delegate);
	}
	
	private PayQuery(ResultCallback4<T> delegate) {
		this.delegate = delegate;
	}
	
	/**
	 * Returns itself, so a cancelled query can still be passed where a callback is expected.
	 */
	public ResultCallback4<T> cancel() {
		cancelled = true;
		
		return this;
	}

	/**
	 * Same as cancel, under the name the view controllers use when they are destroyed.
	 */
	public void discard() {
		cancel();
	}

	@Override
	public void onResult(int resultCode, String resultDesc, T result) {
		if (!cancelled) {
			if (null != delegate) {
				try {
					delegate.onResult(resultCode, resultDesc, result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
