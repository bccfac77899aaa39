/*
 * Plain holder for four session strings, with static conversion to and from a JSONObject under
 * fixed keys. fromJson fills absent keys with empty strings, and toJson writes null or empty
 * fields as empty strings. A round trip therefore turns any null field into an empty one.
 */
package com.baidu.bdgame.sdk.pay;

import android.text.TextUtils;

import org.json.JSONObject;

public class SessionInfo {


    /**
     * fromJson and toJson share these keys, so changing one changes the stored format in both
     * directions.
     */
    private static final String KEY_ID = "id";
    private static final String KEY_TIME = "time";
    private static final String KEY_ACCESS_TOKEN = "accesstoken";
    private static final String KEY_EXTEND_JSON = "extendjson";


    private String id;
    private String time;
    private String accessToken;
    private String extendJson;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getExtendJson() {
        return extendJson;
    }

    public void setExtendJson(String extendJson) {
        this.extendJson = extendJson;
    }

    /**
     * optString with a "" fallback makes a missing key yield an empty string instead of an
     * exception. A null jsonObject throws NullPointerException to the caller.
     */
    public static SessionInfo fromJson(JSONObject jsonObject) {
        SessionInfo accountInfo = new SessionInfo();
        accountInfo.setId(jsonObject.optString(KEY_ID, ""));
        accountInfo.setTime(jsonObject.optString(KEY_TIME, ""));
        accountInfo.setAccessToken(jsonObject.optString(KEY_ACCESS_TOKEN, ""));
        accountInfo.setExtendJson(jsonObject.optString(KEY_EXTEND_JSON, ""));
        return accountInfo;
    }

    public static JSONObject toJson(SessionInfo sessionInfo) {
        JSONObject jsonObject = new JSONObject();
        try {
            // A null sessionInfo throws NullPointerException inside the try, and the catch turns
            // it into a null return. Callers must handle that null.
            jsonObject.put(KEY_ID, TextUtils.isEmpty(sessionInfo.id) ? "" : sessionInfo.id);
            jsonObject.put(KEY_TIME, TextUtils.isEmpty(sessionInfo.time) ? "" : sessionInfo.time);
            jsonObject.put(KEY_ACCESS_TOKEN, TextUtils.isEmpty(sessionInfo.accessToken) ? "" : sessionInfo.accessToken);
            jsonObject.put(KEY_EXTEND_JSON, TextUtils.isEmpty(sessionInfo.extendJson) ? "" : sessionInfo.extendJson);

            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
