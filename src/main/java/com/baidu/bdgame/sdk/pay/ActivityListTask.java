/*
 * Requests the activity list (command 374, request mode 4) with an access token and parses the
 * reply into an ActivityListResult. The factory fixes the command, mode and token, and
 * buildRequestBody and getServiceUrl supply the body and endpoint. parseResponse reads
 * ActivityList entries into ActivityDetail objects and gives the ActivityInfo object to the result
 * to build an ActionBundle. Malformed entries are skipped here, whereas ActionInfoTask fails the
 * whole parse.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityListTask extends BaseRequest<ActivityListResult> {

    private String accessToken;

    private ActivityListTask(Context context, String url, RequestContext requestContext) {
        super(context, url, requestContext);
    }

    public static ActivityListTask createActivityList(Context context, String accessToken) {
        ActivityListTask task = new ActivityListTask(context, SdkConstants.activeApiUrl,
                RequestContext.create());
        task.setRequestMode(4);
        task.setCommand((short) 374);
        task.accessToken = accessToken;
        return task;
    }

    @Override
    protected JSONObject buildRequestBody(RequestContext requestContext) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("AccessToken", accessToken);
        return jo;
    }

    @Override
    protected boolean parseResponse(RequestContext requestContext, int command, Pair<String, ActivityListResult> reason, JSONObject data) {

        // A nonzero command returns true without setting a result.
        if (command != 0) {
            return true;
        }

        ActivityListResult result = new ActivityListResult();

        JSONArray activities = JsonUtils.getJSONArray(data, "ActivityList");
        // When ActivityList is absent, activities stays null, and getValidActivities then returns
        // null.
        if (activities != null) {

            List<ActivityDetail> list = new ArrayList<ActivityDetail>();

            for (int i = 0; i < activities.length(); i++) {
                JSONObject activity = activities.optJSONObject(i);
                if (activity == null) {
                    continue;
                }

                String id = JsonUtils.getString(activity, "ActivityId");
                // Entries without an ActivityId are dropped. ActivityMsg and ActivityUrl are not
                // checked, so a kept entry may have an empty label, which getValidActivities
                // filters out later.
                if (TextUtils.isEmpty(id)) {
                    continue;
                }

                String label = JsonUtils.getString(activity, "ActivityMsg");
                String value = JsonUtils.getString(activity, "ActivityUrl");

                ActivityDetail detail = new ActivityDetail();
                detail.setId(id);
                detail.setLabel(label);
                detail.setValue(value);

                list.add(detail);
            }

            result.setActivities(list);

        }

        // parseActivityInfo is called even when ActivityInfo is missing.
        JSONObject actionInfo = JsonUtils.getJSONObject(data, "ActivityInfo");
        result.parseActivityInfo(actionInfo);

        reason.second = result;

        return true;
    }

    @Override
    protected String getServiceUrl() {
        // Uses the current activeApiUrl when it is non-empty, otherwise the base class URL.
        if (!TextUtils.isEmpty(SdkConstants.activeApiUrl)) {
            return SdkConstants.activeApiUrl;
        }
        return super.getServiceUrl();
    }
}
