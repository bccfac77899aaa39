package com.baidu.bdgame.sdk.pay;

/**
 * Tells registered listeners when the screen turns; the pay center presenter is the one.
 */
public interface OrientationStrategy {

	interface OrientationListener extends PayCenterPresenter.OrientationListener {
	}

	void addOrientationListener(PayCenterPresenter.OrientationListener listener);
}
