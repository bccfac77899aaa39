/*
 * Holds the settings handed to DkPlatform.init: game category, app id and key, version name and
 * screen orientation. The three-argument constructor fills category, id and key; the no-argument
 * one leaves them and the version name null until their setters run.
 */
package com.bridetra.platform;

import com.bridetra.platform.util.DkNoProguard;

/**
 * 设置SDK 的一些参数，如用于控制是否使用竖屏的 orient
 * 
 * 
 */
public class DkPlatformSettings implements DkNoProguard {
	/**
	 * 游戏类型：在线游戏、弱联网游戏
	 */
	public static enum GameCategory implements DkNoProguard {
		/**
		 * Each category carries an int code, 0 for online and 1 for weak-network games, read
		 * through getValue.
		 */
		ONLINE_Game(0), WEAKLINE_Game(1);

		private final int value;

		private GameCategory(int i) {
			value = i;
		}

		public int getValue() {
			return value;
		}
	}

	private GameCategory mGameCategory; // 游戏类型
	private String mAppid;
	private String mAppkey;

	private String mVersionName;// 版本名称

	public String getmVersionName() {
		return mVersionName;
	}

	/**
	 * 版本参数
	 * 
	 * @param name
	 *            版本参数
	 */
	public void setmVersionName(String name) {
		mVersionName = name;
	}

	public static int SCREEN_ORIENTATION_LANDSCAPE = 1; // 横屏
	public static int SCREEN_ORIENTATION_PORTRAIT = 0; // 竖屏
	/**
	 * Portrait by default; setOrient accepts any int, with 1 meaning landscape and 0 portrait.
	 */
	private int mOrient = SCREEN_ORIENTATION_PORTRAIT; // 默认竖屏

	public DkPlatformSettings(GameCategory c, String rd, String appKey) {
		mGameCategory = c;
		mAppid = rd;
		mAppkey = appKey;
	}

	public DkPlatformSettings() {
		super();
	}

	public GameCategory getGameCategory() {
		return mGameCategory;
	}

	public void setGameCategory(GameCategory c) {
		mGameCategory = c;
	}

	public String getAppid() {
		return mAppid;
	}

	public void setAppid(String appid) {
		mAppid = appid;
	}

	public String getAppkey() {
		return mAppkey;
	}

	public void setAppkey(String appkey) {
		mAppkey = appkey;
	}

	public int getOrient() {
		return mOrient;
	}

	public void setOrient(int orient) {
		mOrient = orient;
	}

}
