/*
 * Runs the SDK start-up handshake. buildRequestBody makes a fresh session key and puts it,
 * encrypted with the stored public key, into Sign. It then encrypts the app key and device
 * identifiers with that session key. parseResponse branches on the status. On 0 it stores the
 * server session id with the local key, the passport config and many server-driven settings. On
 * 1002, 1003 or 1004 it updates the public key, the configuration or the API URL and sets flags
 * that callers read through isConfigured and isRedirected. buildRequestBody must run before
 * parseResponse, which stores the sessionKey that the build created.
 */
package com.baidu.bdgame.sdk.pay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.android.common.util.CommonParam;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkInitRequest extends BaseRequest<Void> {

    /**
     * Replaced on every buildRequestBody. It encrypts the body fields, is returned by
     * getSessionSecret and becomes the session secret on a status-0 reply.
     */
    private byte[] sessionKey;
    /**
     * Set when a non-zero reply changed stored state: a new public key, reloaded configuration or
     * a new API URL.
     */
    private boolean configured = false;
    /**
     * Becomes true once a 1004 reply moved the API URL, after which later 1004 replies are not
     * followed. create can preset it from an earlier request.
     */
    private boolean redirected = false;

    private SdkInitRequest(Context context, String apiUrl,
            RequestContext reqContext) {
        super(context, apiUrl, reqContext);
    }

    private static final short COMMAND_ID = 1;

    /**
     * The redirected argument carries earlier state in, so a request built after a redirect
     * refuses another one.
     */
    public static SdkInitRequest create(Context context, boolean redirected) {
        SdkInitRequest request = new SdkInitRequest(context,
                SdkConstants.gameApiUrl, RequestContext.getInstance());
        request.setHeaderType(0);
        request.setCommandId(COMMAND_ID);
        request.redirected = redirected;
        return request;
    }

    @Override
    protected JSONObject buildRequestBody(RequestContext reqContext)
            throws JSONException {
        // A new key is made for every body build; it must exist before putEncrypted runs and is
        // kept for parseResponse and getSessionSecret.
        sessionKey = generateKey();

        JSONObject data = new JSONObject();
        Context context = getContext();

        // Sign holds the session key encrypted with the RequestContext public key, in hex. The
        // fields below are encrypted with that same key.
        data.put(
                "Sign",
                HexUtils.bytesToHex(RsaUtils.encrypt(reqContext.getPublicKey(getContext()),
                        sessionKey)));
        // putEncrypted turns null or empty values into an empty string before encrypting, so each
        // field is written unless encryption throws.
        putEncrypted(reqContext, data, "AppKey", reqContext.getAppKey());
        putEncrypted(reqContext, data, "IMSI", getImsi(context));
        putEncrypted(reqContext, data, "IMEI", getImei(context));
        putEncrypted(reqContext, data, "AdId", getAdId(context));
        putEncrypted(reqContext, data, "MAC", getMacAddress(context));
        putEncrypted(reqContext, data, "ICCID", getIccid(context));
        // MCC/MNC/CUID
        putEncrypted(reqContext, data, "MCC",
                DeviceInfo.getMobileCountryCode(context));
        putEncrypted(reqContext, data, "MNC",
                DeviceInfo.getMobileNetworkCode(context));
        putEncrypted(reqContext, data, "CUID_ENCRYPT", getCuid(context));

        // These three fields go in plain text rather than through putEncrypted.
        data.put("AccountTypePrefer",
                String.valueOf(reqContext.getAccountTypePrefer(context)));
        data.put("AppVersionName", AppVersion.getVersionName(getContext()));
        data.put("AppVersionCode", AppVersion.getVersionCode(getContext()));

        return data;
    }

    /**
     * Any exception from CommonParam.getCUID, or a null result, yields an empty string, so
     * building the body does not fail here.
     */
    private static String getCuid(Context context) {
        String cuid = "";
        try {
            cuid = CommonParam.getCUID(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cuid == null) {
            cuid = "";
        }
        return cuid;
    }

    /**
     * 用会话密钥加密 value 后以十六进制写入 data
     */
    private void putEncrypted(RequestContext reqContext, JSONObject data,
            String key, String value) {
        // Every exception, including JSONException from put, is printed and swallowed. The key is
        // then left out of data while the request still goes ahead.
        try {
            if (TextUtils.isEmpty(value)) {
                value = "";
            }
            // The value's UTF-8 bytes are encrypted with sessionKey and hex-encoded, so sessionKey
            // must already be set by buildRequestBody.
            data.put(
                    key,
                    HexUtils.bytesToHex(Crypto.encrypt(sessionKey,
                            value.getBytes("utf-8"))));
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static byte[] generateKey() {
        return Crypto.generateKey();
    }

    @Override
    protected byte[] getSessionSecret() {
        return sessionKey;
    }

    @Override
    protected boolean parseResponse(RequestContext reqContext, int statusCode,
            Pair<String, Void> result, JSONObject response) {
        super.parseResponse(reqContext, statusCode, result, response);

        // 当系统地址会变的时候，需要更新为服务端返回的最新系统地址；
        String sysBackCallUrl = JsonUtils.getString(response,
                "SdkSysBackCallUrl");
        // A 1004 reply with a non-empty SdkSysBackCallUrl replaces the shared API URL once. If the
        // URL is empty or a redirect already happened, the reply matches no branch below and
        // returns true with nothing changed.
        if (statusCode == 1004) {
            if (!TextUtils.isEmpty(sysBackCallUrl) && !redirected) {
                SdkConstants.setGameApiUrl(sysBackCallUrl);
                configured = true;
                // 正式做了一次地址重定向, 置标志
                redirected = true;
                Logger.debug("BaiduPlatformSDK", " sys url redirection.");
                // Returns before the success handling; configured and redirected are the only
                // outcome.
                return true;
            }
        }

        if (statusCode == 0) {
            // success
            String sessionIdString = JsonUtils
                    .getString(response, "SessionId");
            if (TextUtils.isEmpty(sessionIdString)) {
                result.first = missingFieldError("SessionId");
                return false;
            }
            // The id must be exactly 32 bytes in UTF-8. For example, 32 ASCII characters pass,
            // while 31 characters, or 32 that include a multi-byte character, fail as invalid.
            byte[] sessionId = null;
            try {
                sessionId = sessionIdString.getBytes("utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (sessionId == null || sessionId.length != 32) {
                result.first = invalidFieldError("SessionId");
                return false;
            }

            // The listener pairs the server's id, as the session key, with the locally generated
            // sessionKey, as the secret.
            RequestListener requestListener = new RequestListener();
            requestListener.setSessionKey(sessionId);
            requestListener.setSessionSecret(sessionKey);

            // SdkConfig is validated before setPassportConfig and setSession run, so a bad config
            // returns false without storing the new session.
            PassportConfig sdkConfig = parseSdkConfig(reqContext, getContext(), response);
            if (sdkConfig == null) {
                result.first = invalidFieldError("SdkConfig");
                return false;
            }

            reqContext.setPassportConfig(sdkConfig);
            reqContext.setSession(getContext(), requestListener);

            // result is marked ok before the optional settings below. Their failures are only
            // logged or ignored and do not change the return value.
            result.first = "ok";

            RecordManager.reportPending(getContext());
            String guideUserToBaidu = JsonUtils
                    .getString(response, "GuideUserToBaidu");
            // Both flags are enabled only by the exact string "1"; any other value disables them.
            SdkSettings.getInstance().setEnableUpdate("1".equals(guideUserToBaidu));
            String payUrlState = JsonUtils.getString(response, "PayUrlState");
            SdkConstants.setUsePayUrl("1".equals(payUrlState));

            // A valid BackCallUrl replaces the shared API URL, so later requests in the files
            // above go to it.
            applyBackCallUrl(reqContext, getContext(), response);
            applySeda(response);
            // Each version setter returns false when ConfigureVersion or its own key is absent or
            // empty. That outcome is only logged at verbose level.
            if (!applyBasicConfigVersion(reqContext, getContext(), response)) {
                Logger.verbose("BaiduPlatformSDK",
                        "format BasicConfigVer");
            }
            if (!applyServerTime(reqContext, response)) {
                Logger.verbose("BaiduPlatformSDK",
                        "format ServerTime");
            }

            if (!applyErrorDescVersion(reqContext, getContext(), response)) {
                Logger.verbose("BaiduPlatformSDK",
                        "format ErrorDescVer");
            }

            if (!applyPayConfigVersion(reqContext, getContext(), response)) {
                Logger.verbose("BaiduPlatformSDK",
                        "format PayConfigVer");
            }

            if (!applyRealNameAuthVersion(reqContext, getContext(), response)) {
                Logger.verbose("BaiduPlatformSDK",
                        "format RealNameAuthVer");
            }

            // Runs after the version setters have written to reqContext, so the save includes
            // their values. The settings applied after this go to SdkSettings and SdkPreferences
            // instead.
            flushConfig(reqContext, getContext());

            applyBridetraConfig(reqContext, getContext(), response);

            apply91Config(reqContext, getContext(), response);

            applyOmletConfig(reqContext, getContext(), response);
            applyPerfConfig(reqContext, getContext(), response);
            applyRealNameAuthConfig(getContext(), response);

        } else if (statusCode == 1002) {
            // 1002 delivers a new public key. Once it is stored, a later buildRequestBody encrypts
            // Sign with it.
            String pubKeyString = JsonUtils.getString(response, "PubKey");
            if (TextUtils.isEmpty(pubKeyString)) {
                result.first = missingFieldError("PubKey");
                return false;
            }
            reqContext.setPublicKey(getContext(), pubKeyString);
            configured = true;
        } else if (statusCode == 1003) {
            // 1003 reloads the configuration through updateConfigure and flags configured.
            reqContext.updateConfigure(getContext());
            configured = true;
        }
        // Other statuses return true, and result stays as the base class left it.
        return true;
    }

    /**
     * Stores ConfigureVersion.ErrorDescVer. Returns false when the object or a non-empty value is
     * missing.
     */
    private boolean applyErrorDescVersion(RequestContext reqContext,
            Context f, JSONObject data) {
        JSONObject configureVersion = data.optJSONObject("ConfigureVersion");
        if (configureVersion == null) {
            return false;
        }

        String errorDescVersion = JsonUtils.getString(configureVersion,
                "ErrorDescVer");
        if (!TextUtils.isEmpty(errorDescVersion)) {
            reqContext.setErrorDescVersion(f, errorDescVersion);
            return true;
        }
        return false;
    }

    /**
     * Stores ConfigureVersion.PayConfigVer. Returns false when the object or a non-empty value is
     * missing.
     */
    private boolean applyPayConfigVersion(RequestContext reqContext,
            Context f, JSONObject data) {
        JSONObject configureVersion = data.optJSONObject("ConfigureVersion");
        if (configureVersion == null) {
            return false;
        }

        String payConfigVersion = JsonUtils.getString(configureVersion,
                "PayConfigVer");
        if (!TextUtils.isEmpty(payConfigVersion)) {
            reqContext.setPayConfigVersion(f, payConfigVersion);
            return true;
        }
        return false;
    }

    /**
     * A present but non-numeric value is stored as 0 and still counts as applied. For example, "3"
     * stores 3, "x" stores 0, and an empty value stores nothing and returns false.
     */
    private boolean applyRealNameAuthVersion(RequestContext reqContext,
            Context f, JSONObject data) {
        JSONObject configureVersion = data.optJSONObject("ConfigureVersion");
        if (configureVersion == null) {
            return false;
        }

        String realNameAuthVersionStr = JsonUtils.getString(configureVersion,
                "RealNameAuthVer");
        int realNameAuthVersion = 0;
        if (!TextUtils.isEmpty(realNameAuthVersionStr)) {
            try {
                realNameAuthVersion = Integer.valueOf(realNameAuthVersionStr);
            } catch (Exception e) {
                // 解析失败时按 0 处理
            }
            SdkPreferences.setAuthenticateVersion(f, realNameAuthVersion);
            return true;
        }
        return false;
    }

    private void flushConfig(RequestContext reqContext, Context f) {
        reqContext.saveConfig(f);
    }

    private boolean applyBackCallUrl(RequestContext reqContext, Context f,
            JSONObject data) {
        String backCallUrl = JsonUtils.getString(data, "BackCallUrl");
        if (backCallUrl != null) {
            backCallUrl = backCallUrl.trim();
        }

        if (TextUtils.isEmpty(backCallUrl)) {
            // 不更新
            return false;
        }

        try {
            new URL(backCallUrl);
        } catch (MalformedURLException e) {
            // invalid url
            e.printStackTrace();
            // 不更新
            return false;
        }
        // 可以更新
        SdkConstants.setGameApiUrl(backCallUrl);
        return true;
    }

    /**
     * A non-empty Seda replaces SdkConstants.sessionName; otherwise the previous name stays.
     */
    private boolean applySeda(JSONObject data) {
        String seda = JsonUtils.getString(data, "Seda");
        if (TextUtils.isEmpty(seda)) {
            return false;
        }

        SdkConstants.sessionName = seda;
        return true;
    }

    /**
     * Stores ConfigureVersion.BasicConfigVer. Returns false when the object or a non-empty value
     * is missing.
     */
    private boolean applyBasicConfigVersion(RequestContext reqContext,
            Context f, JSONObject data) {
        JSONObject configureVersion = data.optJSONObject("ConfigureVersion");
        if (configureVersion == null) {
            return false;
        }

        String serverBasicConfigVersion = JsonUtils.getString(configureVersion,
                "BasicConfigVer");
        if (!TextUtils.isEmpty(serverBasicConfigVersion)) {
            reqContext.setBasicConfigVersion(f, serverBasicConfigVersion);
            return true;
        }
        return false;
    }

    /**
     * Requires SdkConfig.sdk_baidu with non-empty appid, appkey and tpl. Any missing piece, or any
     * exception, yields null, which parseResponse reports as an invalid SdkConfig.
     */
    private PassportConfig parseSdkConfig(RequestContext reqContext, Context ctx,
            JSONObject data) {

        try {
            JSONObject sdkConfig = data.optJSONObject("SdkConfig");
            if (sdkConfig == null) {
                return null;
            }

            JSONObject sdkBaidu = sdkConfig.optJSONObject("sdk_baidu");
            if (sdkBaidu == null) {
                return null;
            }
            String appid = JsonUtils.getString(sdkBaidu, "appid");
            String appkey = JsonUtils.getString(sdkBaidu, "appkey");
            String tpl = JsonUtils.getString(sdkBaidu, "tpl");

            if (TextUtils.isEmpty(appid)) {
                return null;
            }
            if (TextUtils.isEmpty(appkey)) {
                return null;
            }
            if (TextUtils.isEmpty(tpl)) {
                return null;
            }

            PassportConfig passportConfig = new PassportConfig();
            passportConfig.setAppId(appid);
            passportConfig.setAppKey(appkey);
            passportConfig.setTemplate(tpl);
            return passportConfig;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Stats are switched on before any check, so they stay on when the block is missing; only Open
     * equal to "0" turns them off. The login entrance preference is written only when sdk_bridetra
     * exists and is true only for OpenLogin "1".
     */
    private void applyBridetraConfig(RequestContext reqContext, Context f,
            JSONObject data) {
        // default value
        SdkSettings.getInstance().setEnableStat(true);
        // 以下是正常流程
        try {
            JSONObject config = data.optJSONObject("SdkConfig");
            if (config == null) {
                return;
            }

            JSONObject bridetraConfig = config.optJSONObject("sdk_bridetra");
            if (bridetraConfig == null) {
                return;
            }
            String open = JsonUtils.getString(bridetraConfig, "Open");
            String openLogin = JsonUtils.getString(bridetraConfig, "OpenLogin");
            if ("0".equals(open)) {
                SdkSettings.getInstance().setEnableStat(false);
            }
            SdkPreferences.setDkLoginEntranceOpen(f, "1".equals(openLogin));
        } catch (Exception e) {
            // ignore
            e.printStackTrace();
        }
    }

    /**
     * Writes the preference only when sdk_91 exists: "1" gives true and any other value gives
     * false. A missing block leaves the stored value untouched.
     */
    private void apply91Config(RequestContext reqContext, Context f, JSONObject data) {
        try {
            JSONObject config = data.optJSONObject("SdkConfig");
            if (config == null) {
                return;
            }
            
            JSONObject ninetyoneConfig = config.optJSONObject("sdk_91");
            if (ninetyoneConfig == null) {
                return ;
            }
            String openLogin = JsonUtils.getString(ninetyoneConfig, "OpenLogin");
            if ("1".equals(openLogin)) {
            	SdkPreferences.set91DkLoginEntranceOpen(f, true);
            } else {
            	SdkPreferences.set91DkLoginEntranceOpen(f, false);
            }
        } catch (Exception e) {
            // ignore
            e.printStackTrace();
        }
        
    }

    /**
     * Auto login turns off only for Open "0", and any other value turns it on. Without sdk_omlet
     * the setting is not touched.
     */
    private void applyOmletConfig(RequestContext reqContext, Context f,
            JSONObject data) {
        try {
            JSONObject config = data.optJSONObject("SdkConfig");
            if (config == null) {
                return;
            }

            JSONObject omletConfig = config.optJSONObject("sdk_omlet");
            if (omletConfig == null) {
                return;
            }
            String open = JsonUtils.getString(omletConfig, "Open");
            if ("0".equals(open)) {
                SdkSettings.getInstance().setAutoLogin(false);
            }else{
            	//default 
            	SdkSettings.getInstance().setAutoLogin(true);
            }
        } catch (Exception e) {
            // ignore
            e.printStackTrace();
        }
    }

    /**
     * The float window is shown only for Open "1" and hidden for any other value. A missing
     * sdk_perf block leaves the setting as it was.
     */
    private void applyPerfConfig(RequestContext reqContext, Context f,
            JSONObject data) {
        try {
            JSONObject config = data.optJSONObject("SdkConfig");
            if (config == null) {
                return;
            }
            JSONObject perfConfig = config.optJSONObject("sdk_perf");
            if (perfConfig == null) {
                return;
            }
            String open = JsonUtils.getString(perfConfig, "Open");
            if ("1".equals(open)) {
                SdkSettings.getInstance().setShowFloatWindow(true);
            } else {
                SdkSettings.getInstance().setShowFloatWindow(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Maps sdk_RealNameAuth onto SdkSettings. Open "1" enables the debug log and Force "1" enables
     * payment. Any CheckWay except "2" enables feedback. Without the block nothing changes.
     */
    private void applyRealNameAuthConfig(Context f, JSONObject data) {
        try {
            JSONObject config = data.optJSONObject("SdkConfig");
            if (config == null) {
                return;
            }
            JSONObject realNameAuthConfig = config
                    .optJSONObject("sdk_RealNameAuth");
            if (realNameAuthConfig == null) {
                return;
            }
            String open = JsonUtils.getString(realNameAuthConfig, "Open");
            SdkSettings.getInstance().setEnableDebugLog("1".equals(open));

            String force = JsonUtils.getString(realNameAuthConfig, "Force");
            SdkSettings.getInstance().setEnablePayment("1".equals(force));

            String checkWay = JsonUtils
                    .getString(realNameAuthConfig, "CheckWay");
            SdkSettings.getInstance().setEnableFeedback(!"2".equals(checkWay));
        } catch (Exception e) {
            // ignore
            e.printStackTrace();
        }
    }

    /**
     * Parses ServerTime as yyyy-MM-dd HH:mm:ss in the device's default time zone and passes epoch
     * milliseconds to Clock. Text that does not parse returns false and leaves the clock
     * unchanged.
     */
    @SuppressLint("SimpleDateFormat")
    private boolean applyServerTime(RequestContext reqContext, JSONObject data) {
        String timeStr = JsonUtils.getString(data, "ServerTime");
        if (TextUtils.isEmpty(timeStr)) {
            return false;
        }
        SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = dtFormat.parse(timeStr);
            Clock.setServerTime(date.getTime());
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Null or empty becomes an empty string, so putEncrypted always receives a non-null value.
     */
    private static String getImei(Context context) {
        String imei = DeviceInfo.getImei(context);
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }
        return "";
    }

    private static String getAdId(Context context) {
        String androidid = DeviceInfo.getAndroidId(context);
        if (!TextUtils.isEmpty(androidid)) {
            return androidid;
        }
        return "";
    }

    private static String getImsi(Context context) {
        String imsi = DeviceInfo.getImsi(context);
        if (!TextUtils.isEmpty(imsi)) {
            return imsi;
        }
        return "";
    }

    /**
     * 只保留字母和数字并转为大写
     */
    private static String getMacAddress(Context context) {
        String macAddr = DeviceInfo.getMacAddress(context);
        if (!TextUtils.isEmpty(macAddr)) {
            // Separators are dropped and letters are upper-cased with the default locale; for
            // example, "0a:1b:2c:3d:4e:5f" becomes "0A1B2C3D4E5F".
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < macAddr.length(); ++i) {
                char c = macAddr.charAt(i);
                if (Character.isLetterOrDigit(c)) {
                    sb.append(c);
                }
            }
            return sb.toString().toUpperCase(Locale.getDefault());
        }
        return "";
    }

    /**
     * Only null is replaced; an empty serial passes through, and putEncrypted treats it as empty.
     */
    private static String getIccid(Context context) {
        String iccid = DeviceInfo.getSimSerialNumber2(context);
        if (iccid == null) {
            iccid = "";
        }
        return iccid;
    }

    /**
     * True after a 1002, 1003 or followed 1004 reply has been parsed by this request.
     */
    public boolean isConfigured() {
        return configured;
    }

    @Override
    protected String getUrl() {
        // Reads the shared URL at send time, so a redirect from an earlier handshake is already in
        // effect.
        if (!TextUtils.isEmpty(SdkConstants.gameApiUrl)) {
            return SdkConstants.gameApiUrl;
        } else {
            return super.getUrl();
        }
    }

    /**
     * True if create was given true, or if this request followed a 1004 redirect.
     */
    public boolean isRedirected() {
        return redirected;
    }

}
