/*
 * Static entry points through which a game drives login, binding, real-name checks and
 * saved-account records. The login-style methods wrap a request object in a ResultTask bound to
 * the caller's callback and pass it to startTask, which starts a LoginFlow and returns it as a
 * Cancellable. The record and security methods read the current user id from the LoginManager
 * singleton. They return false without sending anything when that id is empty; otherwise they hand
 * a request to the HttpClient singleton with the callback wrapped by CallbackUtil. Reads and
 * writes of saved accounts run inside a CallableTask and report through the wrapped callback.
 * Shared state is the LoginManager singleton plus two mutable static platform-type fields.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public class PlatformSdk {

    /**
     * These three values are the only platform types that getPlatformType and
     * getManifestPlatformType accept; any other number falls through to a default.
     */
    public static final int TYPE_ACCOUNT = 0;
    public static final int TYPE_PAYMENT = 1;
    public static final int TYPE_GAME = 2;

    /**
     * Public and mutable: getManifestPlatformType reads it on every call, so assigning it changes
     * the result of later lookups.
     */
    public static int defaultPlatformType = TYPE_ACCOUNT;
    public static int fallbackPlatformType = TYPE_GAME;

    /**
     * Name of the manifest meta-data entry that getManifestPlatformType reads.
     */
    private static final String META_KEY_PLATFORM_TYPE = "BDPlatformType";

    public static final int CODE_LOGIN_SUCCESS = 32100;

    public static final int CODE_LOGIN_CANCEL = 32101;

    public static final int CODE_PAY_SUCCESS = 42100;

    public static final int CODE_PAY_CANCEL = 42101;

    public static final int CODE_QUERY_SUCCESS = 33100;

    public static final int CODE_BIND_SUCCESS = 34100;

    public static final int CODE_LOGOUT_SUCCESS = 34101;

    public static final int CODE_INIT_SUCCESS = 41100;

    public static final int CODE_INIT_FAILED = 41101;

    public static final int CODE_NETWORK_ERROR = 35100;

    public static final int CODE_PARAM_ERROR = 36005;

    public static final int CODE_TOKEN_ERROR = 36100;

    public static final String PLATFORM_TYPE_ACCOUNT_ID = "1";

    public static final String PLATFORM_TYPE_PAYMENT_ID = "3";

    public static final String PLATFORM_TYPE_GAME_ID = "4";

    public static final String PLATFORM_TYPE_OTHER_ID = "5";

    public static final int CODE_SESSION_EXPIRED = 37103;
    public static final int CODE_SESSION_INVALID = 37100;
    public static final int CODE_SESSION_REFRESH = 37101;
    public static final int CODE_ROLE_ERROR = 53003;

    public static final int MODE_ONE = 1;

    public static final int MODE_TWO = 2;

    /**
     * Every start* and real-name method funnels through here. The LoginFlow is started before it
     * is returned, so the work is already under way when the caller receives the Cancellable
     * handle.
     */
    public static <T> Cancellable startTask(Context context,
            MainThreadTask passport) {

        LoginFlow task = new LoginFlow(context, passport);
        task.start();
        return task;
    }

    // Uses the stored login type, falling back to the manifest value when it is not a known type.
    public static int getPlatformType(Context context) {
        // Example: a stored value of 2 is returned as is, while a stored 7 hits the default branch
        // and the answer comes from the manifest instead.
        int result = SdkPreferences.getLastLoginType(context);
        switch (result) {
        case TYPE_ACCOUNT:
        case TYPE_PAYMENT:
        case TYPE_GAME:
            return result;
        default:
            break;
        }
        return getManifestPlatformType(context);
    }

    public static int getManifestPlatformType(Context context) {
        // The field is read once into a local, so the meta-data default and the invalid-value
        // fallback below are the same value even if the field is reassigned meanwhile.
        int defaultType = defaultPlatformType;
        // A missing entry yields defaultType directly. A present but out-of-range value, such as
        // 9, reaches the default branch, is logged and is replaced by defaultType.
        int platformType = MetaDataUtils.getMetaInt(context,
                META_KEY_PLATFORM_TYPE, defaultType);
        switch (platformType) {
        case TYPE_ACCOUNT:
        case TYPE_PAYMENT:
        case TYPE_GAME:
            return platformType;
        default:
            break;
        }
        Logger.debug("BaiduPlatformSDK", "Manifest: invalid " + META_KEY_PLATFORM_TYPE
                + " value, use default");
        return defaultType;
    }

    public static void requestStringData(Context context, int index,
            ResultCallback4<String> callback) {

        // The application context is passed on rather than the caller's context, and the callback
        // is wrapped by CallbackUtil before ConfigLoader sees it.
        new ConfigLoader().fetchUserPassword(context.getApplicationContext(),
                index, CallbackUtil.wrap(callback));
    }

    /**
     * Skips the stored login type that getPlatformType checks first, so only the manifest entry
     * and defaultPlatformType decide the result.
     */
    public static int resolvePlatformType(Context context) {
        return getManifestPlatformType(context);
    }

    public static Cancellable startAccountTask(final Context context,
            String account, String password,
            final ResultCallback4<Object> callback) {
        // The account and password go straight into the request factory; no emptiness check is
        // made here.
        BdussLoginRequest2 request = BdussLoginRequest2.create(context,
                account, password);
        MainThreadTask passport = new ResultTask<Object>(context, request,
                callback);

        return startTask(context, passport);
    }

    public static Cancellable startJsonTask(final Context context,
            JSONObject json, final ResultCallback4<Object> callback) {

        MainThreadTask passport = new ResultTask<Object>(context,
                JsonLoginRequest.create(context, json), callback);

        return startTask(context, passport);
    }

    public static Cancellable startSessionTask(final Context context,
            String userId, String sign, final ResultCallback4<Object> callback) {
        // The only difference from startRefreshTask is the factory: this one uses
        // createWithPassword, while startRefreshTask uses createWithUapSign with the same two
        // strings.
        AccountLoginRequest loginRequest = AccountLoginRequest
                .createWithPassword(context, userId, sign);
        MainThreadTask passport = new ResultTask<Object>(context,
                loginRequest, callback);
        return startTask(context, passport);
    }

    public static Cancellable startRefreshTask(final Context context,
            String userId, String sign, final ResultCallback4<Object> callback) {
        AccountLoginRequest loginRequest = AccountLoginRequest
                .createWithUapSign(context, userId, sign);
        MainThreadTask passport = new ResultTask<Object>(context,
                loginRequest, callback);
        return startTask(context, passport);
    }

    public static Cancellable startPayTask(final Context context,
            LoginInfo info, String cuid,
            final ResultCallback4<Object> callback) {

        // Built from an existing LoginInfo plus the cuid string instead of raw credentials.
        MainThreadTask passport = new ResultTask<Object>(context,
                BdussLoginRequest.create(context, info, cuid), callback);

        return startTask(context, passport);
    }

    public static Cancellable startBindTask(Context context,
            String passport, String accessToken,
            final ResultCallback4<Object> callback) {
        // Despite the bind naming, the passport and access token become a createUserNameLogin
        // request run as an ordinary login task.
        AbstractAccountLoginRequest loginRequest = AbstractAccountLoginRequest
                .createUserNameLogin(context, passport, accessToken);
        MainThreadTask passportPlatform = new ResultTask<Object>(context,
                loginRequest, callback);
        return startTask(context, passportPlatform);
    }

    /**
     * Despite the name, this builds a login request through createBridetraLogin and runs it as a
     * task.
     */
    public static Cancellable startUnbindTask(Context context,
            String userId, String type,
            final ResultCallback4<Object> callback) {
        AbstractAccountLoginRequest loginRequest = AbstractAccountLoginRequest
                .createBridetraLogin(context, userId, type);
        MainThreadTask passportPlatform = new ResultTask<Object>(context,
                loginRequest, callback);
        return startTask(context, passportPlatform);
    }

    public static Cancellable startOrderTask(final Context context,
            LoginInfo info, String data,
            final ResultCallback4<Object> callback) {
        // The LoginInfo and data string are handed to ThirdAccountLoginRequest, and the result
        // comes back as Object like the other login tasks.
        ThirdAccountLoginRequest loginRequest = ThirdAccountLoginRequest
                .create(context, info, data);
        MainThreadTask passportPlatform = new ResultTask<Object>(context,
                loginRequest, callback);
        return startTask(context, passportPlatform);
    }

    public static Cancellable startCallbackTask(Context context,
            String productId, AccountToken params,
            final ResultCallback4<Object> callback) {
        TokenLoginRequest request = TokenLoginRequest.create(context, productId, params);
        MainThreadTask passport = new ResultTask<Object>(context, request, callback);
        return startTask(context, passport);
    }

    public static Cancellable startQueryTask(Context context, String oauthCode,
            final ResultCallback4<ThirdPartyConfig> callback) {
        // The third factory argument is passed as null. The callback is typed to ThirdPartyConfig,
        // so its result type differs from the Object used by the other login tasks.
        OAuthUrlRequest request = OAuthUrlRequest.create(context, oauthCode,
                null);
        MainThreadTask passport = new ResultTask<ThirdPartyConfig>(context,
                request, callback);
        return startTask(context, passport);
    }

    public static Cancellable startTokenTask(Context context, String ts,
            String callbackUrl, final ResultCallback4<Object> callback) {
        // The last factory argument is null here as well; the ts and callbackUrl strings pass
        // through unchanged.
        OAuthLoginRequest request = OAuthLoginRequest.create(context, ts,
                callbackUrl, null);
        MainThreadTask passport = new ResultTask<Object>(context, request,
                callback);
        return startTask(context, passport);
    }

    public static boolean isSdkInitialized(Context context) {
        // The answer is LoginManager's logged-in flag; nothing about SDK setup is checked.
        return LoginManager.getInstance().isLoggedIn();
    }

    public static boolean isSessionValid(Context context) {
        // Returns whatever LoginManager.relogin reports for this context, so calling it may
        // trigger that relogin work rather than only inspect state.
        return LoginManager.getInstance().relogin(context);
    }

    public static void initAsync(final Context context, final AccountToken params) {
        // No callback is given to the CallableTask, so the caller gets no notice when initSdk
        // finishes or throws.
        new CallableTask<>(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                initSdk(context, params);
                return null;
            }
        }, null).execute();
    }

    public static void initSdk(Context context, AccountToken params) {
        // Initialisation consists solely of LoginManager.removeRecord with the given token.
        LoginManager.getInstance().removeRecord(context, params);
    }

    public static void setConfigValue(Context context, int key, String value) {
        // TextUtils.isEmpty is true for both null and "", so either input returns silently and
        // leaves the stored record unchanged.
        if (TextUtils.isEmpty(value)) {
            return;
        }
        LoginManager.getInstance().updateRecord(context, key, value);
    }

    public static void fetchUserInfo(final Context context,
            final ResultCallback4<SavedAccount> callback) {
        // The lookup runs inside the CallableTask, and its SavedAccount, possibly null, is
        // delivered through the wrapped callback.
        new CallableTask<>(new Callable<SavedAccount>() {

            @Override
            public SavedAccount call() throws Exception {
                return LoginManager.getInstance().getLastRecord(context);
            }
        }, CallbackUtil.wrap(callback)).execute();
    }

    public static void fetchAccountInfo(final Context context,
            final ResultCallback4<SavedAccount> callback) {
        // Same pattern as fetchUserInfo, but it asks LoginManager for the current record rather
        // than the last one.
        new CallableTask<>(new Callable<SavedAccount>() {

            @Override
            public SavedAccount call() throws Exception {
                return LoginManager.getInstance().getCurrentRecord(context);
            }
        }, CallbackUtil.wrap(callback)).execute();
    }

    public static void fetchUserList(final Context context, final int tag,
            final ResultCallback4<List<SavedAccount>> callback) {
        // The tag is passed unchanged to getRecords, which decides which saved accounts are
        // returned in the list.
        new CallableTask<>(
                new Callable<List<SavedAccount>>() {

                    @Override
                    public List<SavedAccount> call() throws Exception {
                        return LoginManager.getInstance().getRecords(context,
                                tag);
                    }
                }, CallbackUtil.wrap(callback)).execute();
    }

    public static PayResult getCurrentSessionInfo(Context context) {
        UserAccount account = LoginManager.getInstance().getAccount();
        // Both a missing account and a guest account give null, so a non-null PayResult always
        // describes a signed-in, non-guest user.
        if (account == null) {
            return null;
        }
        if (account.isGuest()) {
            return null;
        }
        return PayResult.fromResponse(account);
    }

    public static boolean submitAccountRecord(Context context, String gender,
            ResultCallback4<Void> callback) {
        // Shared rule for the submit and query methods that follow: with no current user id they
        // return false at once and the callback is never invoked. A true result only means the
        // request was handed to HttpClient, not that it succeeded.
        String userId = LoginManager.getInstance().getUserId();
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        // Uses the createWithoutSecurity variant with the gender string; submitTokenRecord and
        // submitUpdateRecord use the other two PhoneBindRequest2 factories.
        PhoneBindRequest2 request = PhoneBindRequest2.createWithoutSecurity(
                context, userId, gender);
        HttpClient.getInstance().execute(request,
                CallbackUtil.wrap(callback));
        return true;
    }

    public static boolean submitRecordWithExtra(Context context,
            String bduss, String key, ResultCallback4<Void> callback) {
        String userId = LoginManager.getInstance().getUserId();
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        // The bduss and key go to PhoneBindRequest.create together with the current user id.
        PhoneBindRequest request = PhoneBindRequest.create(context, userId, bduss, key);
        HttpClient.getInstance().execute(request,
                CallbackUtil.wrap(callback));
        return true;
    }

    public static boolean queryRealName(Context context,
            ResultCallback4<SecurityInfo> callback) {
        String userId = LoginManager.getInstance().getUserId();
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        // SecurityInfoRequest carries only the user id; the SecurityInfo result arrives through
        // the callback.
        SecurityInfoRequest request = SecurityInfoRequest.create(context, userId);
        HttpClient.getInstance().execute(request,
                CallbackUtil.wrap(callback));
        return true;
    }

    public static boolean submitBindRecord(Context context, String type,
            ResultCallback4<Void> callback) {
        String userId = LoginManager.getInstance().getUserId();
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        // The caller's type string is the only input besides the current user id.
        SecurityCodeBindRequest request = SecurityCodeBindRequest.create(
                context, userId, type);
        HttpClient.getInstance().execute(request,
                CallbackUtil.wrap(callback));
        return true;
    }

    public static boolean queryAccountState(Context context,
            ResultCallback4<SecurityInfo> callback) {
        String userId = LoginManager.getInstance().getUserId();
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        // Uses SecurityInfoRequest2 instead of the SecurityInfoRequest used by queryRealName; both
        // report a SecurityInfo.
        SecurityInfoRequest2 request = SecurityInfoRequest2.create(context, userId);
        HttpClient.getInstance().execute(request,
                CallbackUtil.wrap(callback));
        return true;
    }

    public static boolean submitQuitRecord(Context context, String code,
            ResultCallback4<Void> callback) {
        String userId = LoginManager.getInstance().getUserId();
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        // The code string goes to a SecurityCodeVerifyRequest for the current user.
        SecurityCodeVerifyRequest request = SecurityCodeVerifyRequest.create(
                context, userId, code);
        HttpClient.getInstance().execute(request,
                CallbackUtil.wrap(callback));
        return true;
    }

    public static boolean submitTokenRecord(Context context, String bduss,
            String account, ResultCallback4<Void> callback) {
        String userId = LoginManager.getInstance().getUserId();
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        // The createWithSecurityType1 variant takes the bduss and account strings.
        PhoneBindRequest2 request = PhoneBindRequest2.createWithSecurityType1(context, userId, bduss, account);
        HttpClient.getInstance().execute(request,
                CallbackUtil.wrap(callback));
        return true;
    }

    public static boolean submitPayRecord(Context context, String password,
            String nameExtra, String bduss, ResultCallback4<Void> callback) {
        String primaryUserId = LoginManager.getInstance().getUserId();
        if (TextUtils.isEmpty(primaryUserId)) {
            return false;
        }
        // The createBasic factory receives the password, nameExtra and bduss along with the
        // current user id.
        PhoneBindRequest request = PhoneBindRequest.createBasic(context, primaryUserId,
                password, nameExtra, bduss);
        HttpClient.getInstance().execute(request,
                CallbackUtil.wrap(callback));
        return true;
    }

    public static boolean submitExtendedRecord(Context context, String account,
            String bduss, String phone, String type, ResultCallback4<Void> callback) {
        String userId = LoginManager.getInstance().getUserId();
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        // The createWithSecurity factory takes four caller strings: account, bduss, phone and
        // type.
        PhoneBindRequest request = PhoneBindRequest.createWithSecurity(
                context, userId, account, bduss, phone, type);
        HttpClient.getInstance().execute(request,
                CallbackUtil.wrap(callback));
        return true;
    }

    public static boolean submitUpdateRecord(Context context, String data,
            String digest, ResultCallback4<Void> callback) {
        String userId = LoginManager.getInstance().getUserId();
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        // The createWithSecurityType2 variant takes the data and digest strings.
        PhoneBindRequest2 request = PhoneBindRequest2.createWithSecurityType2(context, userId, data, digest);
        HttpClient.getInstance().execute(request,
                CallbackUtil.wrap(callback));
        return true;
    }

    public static boolean submitNoticeRecord(Context context, String name,
            String bduss, ResultCallback4<Void> callback) {
        String userId = LoginManager.getInstance().getUserId();
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        // The name and bduss go to ChangePasswordRequest, not to a bind request.
        ChangePasswordRequest request = ChangePasswordRequest.create(
                context, userId, name, bduss);
        HttpClient.getInstance().execute(request,
                CallbackUtil.wrap(callback));
        return true;
    }

    // Unlike fetchLoginToken, the user id is supplied by the caller.
    public static boolean submitReportRecord(Context context,
            String code, String userId, ResultCallback4<Void> callback) {
        // Only the supplied id is checked; LoginManager is not consulted, so this works with no
        // one signed in.
        if (TextUtils.isEmpty(userId)) {
            return false;
        }

        BindUserNameRequest request = BindUserNameRequest.createUnbind(
                context, userId, code);
        HttpClient.getInstance().execute(request,
                CallbackUtil.wrap(callback));
        return true;
    }

    public static Cancellable queryRealNameInfo(Context context,
            String name, String idNumber,
            ResultCallback4<RealNameAuthInfo> callback) {
        // The two strings are placed into a RealNameAuthStatusRequest in the order given, and the
        // result is a RealNameAuthInfo.
        RealNameAuthStatusRequest request = RealNameAuthStatusRequest.create(
                context, name, idNumber);
        MainThreadTask passport = new ResultTask<RealNameAuthInfo>(context,
                request, callback);
        return startTask(context, passport);
    }

    /**
     * The real-name status query (queryRealNameInfo) under the name the authentication flow calls:
     * the user's access token and whether it only checks ("1") or prompts ("0").
     */
    public static Cancellable startRoleTask(Context context, String accessToken,
            String from, ResultCallback4<RealNameAuthInfo> callback) {
        // Pure delegation: accessToken fills the name slot and from fills the idNumber slot of
        // queryRealNameInfo.
        return queryRealNameInfo(context, accessToken, from, callback);
    }

    public static Cancellable submitRealNameInfo(Context context,
            String name, String idNumber, String extra,
            ResultCallback4<RealNameAuthInfo> callback) {
        // The submit counterpart of queryRealNameInfo. It adds the extra string and uses
        // RealNameAuthRequest, and its result is also a RealNameAuthInfo.
        RealNameAuthRequest request = RealNameAuthRequest.create(
                context, name, idNumber, extra);
        MainThreadTask passport = new ResultTask<RealNameAuthInfo>(context,
                request, callback);
        return startTask(context, passport);
    }

    public static UserInfoView getCurrentUser(Context context) {
        UserAccount account = LoginManager.getInstance().getAccount();
        // Same gates as getCurrentSessionInfo: a null or guest account yields null, and only a
        // signed-in account is converted into a view.
        if (account == null) {
            return null;
        }
        if (account.isGuest()) {
            return null;
        }
        return UserInfoView.fromAccountInfo(account);
    }

    public static boolean isAccountActive(Context context) {
        UserAccount account = LoginManager.getInstance().getAccount();
        // No account counts as inactive. Otherwise the result is the account's verified flag, and
        // guests are not excluded here.
        if (account == null) {
            return false;
        }
        return account.isVerified();
    }

    // Only available while the current account is a guest.
    public static boolean fetchLoginToken(Context context, String code,
            ResultCallback4<Void> callback) {
        // Three gates run in order: an account must exist, it must be a guest, and the user id
        // must be non-empty. The first one that fails returns false before any request is built.
        UserAccount account = LoginManager.getInstance().getAccount();
        if (account == null) {
            return false;
        }
        if (!account.isGuest()) {
            return false;
        }
        String userId = LoginManager.getInstance().getUserId();
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        // Uses createBind, while submitReportRecord uses createUnbind on the same request type.
        BindUserNameRequest request = BindUserNameRequest.createBind(
                context, userId, code);
        HttpClient.getInstance().execute(request,
                CallbackUtil.wrap(callback));
        return true;
    }

    // Only available while the current account is a guest.
    public static boolean submitGuestRecord(Context context, String account,
            String password, String extra, ResultCallback4<Object> callback) {
        UserAccount current = LoginManager.getInstance().getAccount();
        if (current == null) {
            return false;
        }
        if (!current.isGuest()) {
            return false;
        }
        String userId = LoginManager.getInstance().getUserId();
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        // Sends the guest's user id with the new account, password and extra through
        // AccountBindRequest.createBind.
        AccountBindRequest request = AccountBindRequest.createBind(
                context, userId, account, password, extra);
        HttpClient.getInstance().execute(request,
                CallbackUtil.wrap(callback));
        return true;
    }

    public static boolean submitGuestRecordForUser(Context context, String account,
            String password, String extra, String userId,
            ResultCallback4<Object> callback) {
        // Neither the guest check nor the LoginManager id lookup runs here. The caller's id is
        // used, and the createBindNoPersist factory is used instead of createBind.
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        AccountBindRequest request = AccountBindRequest.createBindNoPersist(
                context, userId, account, password, extra);
        HttpClient.getInstance().execute(request,
                CallbackUtil.wrap(callback));
        return true;
    }

    public static void checkState(final Context context, final int index,
            ResultCallback4<Boolean> callback) {
        new CallableTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Despite the name, this removes the saved record at the given index and reports
                // removeRecordById's Boolean through the callback.
                return LoginManager.getInstance().removeRecordById(context, index);
            }
        }, CallbackUtil.wrap(callback)).execute();
    }

    public static void fetchRegisterUrl(Context context,
            ResultCallback4<String> callback) {
        // Like requestStringData, this uses the application context and a wrapped callback.
        new ConfigLoader().fetchUserCssUrl(context.getApplicationContext(), CallbackUtil.wrap(callback));
    }

    private static void clearSession(final Context context) {
        UserAccount account = LoginManager.getInstance().getAccount();
        // No account means there is nothing to clear.
        if (account == null) {
            return;
        }
        // The auto-login sign is blanked on the in-memory account first; checkAccount then
        // receives the modified account.
        account.getCredential().setAutoLoginSign("");
        LoginManager.getInstance().checkAccount(context, account);
    }

    public static void logoutAsync(final Context context,
            ResultCallback4<Void> callback) {
        // clearSession runs inside the CallableTask, and the wrapped callback gets a null Void
        // once it returns.
        new CallableTask<>(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                clearSession(context);
                return null;
            }
        }, CallbackUtil.wrap(callback)).execute();
    }

    public static void saveSession(final Context context,
            final UserAccount account) {
        // No callback is passed to the CallableTask, so failures in checkAccount are not reported
        // back to the caller.
        new CallableTask<>(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                LoginManager.getInstance().checkAccount(context, account);
                return null;
            }
        }, null).execute();
    }

    public static void fetchChannelId(Context context,
            ResultCallback<String> callback) {
        // Unlike the other ConfigLoader calls here, the caller's context and the raw, unwrapped
        // ResultCallback are passed, and the method called is fetchRegisterUrl.
        new ConfigLoader().fetchRegisterUrl(context, callback);
    }

}
