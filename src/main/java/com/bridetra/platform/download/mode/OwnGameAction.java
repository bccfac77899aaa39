package com.bridetra.platform.download.mode;

/**
 * The start action a game of the SDK declares in its manifest meta-data, and whether it has
 * accounts.
 */
public class OwnGameAction {

	public String action;
	public boolean hasAccount;
}
