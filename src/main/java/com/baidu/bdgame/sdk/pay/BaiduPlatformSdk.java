/*
 * Exposes the SDK's account, payment, binding and screen-recording features through one lazily
 * created singleton. init fills the shared static state that later calls read: RequestContext,
 * SdkConstants, GameLifecycle and RecordManager. Most methods first check the logged-in account
 * from LoginManager, and many refuse guests. Each screen launch follows one pattern: register an
 * ActivityResultHandler pairing the caller's callback with a target activity class through
 * AssistActivity.setPendingActivity, then start AssistActivity with extras. Recording methods
 * reach an optional class by reflection and only log when it cannot be reached.
 */
package com.baidu.bdgame.sdk.pay;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.baidu.platformsdk.AssistActivity;
import com.baidu.platformsdk.AuthenticateActivity;
import com.baidu.platformsdk.BDPlatformSetting;
import com.baidu.platformsdk.BDPlatformUser;
import com.baidu.platformsdk.BaiduBeanDetailActivity;
import com.baidu.platformsdk.BindPhoneActivity;
import com.baidu.platformsdk.CashierDeskActivity;
import com.baidu.platformsdk.ConcertActivity;
import com.baidu.platformsdk.LoginActivity;
import com.baidu.platformsdk.ModifyPasswordActivity;
import com.baidu.platformsdk.OrderDetailActivity;
import com.baidu.platformsdk.OrderStatus;
import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.SapiWebActivity;
import com.baidu.platformsdk.VisitorBindActivity;
import com.baidu.sapi2.utils.enums.Domain;
import com.baidu.wallet.api.BaiduWallet;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public final class BaiduPlatformSdk {


    public static final int MODE_DEFAULT = 0;
    public static final int MODE_ALTERNATE = 1;

    /**
     * Initialization-on-demand holder: the JVM initializes Holder, and so creates INSTANCE, only
     * on the first getInstance call, and class initialization is thread-safe without explicit
     * locking.
     */
    static class Holder {
        private Holder() {}

        final static BaiduPlatformSdk INSTANCE = new BaiduPlatformSdk();
    }

    /**
     * Only logs a denied permission and never throws, so init continues even when the manifest
     * lacks one.
     */
    private static void checkPermission(Context context, String permission) {
        if (PackageManager.PERMISSION_GRANTED != context.checkCallingOrSelfPermission(permission)) {
            Logger.debug("BaiduPlatformSDK", "Permission: " + permission + " DENIED");
        }
    }

    /**
     * Checks a fixed list of eleven permissions one at a time; the outcome shows up only in the
     * debug log.
     */
    private static void checkPermissions(Context context) {
        checkPermission(context, "android.permission.SEND_SMS");
        checkPermission(context, "android.permission.ACCESS_WIFI_STATE");
        checkPermission(context, "android.permission.ACCESS_NETWORK_STATE");
        checkPermission(context, "android.permission.READ_PHONE_STATE");
        checkPermission(context, "android.permission.WRITE_SETTINGS");
        checkPermission(context,
                "android.permission.WRITE_EXTERNAL_STORAGE");
        checkPermission(context, "android.permission.INTERNET");
        checkPermission(context, "android.permission.GET_TASKS");
        checkPermission(context, "android.permission.CHANGE_NETWORK_STATE");
        checkPermission(context, "android.permission.ACCESS_COARSE_LOCATION");
        checkPermission(context, "android.permission.SYSTEM_ALERT_WINDOW");
    }

    // Fails fast when the required asset is missing.
    private static void verifyDataFile(Context context) {
        AssetManager assets = context.getAssets();
        InputStream stream = null;
        try {
            // Opening the stream is the whole check, and nothing is read. The finally block closes
            // it whether or not open succeeded; on failure stream is still null.
            stream = assets.open("data.bin");
        } catch (IOException e) {
            // The IOException is turned into an unchecked exception, so init stops before any
            // shared state is configured.
            throw new RuntimeException("please check this file in assets: data.bin");
        } finally {
            closeQuietly(stream);
        }
    }

    /**
     * Tolerates null because verifyDataFile reaches it even when open failed. A close failure is
     * printed and swallowed, so it cannot replace the method's own result.
     */
    private static void closeQuietly(InputStream stream) {
        if (null != stream) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static BaiduPlatformSdk getInstance() {
        return Holder.INSTANCE;
    }

    protected String getVersion() {
        return "3.7.4";
    }

    /**
     * Order matters: the permission and asset checks run first, so a missing data.bin throws
     * before anything is set up. RequestContext is initialized before its getClientId result is
     * passed to GameLifecycle.init.
     */
    protected void init(Context context, BDPlatformSetting setting) {
        checkPermissions(context);
        verifyDataFile(context);
        RequestContext.getInstance().init(context, setting.getAppID(), setting.getAppKey(), LoginManager.getInstance());
        SdkConstants.domain = setting.getDomain();
        Logger.debug("BaiduPlatformSDK", "The status is: " + (SdkConstants.domain == BDPlatformSetting.Domain.DOMAIN_DEBUG ? "debug" : "online"));
        SdkConstants.loginState = setting.getOrientation();
        // Called only after the domain assignment above, so it runs with the domain chosen in this
        // setting.
        SdkConstants.resetUrls();
        // Cleared so that a repeated init does not keep a session name from an earlier run.
        SdkConstants.sessionName = null;
        GameLifecycle.init(context, RequestContext.getInstance().getClientId(context),
                String.valueOf(setting.getAppID()), setting.getAppKey());
        SsoServiceConnector.requestType = String.valueOf(setting.getAppID());
        // The login launch guard is reset here and again in logout.
        LoginActivity.resetLaunchGuard();
        RecordManager.init(context);
        Logger.debug("BaiduPlatformSDK", "Version: " + getVersion());
    }

    protected boolean isReady(Context context) {
        return SdkConstants.debugMode;
    }

    protected void reportEvent(Context context, JSONObject event) {
        // The caller's JSON becomes the extend field of a tag built from code 72 and is handed to
        // RecordManager.
        RecordManager.report(context, LogTag.newTag(72).setExtend(event));
    }

    /**
     * Action 0 selects this mode of ConcertActivity; startConcertMode passes 1 and pay passes 2 to
     * the same target. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the screen.
     */
    protected void startConcert(Context context, ResultCallback4<Void> callback) {
        Intent intent = new Intent(context, AssistActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("intent_key_action", 0);
        AssistActivity.setPendingActivity(new ActivityResultHandler(callback, ConcertActivity.class));
        context.startActivity(intent);
    }

    /**
     * Same LoginActivity target as startLogin; only the autologin extra differs, true here and
     * false there. No FLAG_ACTIVITY_NEW_TASK is added, and Android requires that flag when
     * starting from a non-Activity context, so pass an Activity.
     */
    public void startAutoLogin(Context context, final ResultCallback4<Void> callback) {
        Intent intent = new Intent(context, AssistActivity.class);
        intent.putExtra("bundle_key_autologin", true);
        AssistActivity.setPendingActivity(new ActivityResultHandler(callback, LoginActivity.class));
        context.startActivity(intent);
    }


    public void startAuthenticate(Context context, boolean checkType, final ResultCallback4<Void> callback) {
        Intent intent = new Intent(context, AssistActivity.class);
        // The caller's flag goes into the intent unchanged as the check-way-login extra.
        intent.putExtra("intent_key_is_check_way_login", checkType);
        AssistActivity.setPendingActivity(new ActivityResultHandler(callback, AuthenticateActivity.class));
        context.startActivity(intent);
    }


    /**
     * Returns false with no callback when callback is null or no account is logged in. Otherwise
     * it returns true at once and reports later from the role task.
     */
    protected boolean queryUserId(Context context, final ResultCallback4<Integer> callback) {
        if (callback == null) {
            return false;
        }
        UserAccount2 user = LoginManager.getInstance().getAccount();
        if (user == null) {
            return false;
        }
        PlatformSdk.startRoleTask(context, user.getUid(), "0", new ResultCallback4<RealNameAuthInfo>() {
            @Override
            public void onResult(int errorCode, String requestId, RealNameAuthInfo realNameAuthInfo) {
                if (errorCode == 0) {
                    try {
                        // The realName flag string is parsed as an int, for example "1" gives 1. A
                        // null or non-numeric value, or a null info object, lands in the catch and
                        // reports -2 with null data.
                        int userId = Integer.valueOf(realNameAuthInfo.getIsRealNameAuth());
                        callback.onResult(errorCode, requestId, userId);
                    } catch (Exception e) {
                        callback.onResult(-2, null, null);
                    }
                } else {
                    // A non-zero error code is passed through, with -1 as the value.
                    callback.onResult(errorCode, requestId, -1);
                }
            }
        });
        return true;
    }

    protected void startConcertMode(Context context, ResultCallback4<Void> callback) {
        Intent intent = new Intent(context, AssistActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("intent_key_action", 1);
        AssistActivity.setPendingActivity(new ActivityResultHandler(callback, ConcertActivity.class));
        context.startActivity(intent);
    }

    public void startLogin(Context context, final ResultCallback4<Void> callback) {
        Intent intent = new Intent(context, AssistActivity.class);
        intent.putExtra("bundle_key_autologin", false);
        AssistActivity.setPendingActivity(new ActivityResultHandler(callback, LoginActivity.class));
        context.startActivity(intent);
    }

    protected boolean isLoggedIn(Context context) {
        return LoginManager.getInstance().isLoggedIn();
    }

    protected String getUsername(Context context) {
        UserAccount2 userAccount = LoginManager.getInstance().getAccount();
        // Null when nobody is logged in; pay compares this account id with the order's cpUid.
        return userAccount != null ? userAccount.getAccountId() : null;
    }

    protected String getSessionId(Context context) {
        UserAccount2 userAccount = LoginManager.getInstance().getAccount();
        // Returns the account's uid, or null when nobody is logged in.
        return userAccount != null ? userAccount.getUid() : null;
    }

    protected boolean isSupported(Context context) {
        return PlatformSdk.isSessionValid(context);
    }


    /**
     * Checks run in order and stop at the first failure: serial, product name, price cap, price
     * and ratio, then owner. Each rejection reports -3002 with a localized message and returns
     * false; the product-name case passes null instead of the order. A null callback only
     * suppresses the report, while a null order throws.
     */
    protected boolean pay(Context context, PayOrderInfo payOrderInfo, String consumeAPI, final ResultCallback4<PayOrderInfo> callback) {
        if (payOrderInfo == null) {
            throw new RuntimeException("BaiduPlatformSDK: payOrderInfo null");
        }
        if (!payOrderInfo.isCooperatorOrderSerialValid()) {
            if (callback != null)
                callback.onResult(-3002, context.getString(ResourceUtils.getStringId(context, "bdp_sdk_pay_error_5")), payOrderInfo);
            return false;
        }
        if (TextUtils.isEmpty(payOrderInfo.getProductName())) {
            if (callback != null)
                callback.onResult(-3002, context.getString(ResourceUtils.getStringId(context, "bdp_sdk_pay_error_2")), null);
            return false;
        }
        long totalPriceCent = payOrderInfo.getTotalPriceCent();
        // The cap is inclusive: 10000000 cents passes and 10000001 fails.
        if (totalPriceCent > 10000000) {
            if (callback != null)
                callback.onResult(-3002, context.getString(ResourceUtils.getStringId(context, "bdp_sdk_pay_error_3")), payOrderInfo);
            return false;
        }
        int ratio = payOrderInfo.getRatio();
        // Rejected only when both are non-positive. For example, price 0 with ratio 10 passes, and
        // price 0 with ratio 0 fails.
        if (totalPriceCent <= 0 && ratio <= 0) {
            if (callback != null)
                callback.onResult(-3002, context.getString(ResourceUtils.getStringId(context, "bdp_sdk_pay_error_4")), payOrderInfo);
            return false;
        }
        String cpUid = payOrderInfo.getCpUid();
        String username = getUsername(context);
        // cpUid must be non-empty and equal the logged-in account id. With no account, username is
        // null, the equality fails, and the owner error below is reported.
        if (!TextUtils.isEmpty(cpUid) && TextUtils.equals(cpUid, username)) {
            Intent intent = new Intent(context, AssistActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Action 2 sets this ConcertActivity mode apart from 0 and 1; consumeAPI travels as
            // the debug URL extra.
            intent.putExtra("intent_key_action", 2);
            intent.putExtra("intent_key_pay_order_info", payOrderInfo);
            intent.putExtra("intent_key_pay_debug_url", consumeAPI);
            AssistActivity.setPendingActivity(new ActivityResultHandler(callback, ConcertActivity.class));
            context.startActivity(intent);
            return true;
        }
        if (callback != null)
            callback.onResult(-3002, context.getString(ResourceUtils.getStringId(context, "bdp_sdk_pay_error_6")), payOrderInfo);
        return false;
    }

    /**
     * The only gate is a session from SdkApi.getSession; without one it reports -3002 and returns
     * false. The order fields are not checked here as they are in pay. No new-task flag is added,
     * so the context should be an Activity.
     */
    public boolean payWithCashier(Context context, PayOrderInfo payOrderInfo, String extras, final ResultCallback4<PayOrderInfo> callback) {
        UserInfo session = SdkApi.getSession(context);
        if (session == null) {
            if (callback != null)
                callback.onResult(-3002, context.getString(ResourceUtils.getStringId(context, "bdp_sdk_pay_error_1")), payOrderInfo);
            return false;
        }
        Intent intent = new Intent(context, AssistActivity.class);
        intent.putExtra("user", session);
        intent.putExtra("order", payOrderInfo);
        intent.putExtra("callback_extra", extras);

        AssistActivity.setPendingActivity(new ActivityResultHandler(callback, CashierDeskActivity.class));
        context.startActivity(intent);
        return true;
    }

    /**
     * Returns false with no callback for a missing or guest user; otherwise it returns what
     * requestDetailB returns. The reply becomes an OrderStatus only when present, so failures
     * arrive with a null status.
     */
    protected boolean queryOrderStatus(Context context, String orderSerialNo, final ResultCallback4<OrderStatus> callback) {
        BDPlatformUser platformUser = getCurrentUser(context);
        if (platformUser == null || platformUser.isGuest()) {
            return false;
        }
        return SdkApi.requestDetailB(context, orderSerialNo, new ResultCallback4<PayOrderInfo2>() {
            @Override
            public void onResult(int errorCode, String errorMessage, PayOrderInfo2 payInfo) {
                OrderStatus status = payInfo != null ? payInfo.toOrderStatus() : null;
                if (callback != null) {
                    callback.onResult(errorCode, errorMessage, status);
                }
            }
        });
    }

    protected String getDeviceId(Context context) {
        // Makes a new reader on each call, and loadChannel runs on it before getChannel reads the
        // value.
        ChannelReader reader = new ChannelReader();
        reader.loadChannel(context);
        return reader.getChannel(context);
    }

    /**
     * Null when nobody is logged in. The account-gated methods below start from this, and it is
     * converted with the application context.
     */
    protected BDPlatformUser getCurrentUser(Context context) {
        UserAccount2 userAccount = LoginManager.getInstance().getAccount();
        return userAccount != null ? userAccount.toPlatformUser(context.getApplicationContext()) : null;
    }

    protected boolean startVisitorBind(Context context, final ResultCallback4<Void> callback) {
        BDPlatformUser platformUser = getCurrentUser(context);
        // Only a logged-in guest qualifies; a missing user or a non-guest gets false.
        if (platformUser != null && platformUser.isGuest()) {
            Intent intent = new Intent(context, AssistActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AssistActivity.setPendingActivity(new ActivityResultHandler(callback, VisitorBindActivity.class));
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    protected boolean startAccountBind(Context context, final ResultCallback4<Void> callback) {
        BDPlatformUser platformUser = getCurrentUser(context);
        // Only logged-in non-guest accounts whose user type is not the excluded enum value
        // qualify. They reach the same VisitorBindActivity that startVisitorBind opens for guests.
        if (platformUser != null && !platformUser.isGuest() && platformUser.getUserType() != BDPlatformUser.UserType.Baidu) {
            Intent intent = new Intent(context, AssistActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AssistActivity.setPendingActivity(new ActivityResultHandler(callback, VisitorBindActivity.class));
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    protected boolean startModifyPassword(Context context) {
        BDPlatformUser platformUser = getCurrentUser(context);
        // Guests, third-party users and a missing user are refused before the password account is
        // looked up.
        if (platformUser == null || platformUser.isGuest() || platformUser.isThirdPartyUser()) {
            return false;
        }
        PasswordAccount passwordAccount = PlatformSdk.getCurrentUser(context);
        if (passwordAccount == null) {
            return false;
        }
        // A normal-type account opens the web flow with action 0. Any other type launches
        // ModifyPasswordActivity with the account in the extras and no callback.
        if (passwordAccount.isNormalType()) {
            SapiWebActivity.start(context, 0);
            return true;
        }

        Intent launch = new Intent(context, AssistActivity.class);
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launch.putExtra("bundle_key_user", passwordAccount);

        AssistActivity.setPendingActivity(new ActivityResultHandler(null, ModifyPasswordActivity.class));
        context.startActivity(launch);
        return true;
    }

    protected boolean needsVerification(Context context) {
        return PlatformSdk.isAccountActive(context);
    }

    /**
     * Bind requires isEnabled to be true; startPhoneUnbind and startSecurityCheck require false,
     * and startSecurityVerify requires true. In all four, isPending picks the web flow over
     * BindPhoneActivity.
     */
    protected boolean startPhoneBind(Context context, final ResultCallback4<Void> callback) {
        BDPlatformUser platformUser = getCurrentUser(context);
        if (platformUser == null || platformUser.isGuest()) {
            return false;
        }
        PayResult payResult = PlatformSdk.getCurrentSessionInfo(context);
        if (payResult == null) {
            return false;
        }
        if (!payResult.isEnabled()) {
            return false;
        }
        if (payResult.isPending()) {
            // Web action 2 here; startPhoneUnbind uses 1.
            return startSapiWeb(context, 2, callback);
        }
        return startBindPhoneActivity(context, payResult, callback);
    }

    protected boolean startPhoneUnbind(Context context, final ResultCallback4<Void> callback) {
        BDPlatformUser platformUser = getCurrentUser(context);
        if (platformUser == null || platformUser.isGuest()) {
            return false;
        }
        PayResult payResult = PlatformSdk.getCurrentSessionInfo(context);
        if (payResult == null) {
            return false;
        }
        if (payResult.isEnabled()) {
            return false;
        }
        if (payResult.isPending()) {
            return startSapiWeb(context, 1, callback);
        }
        return startBindPhoneActivity(context, payResult, callback);
    }

    /**
     * Same gates as startPhoneUnbind, but the pending case opens SapiWebActivity directly through
     * its start helper with action 1, and no callback is kept.
     */
    protected boolean startSecurityCheck(Context context) {
        BDPlatformUser platformUser = getCurrentUser(context);
        if (platformUser == null || platformUser.isGuest()) {
            return false;
        }
        PayResult payResult = PlatformSdk.getCurrentSessionInfo(context);
        if (payResult == null) {
            return false;
        }
        if (payResult.isEnabled()) {
            return false;
        }
        if (payResult.isPending()) {
            SapiWebActivity.start(context, 1);
            return true;
        }
        return startBindPhoneActivity(context, payResult, null);
    }

    /**
     * Same gates as startPhoneBind, but the pending case calls the start helper directly with
     * action 2, and no callback is kept.
     */
    protected boolean startSecurityVerify(Context context) {
        BDPlatformUser platformUser = getCurrentUser(context);
        if (platformUser == null || platformUser.isGuest()) {
            return false;
        }
        PayResult payResult = PlatformSdk.getCurrentSessionInfo(context);
        if (payResult == null) {
            return false;
        }
        if (!payResult.isEnabled()) {
            return false;
        }
        if (payResult.isPending()) {
            SapiWebActivity.start(context, 2);
            return true;
        }
        return startBindPhoneActivity(context, payResult, null);
    }

    /**
     * Shared launcher for the non-pending branch of the four phone methods. It always returns
     * true, so callers can return its result.
     */
    private boolean startBindPhoneActivity(Context context, PayResult user, final ResultCallback4<Void> callback) {
        Intent intent = new Intent(context, AssistActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("bundle_key_user", user);
        AssistActivity.setPendingActivity(new ActivityResultHandler(callback, BindPhoneActivity.class));
        context.startActivity(intent);
        return true;
    }

    /**
     * The action code goes in the upper-case "ACTION" extra that SapiWebActivity reads; the method
     * always returns true.
     */
    private boolean startSapiWeb(Context context, int action, final ResultCallback4<Void> callback) {
        Intent intent = new Intent(context, AssistActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("ACTION", action);
        AssistActivity.setPendingActivity(new ActivityResultHandler(callback, SapiWebActivity.class));
        context.startActivity(intent);
        return true;
    }

    protected boolean queryBalance(Context context, final ResultCallback4<Double> callback) {
        BDPlatformUser platformUser = getCurrentUser(context);
        if (platformUser == null || platformUser.isGuest()) {
            return false;
        }
        return SdkApi.requestAccountInfo(context, new ResultCallback4<PaymentInfo>() {
            @Override
            public void onResult(int errorCode, String errorMessage, PaymentInfo paymentInfo) {
                Double ratio = null;
                if (paymentInfo != null) {
                    PayOrder2 price = paymentInfo.getMoney();
                    // The balance is the amount divided by the channel field in double arithmetic,
                    // for example 1500 over 100 gives 15.0. A null PaymentInfo yields a null value
                    // with the same error code.
                    ratio = (double) price.getAmount() / price.getChannel();
                }
                if (callback != null) {
                    callback.onResult(errorCode, errorMessage, ratio);
                }
            }
        });
    }

    protected boolean startBeanDetail(Context context) {
        BDPlatformUser platformUser = getCurrentUser(context);
        if (platformUser == null || platformUser.isGuest()) {
            return false;
        }
        // Gated on a non-guest user like the others, but a null callback is registered, so nothing
        // is reported back.
        Intent intent = new Intent(context, AssistActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AssistActivity.setPendingActivity(new ActivityResultHandler(null, BaiduBeanDetailActivity.class));
        context.startActivity(intent);
        return true;
    }

    protected boolean startOrderDetail(Context context) {
        BDPlatformUser platformUser = getCurrentUser(context);
        if (platformUser == null || platformUser.isGuest()) {
            return false;
        }
        // Same shape as startBeanDetail: guest-gated, no callback, new-task flag set.
        Intent intent = new Intent(context, AssistActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AssistActivity.setPendingActivity(new ActivityResultHandler(null, OrderDetailActivity.class));
        context.startActivity(intent);
        return true;
    }

    /**
     * Clears the session, resets the login launch guard, stops RecordManager and resets
     * SdkConstants. clearSession, by contrast, only drops the account.
     */
    protected void logout(Context context) {
        LoginManager.getInstance().clearSession(context);
        LoginActivity.resetLaunchGuard();
        RecordManager.stop();
        SdkConstants.reset();
    }

    protected void clearSession(Context context) {
        LoginManager.getInstance().dropAccount(context);
    }

    protected void setAccountListener(TokenInvalidListener listener) {
        LoginManager.getInstance().setListener(listener);
    }

    protected void checkBindStatus(Context context, ResultCallback4<Void> callback) {
        PlatformSdk.logoutAsync(context, callback);
    }

    protected void setLoginEnabled(Context context, boolean enabled) {
        LoginManager.saveFlag(context, enabled);
    }

    /**
     * Overwrites the static token and uid as given, with no checks.
     */
    protected void setChannelInfo(String token, String uid) {
        SdkConstants.sessionToken = token;
        SdkConstants.sessionUid = uid;
    }

    protected void startWebPage(Context context, int actionId) {
        RecordManager.report(context, LogTag.newTag(actionId));
    }


    protected boolean isOverlayEnabled(Context context) {
        return SdkSettings.getInstance().getEnableStat();
    }

    /**
     * The crash reporter is set up before the wallet. The pass domain is fixed to online before
     * initWallet, whatever domain init chose.
     */
    protected void initWallet2(Application context) {
        CrashReporter.getInstance().init(context);
        BaiduWallet.getInstance().setPassDomain(Domain.DOMAIN_ONLINE);
        BaiduWallet.getInstance().initWallet(context);
    }

    protected boolean isRecordingSupported(Context context) {
        boolean result = false;
        try {
            // The reflective call returns an Object, and null is read as false. If the class or
            // method cannot be reached, SdkRuntimeException is logged and result stays false.
            Object omletResult = ReflectionHelper.on("mobisocial.omlet.OmletGameSDK").call("isRecordingSupported", new Object[]{context}).get();
            result = null != omletResult ? (Boolean) omletResult : false;
        } catch (SdkRuntimeException e) {
            Logger.debug("OmletGameSDK", "Not found");
        }
        Logger.verbose("BaiduPlatformSDK", "isSupportScreenRecord. omlet: " + result + ", us: "
                + SdkSettings.getInstance().getAutoLogin());
        // True only when both the reflective answer and SdkSettings' getAutoLogin flag are true.
        return result && SdkSettings.getInstance().getAutoLogin();
    }

    protected boolean areRecordingControlsEnabled(Context context) {
        boolean result = false;
        try {
            // Same reflective pattern as isRecordingSupported, but without the settings flag.
            Object omletResult = ReflectionHelper.on("mobisocial.omlet.OmletGameSDK").call("areRecordingControlsEnabled", new Object[]{context}).get();
            result = null != omletResult ? (Boolean) omletResult : false;
        } catch (SdkRuntimeException e) {
            Logger.debug("OmletGameSDK", "Not found");
        }
        return result;
    }

    protected void setRecordingControlsEnabled(Context context, boolean enabled) {
        try {
            // The boolean is boxed into the argument array next to the context; when the class is
            // absent the setting is only logged as not found.
            ReflectionHelper.on("mobisocial.omlet.OmletGameSDK").call("setRecordingControlsEnabled", new Object[]{context, enabled});
        } catch (SdkRuntimeException e) {
            Logger.debug("OmletGameSDK", "Not found");
        }
    }

    protected void onActivityPaused(Activity activity) {
        try {
            // Forwards the game activity's pause by reflection; a missing class is only logged, so
            // the activity lifecycle goes on.
            ReflectionHelper.on("mobisocial.omlet.OmletGameSDK").call("onGameActivityPause", new Object[]{activity});
        } catch (SdkRuntimeException e) {
            Logger.debug("OmletGameSDK", "Not found");
        }
    }

    protected void onActivityResumed(Activity activity) {
        try {
            // Resume counterpart of onActivityPaused, with the same log-only handling of a missing
            // class.
            ReflectionHelper.on("mobisocial.omlet.OmletGameSDK").call("onGameActivityResume", new Object[]{activity});
        } catch (SdkRuntimeException e) {
            Logger.debug("OmletGameSDK", "Not found");
        }
    }
}
