package com.bridetra.platform.route;

/**
 * Events a screen in the container activity reports: going back, or a failed load and its cause.
 */
public enum EventType {
	ET_BackToLastView,
	ET_LoadFailedByNeedLogin,
	ET_LoadFailedByNetwork,
	ET_LoadFailedByOther,
	ET_LoadFailedByTimeOut
}
