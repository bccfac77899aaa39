/*
 * Serializable game detail record built on AppDownloadInfo, adding icon, type, size, download
 * link, version, description, picture and video fields. Only some fields have accessors; the rest
 * are read here only by toString, which joins every field into one debug string.
 */
package com.bridetra.platform.ui.game;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GameDetailsInfo extends AppDownloadInfo implements Serializable{
	
	private String gameIcon;
	private String gameType;
	private String gameSize;
	/**
	 * Public, so callers can write it directly; getDownloadUrl is its only accessor.
	 */
	public String downloadUrl;
	private String downloadCount;
	private String gameVersion;
	/**
	 * Being an int, it reads 0 when never set.
	 */
	private int gameVersionCode;
	private String description;
	/**
	 * Starts empty rather than null, so toString prints [] when no pictures were added.
	 */
	private List<String> pictures = new ArrayList<String>();
	private String videoUrl;
	private String videoTime;
	
	public GameDetailsInfo(String downLoadId, String downLoadName, String packageName) {
		super(downLoadId, downLoadName, packageName);
	}

	public String getGameIcon() {
		return gameIcon;
	}

	public void setGameIcon(String gameIcon) {
		this.gameIcon = gameIcon;
	}

	public String getGameSize() {
		return gameSize;
	}

	public void setGameSize(String gameSize) {
		this.gameSize = gameSize;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}
	public String getGameVersion(){
		return gameVersion;
	}
	public int getGameVersionCode(){
		return gameVersionCode;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("GameDetailsInfo [");
		builder.append("mGameIcon=");
		builder.append(gameIcon);
		builder.append(", mGameType=");
		builder.append(gameType);
		builder.append(", mGameSize=");
		builder.append(gameSize);
		builder.append(", mGameDownLoadURL=");
		builder.append(downloadUrl);
		builder.append(", mGameDownLoadCount=");
		builder.append(downloadCount);
		builder.append(", mGameVersion=");
		builder.append(gameVersion);
		builder.append(", mGameVersionCode=");
		builder.append(gameVersionCode);
		builder.append(", mGameDescription=");
		builder.append(description);
		builder.append(", mGamePictures=");
		builder.append(pictures);
		builder.append(", mGameVideoURL=");
		builder.append(videoUrl);
		builder.append(", mGameVideoTime=");
		builder.append(videoTime);
		builder.append("]");
		return builder.toString();
	}
	
}
