/*
 * Uploads a batch of LogTags as one request with id 40 to the user action URL. buildBody sorts the
 * tags and turns them into a TAGLIST array, and parseResponse handles the returned status.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计信息提交
 */

public class TagUploadRequest extends BaseRequest<Void> {
    private List<LogTag> tags;
    private TagUploadRequest(Context context) {
        super(context, SdkConstants.userActionUrl, RequestContext.getInstance());
    }

    public static TagUploadRequest newRequest(Context context, int instType, List<LogTag> tags) {
        TagUploadRequest request = new TagUploadRequest(context);
        request.setRequestId((short) 40);
        request.setRequestType(0);
        request.tags = tags;
        return request;
    }

    @Override
    protected boolean parseResponse(RequestContext context, int statusCode,
                                    Pair<String, Void> parsedResult, JSONObject data) {
        super.parseResponse(context, statusCode, parsedResult, data);
        // Status 0 marks the result "ok", and 40100 clears the session name and user id. The
        // method returns true for every status.
        if (statusCode == 0) {
            // 服务器提示成功
            parsedResult.first = "ok";
        } else if (statusCode == 40100) {
            SdkConstants.sessionName = null;
            SdkSession.getInstance().setUserId(null);
        }
        return true;
    }

    @Override
    protected JSONObject buildBody(RequestContext context) throws JSONException {

        // sort tags by time

        Collections.sort(tags);

        JSONObject body = new JSONObject();
        body.put("VER", "1.0.0");
        JSONArray tagListJson = new JSONArray();
        // Locale.US keeps the digits and format fixed whatever the device locale is.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        boolean enableStat = SdkSettings.getInstance().getEnableStat();
        for (LogTag tag : tags) {
            // PerformanceTag entries are added only when stat is enabled, but every tag is logged
            // whether it is added or skipped.
            if (!(tag instanceof PerformanceTag) || enableStat) {
                tagListJson.put(tag.toJson(dateFormat));
            }
            Logger.verbose(
                    "BaiduPlatformSDK",
                    "tag in request. PerformanceTag: " + (tag instanceof PerformanceTag) + ", "
                    + tag.describe(dateFormat));
        }
        body.put("TAGLIST", tagListJson);
        return body;
    }
}
