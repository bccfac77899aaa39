package com.bridetra.platform.ui.util;

import com.bridetra.platform.DKPlatformInternal;

/**
 * Base of the SDK's dialog helper (DKDialogUtil, whose single instance getInstance gives). It
 * keeps the refresh mark set when the float window or the visitor state changes, and tells the
 * dialogs which orientation the game runs in.
 */
public abstract class DialogBase {

	private boolean refresh;

	public static DialogBase getInstance() {
		return DKDialogUtil.getInstance();
	}

	public void setRefresh(boolean refresh) {
		this.refresh = refresh;
	}

	public boolean isLandscape() {
		return DKPlatformInternal.getInstance().isLandscape();
	}
}
