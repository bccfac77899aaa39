/*
 * Statistic record holding a numeric id, an elapsed-time stamp, a wall-clock stamp, two session
 * identifiers and an optional extend JSON object. newTag stamps the current time, while fromRecord
 * takes the elapsed stamp from a string. setStatus adds status fields to extend, and toJson turns
 * the tag into the upload form. compareTo orders tags by elapsedTime, which is what
 * TagUploadRequest's sort relies on.
 */
package com.baidu.bdgame.sdk.pay;

import android.os.SystemClock;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LogTag implements Comparable {
    private int id;
    private long elapsedTime;
    private long createTime;
    private JSONObject extend;

    private String accessToken;
    private String userId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public JSONObject getExtend() {
        return extend;
    }

    public LogTag setExtend(JSONObject extend) {
        this.extend = extend;
        return this;
    }

    protected LogTag(int id) {
        this.id = id;

        // elapsedRealtime counts milliseconds since boot, including sleep, and is the stamp used
        // for sorting and for TIME. createTime is wall-clock time and is used only by describe.
        elapsedTime = SystemClock.elapsedRealtime();
        createTime = System.currentTimeMillis();

        accessToken = SdkSession.getInstance().getUserId();
        userId = SdkSession.getInstance().getAuthToken();
    }

    public LogTag(int id, String createTimeStr, String userId) {
        this.id = id;
        // The string is parsed as the elapsed stamp, so null or non-numeric text throws
        // NumberFormatException. createTime is still the current wall time.
        elapsedTime = Long.valueOf(createTimeStr);
        createTime = System.currentTimeMillis();
        accessToken = userId;
        this.userId = SdkSession.getInstance().getAuthToken();
    }

    public static LogTag newTag(int id) {
        return new LogTag(id);
    }

    public static LogTag fromRecord(int id, String createTime, String userId) {
        LogTag tag = new LogTag(id, createTime, userId);

        return tag;
    }

    /**
     * 设置tag的状态, 错误码以及错误描述
     */
    public LogTag setStatus(PayResultType status, String statusDesc, String payId) {
        try {
            // extend is created only when needed, so a status can be added with or without earlier
            // extend data; repeated calls overwrite the same keys.
            if (extend == null) {
                extend = new JSONObject();
            }
            extend.put("StatusDesc", statusDesc != null ? statusDesc : "");
            extend.put("PayID", payId != null ? payId : "");
            // Success and submit both map to 0, fail to 1, cancel to 2 and notSupport to 3. Other
            // values leave StatusCode as it was. A null status throws NullPointerException, which
            // the JSONException catch does not handle.
            switch (status) {
                case success:
                    extend.put("StatusCode", 0);
                    break;
                case fail:
                    extend.put("StatusCode", 1);
                    break;
                case cancel:
                    extend.put("StatusCode", 2);
                    break;
                case notSupport:
                    extend.put("StatusCode", 3);
                    break;
                case submit:
                    extend.put("StatusCode", 0);
                    break;
                default:
            }
        } catch (JSONException ignored) {
        }
        return this;
    }

    public JSONObject toJson(SimpleDateFormat dateFormat) {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("ID", String.valueOf(id));
            // TIME comes from elapsedTime converted through Clock.toTimeMillis, not from
            // createTime.
            jsonBody.put("TIME", dateFormat.format(new Date(Clock.toTimeMillis(elapsedTime))));

            if (!TextUtils.isEmpty(accessToken)) {
                jsonBody.put("AccessToken", accessToken);
            }
            if (extend != null) {
                String extendJson = extend.toString();

                if (!TextUtils.isEmpty(extendJson)) {
                    // ExtendJson is the UTF-8 bytes of extend's JSON text, Base64-encoded. Any
                    // exception while building is swallowed and the partly filled body is
                    // returned.
                    jsonBody.put("ExtendJson", Base64.encode(extendJson.getBytes("utf-8")));
                    Logger.verbose("BaiduPlatformSDK", "extendJson: " + extendJson);
                }
            }
        } catch (Exception ignored) {
        }
        return jsonBody;
    }

    public String describe(SimpleDateFormat dateFormat) {
        String extendString = (extend == null) ? "null" : extend.toString();
        return "id: " + id +
                ", time: " + dateFormat.format(new Date(createTime)) +
                ", extend: " + extendString;
    }

    /**
     * Orders tags by ascending elapsedTime. Equal stamps compare as 0, and because
     * Collections.sort is stable, such tags keep their list order.
     */
    public int compareByTime(LogTag tag) {
        if (elapsedTime < tag.elapsedTime) {
            return -1;
        } else if (elapsedTime == tag.elapsedTime) {
            return 0;
        } else {
            return 1;
        }
    }


    @Override
    public int compareTo(Object another) {
        // An argument that is not a LogTag throws ClassCastException.
        return compareByTime((LogTag) another);
    }
}
