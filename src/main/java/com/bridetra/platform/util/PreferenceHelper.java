package com.bridetra.platform.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.bdgame.sdk.pay.LoginTypeChecker;

/**
 * The SDK's own settings, kept in the private preferences file "dk_preferences". Missing values
 * read as "", 0 or false. The real-name result is kept with the platform's other real-name data.
 */
public class PreferenceHelper {

	private static final String PREFS_NAME = "dk_preferences";

	private static PreferenceHelper instance;

	private SharedPreferences preferences;

	private PreferenceHelper(Context context) {
		preferences = context.getApplicationContext().getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized PreferenceHelper getInstance(Context context) {
		if (instance == null) {
			instance = new PreferenceHelper(context);
		}
		return instance;
	}

	public void putString(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	public String getString(String key) {
		return preferences.getString(key, "");
	}

	public void putInt(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	public int getInt(String key) {
		return preferences.getInt(key, 0);
	}

	public void putBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	public boolean getBoolean(String key) {
		return preferences.getBoolean(key, false);
	}

	public void remove(String key) {
		preferences.edit().remove(key).commit();
	}

	/**
	 * The real-name version the platform last received from its server.
	 */
	public static String getRealNameAuthVer(Context context) {
		return String.valueOf(LoginTypeChecker.getAuthenticateVersion(context));
	}

	/**
	 * Stores a real-name result under the user's OAuth id, where the platform's own check reads
	 * it.
	 */
	public static void saveRealNameAuth(Context context, String baiduOauthId, String authInfo) {
		LoginTypeChecker.setAuthenticateState(context, baiduOauthId, authInfo);
	}
}
