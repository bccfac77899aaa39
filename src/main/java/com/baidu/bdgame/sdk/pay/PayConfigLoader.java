/*
 * Loads the pay channel configuration, using the copy cached on the device under the key bdp_pay
 * and asking the server only when there is no such copy. Work is handed to the inherited execute
 * as Runnable tasks. ChannelLoadTask parses the config into channels for a callback.
 * VersionCheckTask fetches the config again and rewrites the cache when the server version differs
 * from the version stored in SdkPreferences. The two tasks share the cache file and the stored
 * version.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;

import java.util.List;

import org.json.JSONObject;

public class PayConfigLoader extends JsonFileUtil {
    private static final String CONFIG_KEY = "bdp_pay";

    /**
     * A missing or non-numeric stored version reads as 0, so a stored "abc" is compared as "0".
     */
    protected int readStoredVersion(Context context) {
        String version = SdkPreferences.getPluginVersion(context);
        try {
            return Integer.parseInt(version);
        } catch (Exception e) {
            return 0;
        }
    }

    protected void storeVersion(Context context, String version) {
        SdkPreferences.setPluginVersion(context, version);
    }

    /**
     * 与服务端版本比较，异步更新设备上的配置文件
     * @param context 上下文
     * @param version 服务端版本号
     */
    public void checkVersionAsync(Context context, String version) {
        execute(new VersionCheckTask(context, version));
    }

    public void fetchChannelsAsync(Context context, ResultCallback4<List<PayChannel>> callback) {
        execute(new ChannelLoadTask(context, callback));
    }

    class ChannelLoadTask implements Runnable {
        private ResultCallback4<List<PayChannel>> callback;
        private Context context;

        ChannelLoadTask(Context context, ResultCallback4<List<PayChannel>> callback) {
            this.callback = callback;
            this.context = context;
        }

        @Override
        public void run() {
            JSONObject data = readCachedConfig(context);
            // With no cache, the stored version is reset to "0" so that a later version check with
            // any other server version fetches the file again.
            if (data == null) {
                storeVersion(context, "0");
                requestChannels();
            } else {
                deliverChannels(data);
            }
        }

        /**
         * 磁盘数据为空时，从服务端获取数据
         */
        private void requestChannels() {
            PaymentChannelRequest req = PaymentChannelRequest.create(
                    context);

            HttpClient.getInstance().send(req,
                    new ResultCallback4<JSONObject>() {

                        @Override
                        public void onResult(int resultCode, String resultMessage,
                                JSONObject data) {
                            if (resultCode == 0 && data != null) {
                                // The parsed channels are delivered even if writing the cache
                                // fails; only the next load is affected by a failed write.
                                saveConfigIfValid(context, data);
                                deliverChannels(data);
                            } else {
                                // Failure reaches the callback as Integer.MIN_VALUE with a null
                                // list.
                                callback.onResult(Integer.MIN_VALUE, null, null);
                            }
                        }
                    });
        }

        private void deliverChannels(JSONObject data) {
            PaymentChannelParser parser = new PaymentChannelParser();
            List<PayChannel> channels = parser.parseChannels(context, data);
            callback.onResult(0, null, channels);
        }
    }

    class VersionCheckTask implements Runnable {
        private String version;
        private Context context;

        VersionCheckTask(Context context, String version) {
            this.version = version;
            this.context = context;
        }

        @Override
        public void run() {
            // The stored version goes through int parsing before the text comparison, so a server
            // version "07" is compared with "7" and never matches, and the update runs on every
            // check.
            String currentVersion = String.valueOf(readStoredVersion(context));
            if (version.equals(currentVersion)) {
                return;
            }

            requestUpdate();
        }

        private void requestUpdate() {
            PaymentChannelRequest req = PaymentChannelRequest.create(context);

            HttpClient.getInstance().send(req, new ResultCallback4<JSONObject>() {
                @Override
                public void onResult(int resultCode, String resultMessage, JSONObject data) {
                    // The version is stored only after the file has been written, so a failed
                    // write keeps the old version and the next check tries again.
                    if (resultCode == 0 && data != null && saveConfigIfValid(context, data)) {
                        storeVersion(context, version);
                    }
                }
            });
        }
    }

    private static boolean saveConfigIfValid(Context context, JSONObject data) {
        return writeFile(context, data, CONFIG_KEY);
    }

    private static JSONObject readCachedConfig(Context context) {
        return readFile(context, CONFIG_KEY);
    }
}
