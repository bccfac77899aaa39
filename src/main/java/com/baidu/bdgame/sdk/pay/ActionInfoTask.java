/*
 * Builds a request (command 308, request mode 4) that sends an access token and turns the JSON
 * reply into an ActionResult. The static factory is the only way to get an instance, because the
 * constructor is private; it fills in the command, mode and token that buildRequestBody and
 * getServiceUrl later use. parseResponse checks ActionType, wraps an optional ActionInfo string in
 * an ActionBundle and collects ActivityList entries as label/value pairs. On success it puts the
 * result in reason.second; on failure it puts the error text in reason.first.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionInfoTask extends BaseRequest<ActionResult> {

    /**
     * Sent under the "AccessToken" key; only the factory sets it.
     */
    private String accessToken;

    private ActionInfoTask(Context context, String url, RequestContext requestContext) {
        super(context, url, requestContext);
    }

    public static ActionInfoTask createActionInfo(Context context, String accessToken) {
        // The URL here is read from SdkConstants.activeApiUrl when the task is created, and
        // getServiceUrl reads that value again when the task runs.
        ActionInfoTask task = new ActionInfoTask(context, SdkConstants.activeApiUrl, RequestContext.create());
        task.setRequestMode(4);
        task.setCommand((short) 308);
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
    protected String getServiceUrl() {
        // Uses the current activeApiUrl when it is non-empty; when it is null or empty, the base
        // class URL is used instead.
        if (!TextUtils.isEmpty(SdkConstants.activeApiUrl)) {
            return SdkConstants.activeApiUrl;
        }
        return super.getServiceUrl();
    }

    @Override
    protected boolean parseResponse(RequestContext requestContext, int command, Pair<String, ActionResult> reason, JSONObject data) {
        // A nonzero command returns true without setting reason.second, so the caller gets no
        // ActionResult.
        if (command != 0) {
            return true;
        }

        ActionResult actionResult = new ActionResult();

        String actionType = JsonUtils.getString(data, "ActionType");
        // A missing or empty ActionType fails the parse with a missing-field message.
        if (TextUtils.isEmpty(actionType)) {
            reason.first = missingField("ActionType");
            return false;
        }
        try {
            int type = Integer.parseInt(actionType);
            // Values 0 to 3 are kept as they are, and any other integer, for example 7, is stored
            // as 0. A non-numeric value such as "x" throws and fails the parse with an
            // invalid-field message.
            switch (type) {
                case 0:
                case 1:
                case 2:
                case 3:
                    actionResult.setActionType(type);
                    break;
                default:
                    actionResult.setActionType(0);
                    break;
            }
        } catch (Exception e) {
            reason.first = invalidField("ActionType");
            return false;
        }

        String actionInfo = JsonUtils.getString(data, "ActionInfo");
        // ActionInfo is optional; when it is absent, actionInfo stays null on the result.
        if (!TextUtils.isEmpty(actionInfo)) {
            actionResult.setActionInfo(ActionBundle.ofActionInfo(actionInfo));
        }

        JSONArray activityList = data.optJSONArray("ActivityList");
        // The list is always set on the result, and it is empty when ActivityList is absent.
        List<LabelValue> activityArray = new ArrayList<LabelValue>(2);
        if (activityList != null) {

            for (int i = 0; i < activityList.length(); i++) {
                JSONObject activityObj = activityList.optJSONObject(i);
                // Entries that are not objects are skipped, but an object without ActivityName
                // fails the whole parse.
                if (activityObj == null) {
                    continue;
                }

                String activityName = JsonUtils.getString(activityObj, "ActivityName");
                if (TextUtils.isEmpty(activityName)) {
                    reason.first = invalidField("ActivityName");
                    return false;
                }
                // ActivityUrl is not checked and may be null or empty.
                String activityUrl = JsonUtils.getString(activityObj, "ActivityUrl");

                LabelValue activityPayment = new LabelValue();
                activityPayment.setLabel(activityName);
                activityPayment.setValue(activityUrl);

                activityArray.add(activityPayment);
            }
        }
        actionResult.setActivities(activityArray);

        reason.second = actionResult;

        return true;
    }
}
