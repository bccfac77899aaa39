/*
 * Fetches single string settings and announcement lists from a server config that is cached in a
 * local JSON file. Each public fetch wraps a config key in a ConfigRequest and starts it through a
 * LoginFlow. The request's onBegin reads the basic config version, and loadConfig runs a
 * ConfigTask that serves the cached file when the stored version matches; otherwise it downloads
 * the config, writes the file and records the version. Announcements use a refresh interval read
 * the same way, compared with a last-fetch time kept by LoginTypeChecker. Results arrive as a
 * status, a message and a value, with -2 for missing or malformed entries.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * SDK 配置加载器，配置信息见 {@link ServerConfig}
 */

public class ConfigLoader extends JsonFileUtil {
    private static final String BASIC_CONFIG_KEY = "bdp_basic";
    private static final String ANNOUNCEMENT_CONFIG_KEY = "bdp_announcement";

    /**
     * The stored version is parsed as an int, and a missing or non-numeric value yields 0.
     * ConfigTask compares it back as text, so a stored "12" matches a requested "12".
     */
    protected int getSavedVersion(Context context) {
        String version = LoginTypeChecker.getBaseVersion(context);
        try {
            return Integer.parseInt(version);
        } catch (Exception e) {
            return 0;
        }
    }

    protected void saveVersion(Context context, String version) {
        LoginTypeChecker.setBaseVersion(context, version);
    }

    /**
     * 根据登录方式拉取支付创建的密码来源名称
     * @param accountType 登录方式
     */
    public void fetchPayPassword(
            Context context, int accountType, ResultCallback<String> callback) {
        // Account types 0 and 2 map to config keys. Type 1 and any other value throw
        // IllegalArgumentException before any request starts.
        String passwordType = null;
        if (accountType == 0) {
            passwordType = "GetPassword_PayBaidu";
        } else if (accountType == 2) {
            passwordType = "GetPassword_Pay91";
        }
        if (TextUtils.isEmpty(passwordType)) {
            throw new IllegalArgumentException(String.format(
                    "AccountType %d invalid", accountType));
        }
        ConfigRequest request = new ConfigRequest(context, passwordType, callback);
        new LoginFlow(context, request).start();
    }

    /**
     * 拉取用户中心服务电话
     */
    public void fetchServicePhone(Context context, ResultCallback<String> callback) {
        ConfigRequest request = new ConfigRequest(context, "BaiduServicePhone", callback);
        new LoginFlow(context, request).start();
    }

    /**
     * 拉取用户中心样式链接
     */
    public void fetchUserCssUrl(Context context, ResultCallback<String> callback) {
        ConfigRequest request = new ConfigRequest(context, "BaiduUserCssUrl", callback);
        new LoginFlow(context, request).start();
    }

    /**
     * 拉取公告
     */
    public void fetchAnnouncements(
            final Context context, final ResultCallback<List<LabelValue>> callback) {
        fetchAnnounceInterval(context, new ResultCallback<Long>() {
            @Override
            public void onResult(int status, String msg, Long intervalMs) {
                // A null interval (any error or malformed value) or one of 0 or less means the
                // cached announcements are used.
                if (intervalMs == null || intervalMs <= 0) {
                    loadLocalAnnouncements(context, callback);
                } else {
                    long lastAlarm = LoginTypeChecker.getLastAlarmTime(context);
                    long now = Clock.now();
                    // The remote list is fetched when the last-fetch time is 0 or the interval has
                    // passed. For example, interval "30" gives 1,800,000 ms; a fetch 20 minutes
                    // ago is 1,200,000 ms back, so the cache is used.
                    if (lastAlarm == 0 || now - lastAlarm >= intervalMs) {
                        loadRemoteAnnouncements(context, callback);
                    } else {
                        loadLocalAnnouncements(context, callback);
                    }
                }
            }
        });
    }

    private static void loadLocalAnnouncements(
            Context context, ResultCallback<List<LabelValue>> callback) {
        JSONObject data = null;
        AnnouncementList announceList = null;
        data = readFile(context, ANNOUNCEMENT_CONFIG_KEY);
        if (data != null) {
            announceList = AnnouncementList.parse(data);
        }
        // When the file is missing or unparsable, the last-fetch time is reset to 0, so the next
        // call with a positive interval goes to the server.
        if (data == null || announceList == null) {
            LoginTypeChecker.setLastAlarmTime(context, 0);
        }
        if (announceList != null) {
            // Only notices active at the current time are returned.
            callback.onResult(
                    0,
                    "",
                    announceList.getActiveNotices(Clock.now()));
        } else {
            callback.onResult(
                    -2,
                    ANNOUNCEMENT_CONFIG_KEY + ": format error",
                    null);
        }
    }

    private static void loadRemoteAnnouncements(
            final Context context, final ResultCallback<List<LabelValue>> callback) {
        RawJsonRequest request = RawJsonRequest.create(context);
        HttpClient.getInstance().send(request, new ResultCallback<JSONObject>() {
            @Override
            public void onResult(int status, String msg, JSONObject result) {
                if (status == 0 && result != null) {
                    AnnouncementList announceList = AnnouncementList.parse(result);
                    if (announceList != null) {
                        // The last-fetch time advances only when the file was written. The parsed
                        // list is returned to the caller either way.
                        boolean saved = writeFile(context, result, ANNOUNCEMENT_CONFIG_KEY);
                        if (saved) {
                            LoginTypeChecker.setLastAlarmTime(context, Clock.now());
                        }
                        callback.onResult(
                                0,
                                "",
                                announceList.getActiveNotices(Clock.now()));
                        return;
                    }
                }
                // A failure status, a null body or an unparsable body all fall back to the cached
                // file.
                loadLocalAnnouncements(context, callback);
            }
        });
    }

    /**
     * 拉取用户绑定账户的密码
     * @param accountType 账号类型
     */
    public void fetchUserPassword(
            Context context, int accountType, ResultCallback<String> callback) {
        String passwordType = null;
        // Accepts account types 0, 1 and 2; any other value throws IllegalArgumentException.
        if (accountType == 0) {
            passwordType = "GetPassword_UserBaidu";
        } else if (accountType == 1) {
            passwordType = "GetPassword_UserBridetra";
        } else if (accountType == 2) {
            passwordType = "GetPassword_User91";
        }
        if (TextUtils.isEmpty(passwordType)) {
            throw new IllegalArgumentException(String.format(
                    "AccountType %d invalid", accountType));
        }
        ConfigRequest request = new ConfigRequest(context, passwordType, callback);
        new LoginFlow(context, request).start();
    }

    /**
     * 拉取小助手网页版入口url
     */
    public void fetchPhoneAssistantUrl(Context context, ResultCallback<String> callback) {
        ConfigRequest request = new ConfigRequest(context, "BaiduPhoneAssistant_SiteUrl", callback);
        new LoginFlow(context, request).start();
    }

    /**
     * 拉取通行证注册链接
     */
    public void fetchRegisterUrl(Context context, ResultCallback<String> callback) {
        ConfigRequest request = new ConfigRequest(context,
                "BaiduPassportReigster_Url",
                callback);
        new LoginFlow(context, request).start();
    }

    public void fetchTaskOpen(Context context, final ResultCallback<Boolean> callback) {
        // Only platform type 0 queries the server. Any other type reports false with status 0 at
        // once and starts nothing.
        if (0 != PlatformSdk.getManifestPlatformType(context)) {
            if (callback != null) {
                callback.onResult(0, null, false);
            }
            return;
        }
        ConfigRequest request = new ConfigRequest(context,
                "Task_IsOpen",
                new ResultCallback<String>() {
            @Override
            public void onResult(int status, String msg, String value) {
                if (callback == null) {
                    return;
                }
                if (0 != status) {
                    callback.onResult(status, msg, null);
                    return;
                }
                // Only the exact text "1" counts as open; any other value reports false. An error
                // status is passed through with a null value.
                if ("1".equals(value)) {
                    callback.onResult(0, null, true);
                } else {
                    callback.onResult(0, null, false);
                }
            }
        });
        new LoginFlow(context, request).start();
    }

    /**
     * The interval is configured in minutes and delivered in milliseconds. The status is not
     * checked, because every error path here carries a null value, which then fails the empty
     * check.
     */
    private void fetchAnnounceInterval(Context context, ResultCallback<Long> callback) {
        ConfigRequest request = new ConfigRequest(
                context,
                "AnnounceTimeInterval",
                new ResultCallback<String>() {
                    @Override
                    public void onResult(int status, String msg, String value) {
                        if (callback == null) {
                            return;
                        }
                        parseInterval(value, callback);
                    }

                    private void parseInterval(String value, ResultCallback<Long> callback) {
                        if (!TextUtils.isEmpty(value)) {
                            try {
                                // For example, "15" becomes 900,000 ms, while "abc" throws, is
                                // caught and ends as -2 with a format error.
                                final long MILLS_PER_MINUTE = 60 * 1000;
                                callback.onResult(
                                        0,
                                        "",
                                        Long.parseLong(value) * MILLS_PER_MINUTE);
                                return;
                            } catch (Exception ignored) {
                            }
                        }
                        callback.onResult(
                                -2,
                                "AnnounceTimeInterval: format error",
                                null);
                    }
                });
        new LoginFlow(context, request).start();
    }

    private void loadConfig(Context context, String version, ResultCallback<ServerConfig> callback) {
        // Runs the task through the inherited execute; the version string becomes the task's
        // configKey.
        execute(new ConfigTask(context, version, callback));
    }

    /**
     * Looks up one config key inside the MainThreadTask lifecycle, where onBegin starts the load
     * and onConfigLoaded delivers the value.
     */
    class ConfigRequest extends MainThreadTask {
        private String key;
        private ResultCallback<String> callback;
        public ConfigRequest(Context context, String key, ResultCallback<String> callback) {
            super(context);
            this.key = key;
            this.callback = callback;
        }

        @Override
        public void cancel() {

        }

        @Override
        protected void onResult(Context context, int status, String msg) {
            // Passes a status and message from MainThreadTask to the caller without a value.
            if (callback != null) {
                callback.onResult(status, msg, null);
            }
        }

        @Override
        protected void onEnd(Context context) {

        }

        @Override
        protected void onBegin(Context context) {
            String basicVer = RequestContext.getInstance().getBasicConfigVersion();
            // With no basic config version, nothing is loaded and the caller gets -2.
            if (TextUtils.isEmpty(basicVer)) {
                if (callback != null) {
                    callback.onResult(
                            -2,
                            "BasicConfigVer : format error",
                            null);
                }
                return;
            }
            ConfigLoader.this.loadConfig(context, basicVer, new ResultCallback<ServerConfig>() {
                @Override
                public void onResult(int status, String msg, ServerConfig result) {
                    ConfigRequest.this.onConfigLoaded(status, msg, result);
                }
            });
        }

        private void onConfigLoaded(int status, String msg, ServerConfig serverConfig) {
            if (callback == null) {
                return;
            }
            if (serverConfig == null) {
                // A null config with status 0 would look like success, so the status is forced to
                // Integer.MIN_VALUE.
                if (status == 0) {
                    status = Integer.MIN_VALUE;
                }
                callback.onResult(status, msg, null);
            } else {
                String result = serverConfig.getValue(key);
                // A key that is absent or empty in the config is reported as -2, for example
                // "Task_IsOpen: format error".
                if (TextUtils.isEmpty(result)) {
                    callback.onResult(
                            -2,
                            key + ": format error",
                            null);
                } else {
                    callback.onResult(
                            0,
                            "",
                            result);
                }
            }
        }
    }

    /**
     * Loads the config for one version, where configKey holds the version string passed by
     * loadConfig.
     */
    class ConfigTask implements Runnable {
        private Context context;
        private String configKey;
        private ResultCallback<ServerConfig> callback;
        ConfigTask(Context context, String configKey, ResultCallback<ServerConfig> callback) {
            this.context = context;
            this.configKey = configKey;
            this.callback = callback;
        }

        @Override
        public void run() {
            int savedVer = getSavedVersion(context);

            // The cache is tried only when the stored version equals the requested one as text; if
            // the local read fails, the task falls through to the server.
            if (configKey.equals(String.valueOf(savedVer))) {
                if (tryLoadLocal()) {
                    return;
                }
            }

            fetchRemote();
        }

        private boolean tryLoadLocal() {
            if (loadLocal()) {
                return true;
            }
            return false;
        }

        private void fetchRemote() {
            AccountInfoRequest request = AccountInfoRequest.create(context);
            HttpClient.getInstance().send(request, new ResultCallback<ServerConfig>() {
                @Override
                public void onResult(int status, String msg, ServerConfig data) {
                    if (status == 0 && data != null) {
                        JSONObject config = data.getConfig();
                        // The version is recorded only when the config file was written, so a
                        // recorded version is paired with a written file. The downloaded data is
                        // passed to the callback even if the write fails.
                        if (isBasicConfigValid(context, config)) {
                            saveVersion(context, configKey);
                        }
                        if (callback != null) {
                            callback.onResult(0, "", data);
                        }
                        return;
                    }
                    if (callback != null) {
                        callback.onResult(status, msg, null);
                    }
                }
            });
        }

        private boolean loadLocal() {
            JSONObject config = readBasicConfig(context);
            if (config != null) {
                if (callback != null) {
                    callback.onResult(0, "", new ServerConfig(config));
                }
                return true;
            }
            // An unreadable cache resets the stored version to "0", so later runs for a nonzero
            // version skip the cache and fetch again.
            saveVersion(context, "0");
            return false;
        }
    }


    private static boolean isBasicConfigValid(Context context, JSONObject config) {
        // Returns whether writing the config to the bdp_basic file succeeded; the content itself
        // is not inspected.
        return writeFile(context, config, BASIC_CONFIG_KEY);
    }

    private static JSONObject readBasicConfig(Context context) {
        JSONObject result = readFile(context, BASIC_CONFIG_KEY);
        return result;
    }


}
