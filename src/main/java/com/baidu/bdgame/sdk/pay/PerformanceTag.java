/*
 * LogTag subtype for performance events, whose ids are the TAG_ constants 201 to 224. withState
 * replaces the extend data with a device clock reading and a state flag. TagUploadRequest uploads
 * these tags only when stat collection is enabled.
 */
package com.baidu.bdgame.sdk.pay;

import android.os.SystemClock;

import org.json.JSONException;
import org.json.JSONObject;

public class PerformanceTag extends LogTag {
    public static final int TAG_201 = 201;
    public static final int TAG_202 = 202;
    public static final int TAG_203 = 203;
    public static final int TAG_204 = 204;
    public static final int TAG_205 = 205;
    public static final int TAG_206 = 206;
    public static final int TAG_207 = 207;
    public static final int TAG_208 = 208;
    public static final int TAG_209 = 209;
    public static final int TAG_210 = 210;
    public static final int TAG_211 = 211;
    public static final int TAG_212 = 212;
    public static final int TAG_213 = 213;
    public static final int TAG_214 = 214;
    public static final int TAG_215 = 215;
    public static final int TAG_216 = 216;
    public static final int TAG_217 = 217;
    public static final int TAG_218 = 218;
    public static final int TAG_219 = 219;
    public static final int TAG_220 = 220;
    public static final int TAG_221 = 221;
    public static final int TAG_222 = 222;
    public static final int TAG_223 = 223;
    public static final int TAG_224 = 224;


    protected PerformanceTag(int id) {
        super(id);
    }

    public static PerformanceTag newPerformanceTag(int id) {
        return new PerformanceTag(id);
    }

    /**
     * Replaces any existing extend data, including setStatus fields, with devicestart
     * (elapsedRealtime at this call, as text) and state "1" or "0". It returns this as a LogTag
     * for chaining. On JSONException a warning is logged and extend is left unchanged.
     */
    public LogTag withState(boolean state) {
        long time = SystemClock.elapsedRealtime();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("devicestart", String.valueOf(time));
            jsonObject.put("state", state ? "1" : "0");
            setExtend(jsonObject);
        } catch (JSONException e) {
            Logger.warn("BaiduPlatformSDK",
                    "build performance tag fail: " + time + "," + state);
        }
        return this;
    }
}
