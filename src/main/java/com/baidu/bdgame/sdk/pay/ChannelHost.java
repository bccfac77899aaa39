package com.baidu.bdgame.sdk.pay;

/**
 * One of the two sides (platform, DK) whose server can report a dead session to the session
 * monitor in SdkManager.
 */
public interface ChannelHost {

	/**
	 * Starts (true) or stops (false) listening for a dead session on this side.
	 */
	void setActive(boolean active);

	/**
	 * Drops this side's login state after the other side reported a dead session.
	 */
	void reset();

	/**
	 * The name the game's session-invalid message ends with.
	 */
	String getChannelName();
}
