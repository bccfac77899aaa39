/*
 * Stores login, payment, version and flag values in the private shared-preferences file
 * "bdp_pref". Each setter opens its own editor and calls commit, which writes synchronously; its
 * boolean result is not used. Each getter reads one key with a fixed default. Some keys are scoped
 * per user by appending the user id to the key name, and the account name passes through ByteCodec
 * on the way in and on the way out.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class LoginTypeChecker {

	/**
	 * Every method opens this file in MODE_PRIVATE; changing the name would leave values saved
	 * earlier unread.
	 */
	private static final String PREFS_FILE = "bdp_pref";
	/**
	 * These strings are the key names stored on disk; renaming one makes values saved under the
	 * old key unreachable, and its getter then falls back to its default.
	 */
	private static final String KEY_LAST_LOGIN_TYPE = "llat";
	private static final String KEY_ENABLED = "al";
	private static final String KEY_ACCOUNT_NAME = "pkm";
	private static final String KEY_CACHED_VERSION = "cev";
	private static final String KEY_LAST_PAY_CHANNEL = "lpcg";
	private static final String KEY_PLUGIN_VERSION = "pcv";
	private static final String KEY_BASE_VERSION = "bcv";
	private static final String KEY_LAST_ALARM_TIME = "larm";
	private static final String KEY_PRIOR_CHANNEL_OPEN="isOpenPriorChannel";
	private static final String KEY_ALI_FAST_PAY_ABANDON_DATE="aliFastPayAbandonDate";
	private static final String KEY_DK_LOGIN_ENTRANCE_OPEN="is_open_dk_login_entrance";
	private static final String KEY_91DK_LOGIN_ENTRANCE_OPEN="is_open_91dk_login_entrance";
	//二次实名认证版本和码
	private static final String KEY_AUTHENTICATE_VERSION="authenticate_version";
	/**
	 * Used only combined with a user id; see setAuthenticateState.
	 */
	private static final String KEY_AUTHENTICATE_STATE="authenticate_state";
	// 获取上次登录的类型
	public static int getLastLoginType(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_FILE,
				Context.MODE_PRIVATE);
		// -1 is returned when no login type has been saved yet.
		return sp.getInt(KEY_LAST_LOGIN_TYPE, -1);
	}

	// 设置上次登录的类型
	public static void setLastLoginType(Context context, int lastType) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				PREFS_FILE, Context.MODE_PRIVATE).edit();
		// Type codes are whatever ints callers pass; no range is checked.
		editor.putInt(KEY_LAST_LOGIN_TYPE, lastType);
		editor.commit();
	}

	// 获取登录用户的用户名
	public static String getAccountName(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_FILE,
				Context.MODE_PRIVATE);
		String account = sp.getString(KEY_ACCOUNT_NAME, null);
		// An absent or empty stored value gives null without calling ByteCodec.decode; otherwise
		// the stored text is decoded.
		return TextUtils.isEmpty(account) ? null : ByteCodec.decode(account);
	}

	// 设置登录用户的用户名
	public static void setAccountName(Context context, String account) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				PREFS_FILE, Context.MODE_PRIVATE).edit();
		// The stored value is the String built from ByteCodec.encode, which getAccountName
		// reverses with ByteCodec.decode, so both must keep using the same codec.
		editor.putString(KEY_ACCOUNT_NAME, new String(ByteCodec.encode(account)));
		editor.commit();
	}

	// 是否开启自动登陆
	public static boolean isEnabled(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_FILE,
				Context.MODE_PRIVATE);
		// Defaults to true, so auto-login counts as on until setEnabled(false) is saved.
		return sp.getBoolean(KEY_ENABLED, true);
	}

	// 设置开启/关闭自动登陆
	public static void setEnabled(Context context, Boolean enable) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				PREFS_FILE, Context.MODE_PRIVATE).edit();
		// putBoolean unboxes enable, so a null Boolean throws NullPointerException here.
		editor.putBoolean(KEY_ENABLED, enable);
		editor.commit();
	}

	// 获取当前最新版本
	public static String getCachedVersion(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_FILE,
				Context.MODE_PRIVATE);
		// Versions are kept as strings, with "0" when none has been saved.
		return sp.getString(KEY_CACHED_VERSION, "0");
	}

	// 设置当前最新版本
	public static void setCachedVersion(Context context, String version) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				PREFS_FILE, Context.MODE_PRIVATE).edit();
		editor.putString(KEY_CACHED_VERSION, version);
		editor.commit();
	}

	// 设置上次支付的渠道
	public static void setLastPayChannel(Context context, String payChannel) {

		SharedPreferences.Editor editor = context.getSharedPreferences(
				PREFS_FILE, Context.MODE_PRIVATE).edit();
		editor.putString(KEY_LAST_PAY_CHANNEL, payChannel);
		// Any string is accepted; putting null removes the key, so getLastPayChannel then returns
		// "".
		editor.commit();
	}

	// 获取上次支付的渠道
	public static String getLastPayChannel(Context context) {

		SharedPreferences sp = context.getSharedPreferences(PREFS_FILE,
				Context.MODE_PRIVATE);
		// An empty string, not null, means no channel has been recorded.
		return sp.getString(KEY_LAST_PAY_CHANNEL, "");
	}

	// 设置插件版本
	public static void setPluginVersion(Context context, String version) {

		SharedPreferences.Editor editor = context.getSharedPreferences(
				PREFS_FILE, Context.MODE_PRIVATE).edit();
		editor.putString(KEY_PLUGIN_VERSION, version);
		editor.commit();
	}

	// 获取基准版本
	public static String getBaseVersion(Context context) {

		SharedPreferences sp = context.getSharedPreferences(PREFS_FILE,
				Context.MODE_PRIVATE);
		// As with the other version getters, "0" stands for no saved value.
		return sp.getString(KEY_BASE_VERSION, "0");
	}

	/**
	 * 记录上一次警告声音/提示音的时间
	 */
	public static void setLastAlarmTime(Context context, long time) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				PREFS_FILE, Context.MODE_PRIVATE).edit();
		// The time is stored as given with no conversion; getLastAlarmTime returns 0 before the
		// first save.
		editor.putLong(KEY_LAST_ALARM_TIME, time);
		editor.commit();
	}

	/**
	 * 获取上一次警告声音/提示音的时间
	 */
	public static long getLastAlarmTime(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_FILE,
				Context.MODE_PRIVATE);
		return sp.getLong(KEY_LAST_ALARM_TIME, 0);
	}

	// 设置基准版本
	public static void setBaseVersion(Context context, String version) {

		SharedPreferences.Editor editor = context.getSharedPreferences(
				PREFS_FILE, Context.MODE_PRIVATE).edit();
		editor.putString(KEY_BASE_VERSION, version);
		editor.commit();
	}

	// 获取插件版本
	public static String getPluginVersion(Context context) {

		SharedPreferences sp = context.getSharedPreferences(PREFS_FILE,
				Context.MODE_PRIVATE);
		return sp.getString(KEY_PLUGIN_VERSION, "0");
	}
	
	/**
	 * 设置优先渠道是否开通
	 */
	public static void setPriorChannelOpen(Context context, boolean isOpen){
		SharedPreferences.Editor editor=context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit();
		editor.putBoolean(KEY_PRIOR_CHANNEL_OPEN, isOpen);
		editor.commit();
	}
	
	/**
	 * 获取优先渠道是否开通，DEFAULT为false
	 */
	public static boolean isPriorChannelOpen(Context context){
		SharedPreferences sp=context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		return sp.getBoolean(KEY_PRIOR_CHANNEL_OPEN, false);
	}

	public static void setAliFastPayAbandonDate(Context context, String userId,
			long abandonDate) {

		SharedPreferences.Editor editor = context.getSharedPreferences(
				PREFS_FILE, Context.MODE_PRIVATE).edit();
		// The key is the fixed prefix followed by userId, so each user has a separate date; a null
		// userId is concatenated as the text "null" and shares that one key.
		editor.putLong(KEY_ALI_FAST_PAY_ABANDON_DATE + userId, abandonDate);
		editor.commit();
	}

	public static long getAliFastPayAbandonDate(Context context, String userId) {

		SharedPreferences sp = context.getSharedPreferences(PREFS_FILE,
				Context.MODE_PRIVATE);
		// 0L means no date has been saved for this user.
		return sp.getLong(KEY_ALI_FAST_PAY_ABANDON_DATE + userId, 0L);
	}
	/**
	 * 设置DK登录入口是否开通
	 */
	public static void setDkLoginEntranceOpen(Context context, boolean isOpen){
		SharedPreferences.Editor editor=context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit();
		editor.putBoolean(KEY_DK_LOGIN_ENTRANCE_OPEN, isOpen);
		editor.commit();
	}
	/**
	 * 获取DK登录入口是否开通，DEFAULT为false
	 */
	public static boolean isDkLoginEntranceOpen(Context context){
		SharedPreferences sp=context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		return sp.getBoolean(KEY_DK_LOGIN_ENTRANCE_OPEN, false);
	}
	/**
	 * 设置91 DK登录入口是否开通
	 */
	public static void set91DkLoginEntranceOpen(Context context, boolean isOpen){
		SharedPreferences.Editor editor=context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit();
		editor.putBoolean(KEY_91DK_LOGIN_ENTRANCE_OPEN, isOpen);
		editor.commit();
	}
	/**
	 * 获取91 DK登录入口是否开通，DEFAULT为false
	 */
	public static boolean is91DkLoginEntranceOpen(Context context){
		SharedPreferences sp=context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		return sp.getBoolean(KEY_91DK_LOGIN_ENTRANCE_OPEN, false);
	}
	/**
	 * 设置二次实名认证版本号
	 */
	public static void setAuthenticateVersion(Context context,int version){
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit();
		// Unlike the per-user state below, this version is a single value for the whole file; 0
		// when unset.
		editor.putInt(KEY_AUTHENTICATE_VERSION, version);
		editor.commit();
	}
	/**
	 * 获取二次实名认证版本号
	 */
	public static int getAuthenticateVersion(Context context){
		SharedPreferences sp = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		return sp.getInt(KEY_AUTHENTICATE_VERSION, 0);
	}
	
	/**
	 * 设置二次实名认证状态码
	 */
	public static void setAuthenticateState(Context context,String userId,String state){
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit();
		// Scoped per user like the abandon date: the key is authenticate_state followed by userId.
		editor.putString(KEY_AUTHENTICATE_STATE + userId, state);
		editor.commit();
	}
	
	/**
	 * 获取二次实名认证状态码
	 */
	public static String getAuthenticateState(Context context,String userId){
		SharedPreferences sp = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		// Returns null, not an empty string, when no state exists for this user.
		return sp.getString(KEY_AUTHENTICATE_STATE + userId, null);
	}
}
