/*
 * Holds the process-wide state shared by every request: app key, platform id, device channel,
 * current session and access token, account manager and RSA key provider. init must run first,
 * because the key provider and account manager are assigned only there. Session changes are tied
 * to the TickAlarmScheduler keep-alive tick: starting a session or logging in a user starts it,
 * and clearing the session stops it and logs the account out. The many same-purpose methods at the
 * end forward to the core members.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.interfaces.RSAPublicKey;

public final class RequestContext {

  /**
   * The JVM creates INSTANCE when getInstance first touches this holder class, and class
   * initialization makes that happen only once.
   */
  static class InstanceHolder {
    static RequestContext INSTANCE = new RequestContext();

    private InstanceHolder() {}
  }

  public static RequestContext getInstance() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Both factory names return the same singleton, not a new object.
   */
  public static RequestContext create() {
    return getInstance();
  }

  public static RequestContext getDefault() {
    return getInstance();
  }

  private String userId = "";
  private String appKey;
  private int platformId;
  private ChannelReader deviceInfo;

  private RequestContext() {
    this.deviceInfo = new ChannelReader();
  }

  // 协议版本号
  static final short PROTOCOL_VERSION = 3;

  /**
   * 用于获取RSA公钥
   */
  private PublicKeyProvider rsaKeyProvider;

  private PassportConfig accessToken;

  private SdkSession accountManager;

  private RequestListener session;

  /**
   * sdkAccount must be non-null because it is initialized here. init finishes with no session, so
   * requests built next carry a zero session key until a handshake sets one.
   */
  public void init(Context context, int platformId, String appKey, SdkSession sdkAccount) {
    this.platformId = platformId;
    this.appKey = appKey;
    if (TextUtils.isEmpty(appKey)) {
      throw new IllegalArgumentException("BaiduPlatformSDK: invalid AppKey");
    }
    this.rsaKeyProvider = new PublicKeyProvider();
    this.accountManager = sdkAccount;
    this.accountManager.init(context);

    deviceInfo.loadChannel(context);
    // Passes the value read under the key BDServerUrl for this context to SdkConstants.
    SdkConstants.applyServerUrl(MetaDataUtils.getMetaString(context, "BDServerUrl"));

    setSession(null);
  }

  /**
   * The access token, session, user id and basic config version are guarded by the instance lock;
   * the other fields are assigned only in the constructor or in init.
   */
  public synchronized void setAccessToken(PassportConfig accessToken) {
    this.accessToken = accessToken;
  }

  public synchronized PassportConfig getAccessToken() {
    return this.accessToken;
  }

  public String getDeviceId(Context context) {
    return deviceInfo.getChannel(context);
  }

  /**
   * Builds a new resolver on each call; BaseRequest uses the returned pair as its result code and
   * description.
   */
  Pair<Integer, String> resolveErrorCode(Context context, int errorCode) {
    return new ErrorCodeResolver().getErrorResult(context, errorCode);
  }

  void checkUpdate(Context context, String rsaKey) {
    new ErrorCodeResolver().checkUpdate(context, rsaKey);
  }

  void checkPayConfigVersion(Context context, String keyVersion) {
    new PayConfigLoader().checkVersionAsync(context, keyVersion);
  }

  void loadInBackground(Context context) {
    new BackgroundLoader().load(context);
  }

  synchronized void setUserId(Context context, String userId) {
    this.userId = userId;
  }

  public synchronized String getUserId() {
    return userId;
  }

  public int getChannelId(Context context) {
    return accountManager.getChannelId();
  }

  public String getAppKey() {
    return appKey;
  }

  public int getPlatformId() {
    return this.platformId;
  }

  public synchronized RequestListener getSession() {
    return session;
  }

  public synchronized void setSession(RequestListener session) {
    this.session = session;
  }

  public synchronized boolean hasNoSession() {
    return (session == null);
  }

  public void saveRecord(Context context, AccountToken token) {
    // Passes the current Clock time along with the token.
    accountManager.saveRecord(context, token, Clock.now());;
  }

  public void deleteRecord(Context context, AccountToken token) {
    accountManager.deleteRecord(context, token, Clock.now());;
  }

  public SavedAccount findRecord(Context context, AccountToken token) {
    return this.accountManager.findRecord(context, token);
  }

  public void removeRecord(Context context, AccountToken token) {
    {
      accountManager.removeRecord(context, token);
    }
  }

  public void checkAccount(Context context) {
    UserAccount user = accountManager.getAccount();
    if (user == null) {
      return;
    }
  }

  void resetSession(Context context) {
    clearSession(context);
  }

  /**
   * Stops the keep-alive tick, drops the session, then logs the account out, in that order.
   */
  private void clearSession(Context context) {
    TickAlarmScheduler.stopTick(context);
    setSession(null);
    clearAccount(context);
  }

  /**
   * Starts the tick before the session is published.
   */
  public void startSession(Context context, RequestListener s) {
    Logger.verbose(RequestContext.class.getSimpleName(), "start keep alive:"
        + SystemClock.elapsedRealtime());
    TickAlarmScheduler.startTick(context);
    setSession(s);
  }

  /**
   * Reached for header status 2; clears the session and logs the account out.
   */
  void onSessionInvalid(Context context, int errorCode) {
    if (accountManager.isLoggedIn()) {
    }
    // clear
    clearSession(context);
  }

  /**
   * Reached for header status 18; logs the account out but keeps the session.
   */
  void onAccessTokenInvalid(Context context, int errorCode) {
    if (accountManager.isLoggedIn()) {
    }
    // clear account
    clearAccount(context);
  }

  private void clearAccount(Context context) {
    accountManager.logout(context);
  }

  /**
   * A null user skips the keep-alive start but is still passed on to the account manager.
   */
  public void login(Context context, UserAccount user) {
    /* keep alive */
    if (user != null) {
      Logger.verbose(RequestContext.class.getSimpleName(), "start keep alive:"
          + SystemClock.elapsedRealtime());
      TickAlarmScheduler.startTick(context);
    }
    accountManager.login(context, user);
  }

  public void saveAccount(Context context, UserAccount user) {
    accountManager.saveAccount(context, user);
  }

  public RSAPublicKey getPublicKey(Context context) {
    return rsaKeyProvider.getPublicKey(context);
  }

  void updatePublicKey(Context context, String keyVersion) {
    rsaKeyProvider.resetPublicKey(context, keyVersion);
  }

  void notifyAccountListener(Context context, String params) {
    accountManager.notifyListener(context, params);
  }

  /* the same members under the names their callers use */

  public void setPassportConfig(PassportConfig config) {
    setAccessToken(config);
  }

  public PassportConfig getPassportConfig() {
    return getAccessToken();
  }

  /**
   * True while there is no session yet, that is while the handshake still has to run.
   */
  public boolean isLoggedIn() {
    return hasNoSession();
  }

  public void setListener(RequestListener session) {
    setSession(session);
  }

  /**
   * Unlike setSession(RequestListener), this overload also starts the keep-alive tick.
   */
  public void setSession(Context context, RequestListener session) {
    startSession(context, session);
  }

  /**
   * The session id from the handshake, or null when there is no session.
   */
  public String getSessionId() {
    RequestListener s = getSession();
    if (s == null) {
      return null;
    }
    // Decodes the raw session-key bytes as UTF-8 text.
    return new String(s.getSessionKey(), StandardCharsets.UTF_8);
  }

  public String getSessionToken() {
    return getSessionId();
  }

  public int getAppId() {
    return getPlatformId();
  }

  public String getClientId(Context context) {
    return getDeviceId(context);
  }

  public int getAccountTypePrefer(Context context) {
    return getChannelId(context);
  }

  public int getAccountPreferType(Context context) {
    return getChannelId(context);
  }

  void setPublicKey(Context context, String keyValue) {
    updatePublicKey(context, keyValue);
  }

  void setErrorDescVersion(Context context, String version) {
    checkUpdate(context, version);
  }

  void setPayConfigVersion(Context context, String version) {
    checkPayConfigVersion(context, version);
  }

  private String basicConfigVersion;

  synchronized void setBasicConfigVersion(Context context, String version) {
    this.basicConfigVersion = version;
  }

  public synchronized String getBasicConfigVersion() {
    return basicConfigVersion;
  }

  void saveConfig(Context context) {
    loadInBackground(context);
  }

  /**
   * Drops the session and logs the account out, the same as resetSession.
   */
  void updateConfigure(Context context) {
    resetSession(context);
  }

  public void updateAccount(Context context, UserAccount user) {
    login(context, user);
  }

  public void applyAccount(Context context, UserAccount user) {
    login(context, user);
  }

  /**
   * Stores the user through saveAccount.
   */
  public void releaseAccount(Context context, UserAccount user) {
    saveAccount(context, user);
  }

  public UserAccount getCurrentUser() {
    return accountManager.getAccount();
  }

  public void onAccountInvalid(Context context, AccountToken token) {
    deleteRecord(context, token);
  }

  public void onAccountUnregistered(Context context, AccountToken token) {
    removeRecord(context, token);
  }

  public SavedAccount findAccount(Context context, AccountToken token) {
    return findRecord(context, token);
  }

  public SavedAccount findSavedAccount(Context context, AccountToken token) {
    return findRecord(context, token);
  }
}
