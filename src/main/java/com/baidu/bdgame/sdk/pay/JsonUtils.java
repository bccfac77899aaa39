/*
 * Turns raw byte responses into JSON or text and reads loosely typed values out of org.json
 * objects. parseJsonOrText decodes bytes through bytesToString, trims them and parses only text
 * that opens with a brace or bracket. In each getter a missing key or a JSON null yields null, and
 * a value of the wrong type yields null instead of throwing.
 */
package com.baidu.bdgame.sdk.pay;

import java.io.UnsupportedEncodingException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * JSON的通用工具方法,规范JSON的处理
 * 
 */
public class JsonUtils {

    /**
     * 将输入解析成JSON对象或字符串。
     * 
     * @param data
     * @param encoding
     * @return
     * @throws JSONException
     */
    public static Object parseJsonOrText(byte[] data, String encoding) throws JSONException {

        // Null input returns null before decoding; an unsupported encoding also gives a null text
        // and so a null result.
        if (null == data) {
            return null;
        }

        Object result = null;
        String text = bytesToString(data, encoding);

        if (null != text) {
            text = text.trim();
            // Text opening with { or [ comes back as a JSONObject or JSONArray, or throws
            // JSONException if malformed; any other text is returned trimmed.
            if (text.startsWith("{") || text.startsWith("[")) {
                result = new JSONTokener(text).nextValue();
            }
        }

        return null != result ? result : text;
    }

    public static String bytesToString(byte[] data, String encodng) {
        String string = null;
        try {
            string = null == data ? null : new String(data, encodng);
        } catch (UnsupportedEncodingException e) {
        }
        return string;
    }

    public static String getString(JSONObject json, String key) {

        Object obj = json.opt(key);

        if (obj == null) {
            return null;
        }

        if (JSONObject.NULL.equals(obj)) {
            return null;
        }

        // Any non-null value is stringified, so a number 5 gives "5" and a nested object gives its
        // JSON text.
        return obj.toString();
    }

    public static Boolean getBoolean(JSONObject json, String key) {

        Object obj = json.opt(key);
        if (obj == null) {
            return null;
        }

        if (JSONObject.NULL.equals(obj)) {
            return null;
        }

        // Only a real JSON boolean is accepted; the string "true" gives null.
        if (obj instanceof Boolean) {
            return (Boolean) obj;
        }

        return null;
    }

    /**
     * 从JSON数据中提取对应key的数字。
     * 
     * @param json
     * @param key
     * @return
     */
    public static Number getNumber(JSONObject json, String key) {

        Object obj = json.opt(key);
        if (obj == null) {
            return null;
        }

        if (JSONObject.NULL.equals(obj)) {
            return null;
        }

        if (obj instanceof Number) {
            return (Number) obj;
        }

        // NumberFormat.parse reads the longest numeric prefix, so "12.5" gives 12.5, "1,234" gives
        // 1234 and "12px" gives 12.
        try {
            // Parses with a fixed locale, as JSON writes a decimal point on every device; text that
            // fails to parse gives null.
            return NumberFormat.getInstance(Locale.US).parse(obj.toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static JSONArray getJSONArray(JSONObject json, String key) {
        Object obj = json.opt(key);
        if (obj == null) {
            return null;
        }

        if (JSONObject.NULL.equals(obj)) {
            return null;
        }

        if (obj instanceof JSONArray) {
            return (JSONArray) obj;
        }

        return null;
    }

    public static JSONObject getJSONObject(JSONObject json, String key) {
        Object obj = json.opt(key);
        if (obj == null) {
            return null;
        }

        if (JSONObject.NULL.equals(obj)) {
            return null;
        }

        if (obj instanceof JSONObject) {
            return (JSONObject) obj;
        }

        return null;
    }

    /**
     * 输入给定的数据是不是JSONObject类型
     * 
     * @param data
     * @return
     */
    public static boolean isJsonObject(String data) {

        try {
            // The whole string is parsed only to test it; the object is discarded, and a JSON
            // array or plain text counts as false.
            new JSONObject(data);
        } catch (JSONException e) {
            return false;
        }

        return true;
    }
}
