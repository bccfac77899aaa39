package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 错误解析器。
 */
class ErrorCodeResolver extends JsonFileUtil {
    private static final String ERROR_KEY = "bdp_error";

    void checkUpdate(final Context context, final String ver) {
        ConfigFetchTask task = new ConfigFetchTask(context, ver);
        execute(task);
    }
    
    class ConfigFetchTask implements Runnable {
        private Context appContext;
        private String channel;
        ConfigFetchTask(Context context, String channel) {
            this.channel = channel;
            this.appContext = context;
        }
        @Override
        public void run() {
            int localCode = getStoredCode(appContext);
            String localcfg = String.valueOf(localCode);
            if(channel.equals(localcfg))
                return;
            fetchUpdate();
        }
        
        private void fetchUpdate() {
            ErrorDescListRequest requestMessage = ErrorDescListRequest.create(appContext);
            HttpClient.getInstance().request(requestMessage, new ResultCallback() {

                public void onResult(int resultCode, String desc, JSONObject result) {
                    if (resultCode == 0 && result != null) {
                        boolean succ = ErrorCodeResolver.checkErrorConfig(appContext, result);
                        if (succ) {
                            saveStoredCode(appContext, channel);
                        }
                    }
                }

                @Override
                public void onResult(int resultCode, String desc, Object result) {
                    onResult(resultCode, desc, (JSONObject) result);
                }
            });
        }
    }
    
    /**
     * 保存错误码描述配置表。
     */
    private static synchronized boolean checkErrorConfig(Context context, JSONObject cfgJecfgObj) {
        return writeFile(context, cfgJecfgObj, ERROR_KEY);
    }
    
    private static synchronized  JSONObject loadErrorConfig(Context context) {
        JSONObject kvRows = readFile(context, ERROR_KEY);
        return kvRows;
    }

    private static JSONObject loadErrorConfigFallback(Context context) {
        return readRawResource(context, ERROR_KEY, false);
    }

    protected int getStoredCode(Context context) {
        String verStr = LoginTypeChecker.getCachedVersion(context);
        try {
            return Integer.parseInt(verStr);
        } catch (Exception e) {
            return 0;
        }
    }

    protected void saveStoredCode(Context context, String storedCode) {
        LoginTypeChecker.setCachedVersion(context, storedCode);
    }
    
    public Pair<Integer, String> getErrorResult(Context context, int code) {
        Pair<Integer, String> localResult = getErrorFromLocal(context, code);
        if (localResult != null) {
            return localResult;
        }

        Pair<Integer, String> onlineResult = getErrorFromRemote(context, code);
        if (onlineResult != null) {
            return onlineResult;
        }

        int errorCode = code;
        String errorDesc = context.getString(ResourceUtils.getStringId(context, "bdp_request_net_error"));
        return new Pair<Integer, String>(errorCode, errorDesc);
    }

    private static Pair<Integer, String> getErrorFromLocal(Context context, int code) {
        JSONObject errorObj = loadErrorConfig(context);
        if (errorObj != null) {
            String errorDesc = getErrorMessage(errorObj, code);
            if (!TextUtils.isEmpty(errorDesc)) {
                return new Pair<Integer, String>(code, errorDesc);
            }
        }
        return null;
    }

    private static Pair<Integer, String> getErrorFromRemote(Context context, int code) {
        JSONObject errorObj = loadErrorConfigFallback(context);
        if (errorObj != null) {
            String errorDesc = getErrorMessage(errorObj, code);
            if (!TextUtils.isEmpty(errorDesc)) {
                return new Pair<Integer, String>(code, errorDesc);
            }
        }
        return null;
    }
    
    /**
     * 通过错误码，获取错误信息描述。
     * @return 错误信息描述
     */
    private static String getErrorMessage(JSONObject errJson, int errorCode) {
        String errorDesc = errJson.optString(String.valueOf(errorCode));
        if (!TextUtils.isEmpty(errorDesc)) {
            return errorDesc;
        }

        return errJson.optString("Default", null);
    }

}
