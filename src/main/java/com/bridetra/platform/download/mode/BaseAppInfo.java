package com.bridetra.platform.download.mode;

/**
 * A game as the download manager knows it: its id, name and package.
 */
public class BaseAppInfo {

	private String gameId;
	private String name;
	private String packageName;

	public BaseAppInfo(String gameId, String name, String packageName) {
		this.gameId = gameId;
		this.name = name;
		this.packageName = packageName;
	}

	public String getGameId() {
		return gameId;
	}

	public String getName() {
		return name;
	}

	public String getPackageName() {
		return packageName;
	}
}
