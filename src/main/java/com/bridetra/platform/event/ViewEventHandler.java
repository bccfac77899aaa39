/*
 * Implements a step handler whose handle call dispatches 1 to the guarded callback, and a
 * showFloatView hook that starts the float view through the platform's core manager only when the
 * code equals 10001.
 */
package com.bridetra.platform.event;

import android.content.Context;

import com.bridetra.platform.DKPlatformInternal;
import com.bridetra.platform.GuardedCallback;
import com.bridetra.platform.IDKSDKCallBack;
import com.bridetra.platform.handler.StepHandler;
import com.bridetra.platform.route.EventType;
import com.bridetra.platform.route.ViewType;

public class ViewEventHandler implements StepHandler {

	public void onViewEvent(ViewType vt, EventType et, Object data, int errCode) {
		switch (et) {
		case ET_BackToLastView:
			break;
		case ET_LoadFailedByNeedLogin:
			break;
		case ET_LoadFailedByNetwork:
			break;
		case ET_LoadFailedByOther:
			break;
		case ET_LoadFailedByTimeOut:
			break;
		}
	}

	public void showFloatView(int code, IDKSDKCallBack callback) {
		// Any code other than 10001 starts nothing, and the view starts with null as its data.
		if (code == 10001) {
			DKPlatformInternal.getInstance().getCoreManager().startView(ViewType.VT_FloatView,
					null);
		}
	}

	@Override
	public void handle(Context ctx, GuardedCallback guardedCallback) {
		guardedCallback.dispatch(1);
	}
}
