/*
 * Process-wide holder of the signed-in account, reached through getInstance. login, logout,
 * relogin and clearSession change the in-memory account while holding the object's lock. They
 * report changes through broadcasts limited to the app's own package. Saved-account records go
 * through an AccountStore whose channel is set by init from the manifest, so init should run
 * before the records are used. init also drops any account in memory without sending a broadcast.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class LoginManager implements SdkSession {

	public static final String SHARE_ACTION = "com.baidu.platformsdk.intent.share";

	public static final String SHARE_KEY = "com.baidu.platformsdk.intent.share.key";

	private UserAccount account;

	/**
	 * Starts at the SDK default and is replaced in init by the manifest value.
	 */
	private int channelId = PlatformSdk.defaultPlatformType;

	private AccountStore accountStore = new AccountStore();

	/**
	 * Held weakly, so this singleton does not keep the listener alive; once the listener is
	 * collected, notifications stop without error.
	 */
	private WeakReference<TokenInvalidListener> listener;

	public void init(Context context) {

		channelId = PlatformSdk.getManifestPlatformType(context);
		accountStore.setChannel(context, channelId);

		// dropAccount clears the account silently, whereas logout also broadcasts.
		dropAccount(context);

	}

	public int getChannelId() {
		return channelId;
	}

	public synchronized void logout(Context context) {

		clearAccount(context);

	}

	private void clearAccount(Context context) {

		// The broadcast goes out only if an account was present, so two logouts in a row send a
		// single notice.
		if (account != null) {

			account = null;
			sendLogoutBroadcast(context);

		}

	}

	public synchronized void login(Context context, UserAccount account) {

		boolean upgrade = false;
		boolean link = false;

		// Exactly one broadcast is chosen. No old account, or a different account ID, gives a
		// plain login. The same ID where a guest comes back as a member with a matching credential
		// gives guest-upgrade. A change from a non-zero credential type to type 0 gives convert.
		// Anything else gives login.
		if (this.account == null) {

			// no account yet
		} else if (!this.account.getAccountId().equals(account.getAccountId())) {

			// another account
		} else if (this.account.isGuest()
				&& this.account.matchesCredential(account)
				&& account.isMember()) {

			// upgrade from guest to full member
			upgrade = true;

		} else if (this.account.getCredential().getAccountIdType() != 0
				&& account.getCredential().getAccountIdType() == 0) {

			// converted to a Baidu account
			link = true;

		}

		// The new account is stored before broadcasting, so receivers that call getAccount see it.
		this.account = account;

		if (upgrade) {

			sendGuestUpgradeBroadcast(context);

		} else if (link) {

			sendConvertBroadcast(context);

		} else {

			sendLoginBroadcast(context);

		}
		if (this.account.getCredential().getAccountIdType() == 0 && this.account.isMember()) {
			
			if (!TextUtils.isEmpty(this.account.getBduss())) {
				
				noOpAutoLogin(context, this.account.getBduss());
				
			}

		}

	}
	public void saveAccount(Context context, UserAccount account) {
		// The boolean returned by saving the session becomes the stored enabled flag, and the
		// credential type is recorded as the last login type.
		saveFlag(context, checkAccount(context, account));

		SdkPreferences.setLastLoginType(context, account.getCredential().getAccountIdType());
	}

	public boolean checkAccount(Context context, UserAccount account) {
		// The session is stored with the current time taken from Clock.
		return accountStore.saveSession(context, account, Clock.now());
	}

	private static void sendLogoutBroadcast(Context context) {

		Intent intent = new Intent();
		intent.setAction("com.baidu.platformsdk.intent.login");
		// Logout and login share one action and differ only by result_code: -1003 for logout, 0
		// for login.
		intent.putExtra("result_code", -1003);
		intent.putExtra("result_desc", context.getString(ResourceUtils.getStringId(context, "bdp_passport_logut")));
		// setPackage limits delivery to receivers inside this app.
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);

	}

	private static void sendLoginBroadcast(Context context) {

		Intent intent = new Intent();
		intent.setAction("com.baidu.platformsdk.intent.login");
		intent.putExtra("result_code", 0);
		intent.putExtra("result_desc", context.getString(ResourceUtils.getStringId(context, "bdp_passport_login")));
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);

	}

	private static void sendGuestUpgradeBroadcast(Context context) {

		Intent intent = new Intent();
		intent.setAction("com.baidu.platformsdk.intent.guest2fullmember");
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);

	}

	private static void sendConvertBroadcast(Context context) {

		Intent intent = new Intent();
		intent.setAction("com.baidu.platformsdk.intent.convert2baiduaccount");
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);

	}

	private static void noOpAutoLogin(Context context, String bduss) {
		
	}

	public synchronized boolean isLoggedIn() {

		return account != null;
	}

	public synchronized UserAccount getAccount() {

		return account;
	}

	public synchronized void clearSession(Context context) {
		// Unlike logout, this stops the tick alarm, detaches the request listener and sends no
		// broadcast.
		TickAlarmScheduler.stopTick(context);
		RequestContext.getInstance().setListener((RequestListener) null);
		if (account != null) {
			account = null;
		}
	}

	public synchronized String getUserId() {

		if (account == null) {
			return null;
		}

		return account.getUid();

	}

	public synchronized String getAuthToken() {

		if (account == null) {

			return null;

		} else {

			return account.getSessionKey();

		}

	}

	/**
	 * Stores the value as the current account's session key, which getAuthToken then returns; it
	 * is ignored when no one is signed in.
	 */
	public synchronized void setUserId(String sessionKey) {

		if (account != null) {

			account.setSessionKey(sessionKey);

		}

	}

	public void saveRecord(Context context, AccountToken credential, long time) {

		accountStore.updateAccountTime(context, credential, time);

	}

	public void deleteRecord(Context context, AccountToken credential, long time) {

		accountStore.touchAccount(context, credential, time);

	}

	public synchronized boolean relogin(Context context) {

		// The enabled flag is cleared even when no account is signed in. With an account, a token
		// check is started for its uid before the account is cleared with a logout broadcast.
		saveFlag(context, false);

		if (account == null) {

			return false;

		}

		verifyToken(context, account.getUid());

		clearAccount(context);

		return true;

	}

	public static void saveFlag(Context context, boolean enabled) {
		SdkPreferences.setEnabled(context, enabled);
	}

	public synchronized boolean dropAccount(Context context) {

		if (account == null) {

			return false;

		}

		account = null;

		return true;

	}

	private static void verifyToken(Context context, String token) {

		// The uid is passed as the access token of the check request, which is then run through a
		// LoginFlow.
		TokenCheckRequest request2 = TokenCheckRequest.create(context, token);
		ResultTask task = new ResultTask<>(context, request2, null);
		LoginFlow loginFlow2 = new LoginFlow(context, task);
		loginFlow2.start();

	}

	public SavedAccount getLastRecord(Context context) {

		return accountStore.getCurrentAccount(context);

	}

	public SavedAccount getCurrentRecord(Context context) {

		return accountStore.getDefaultAccount(context);

	}

	public List<SavedAccount> getRecords(Context context, int accountIdType) {

		return accountStore.getAccounts(context, accountIdType);

	}

	public SavedAccount findRecord(Context context, AccountToken credential) {

		return accountStore.findAccount(context, credential);

	}

	public void removeRecord(Context context, AccountToken credential) {

		accountStore.removeAccountsOfType(context, credential);

	}

	public boolean removeRecordById(Context context, int userId) {

		return accountStore.hasAccounts(context, userId);

	}

	public synchronized void setListener(TokenInvalidListener listener) {

		// Null clears the listener; any other value is kept only through a weak reference.
		if (listener == null) {

			this.listener = null;

		} else {

			this.listener = new WeakReference<TokenInvalidListener>(listener);

		}

	}

	/**
	 * Calls the listener only when an account is signed in and a listener is still reachable; in
	 * every other case it returns without calling anything.
	 */
	public synchronized void notifyListener(Context context, String userId) {

		if (account == null) {

			return;

		}

		if (listener == null) {

			return;

		}

		TokenInvalidListener listener = this.listener.get();

		if (listener == null) {

			return;

		}

		listener.onNotify(context, userId);

	}

	public void updateRecord(Context context, int accountIdType,
			String accountId) {

		accountStore.removeAccountsMatching(context, accountIdType, accountId);

	}

	private LoginManager() {
	}

	/**
	 * Holder class that creates the single instance the first time getInstance is called.
	 */
	static class InstanceHolder {
		static LoginManager INSTANCE = new LoginManager();

		private InstanceHolder() {
		}
	}

	public static LoginManager getInstance() {
		return InstanceHolder.INSTANCE;
	}

}
