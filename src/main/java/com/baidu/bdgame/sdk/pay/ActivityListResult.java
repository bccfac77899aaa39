/*
 * Holds the activities parsed by ActivityListTask, plus an ActionBundle built from the
 * ActivityInfo JSON object.
 */
package com.baidu.bdgame.sdk.pay;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ActivityListResult {

    private List<ActivityDetail> activities;
    private ActionBundle activityInfo;

    public List<ActivityDetail> getActivities() {
        return activities;
    }

    public void setActivities(List<ActivityDetail> activities) {
        this.activities = activities;
    }

    /**
     * Returns null when the list is null or empty. Otherwise it returns a new list without the
     * entries whose label is null or empty, and the stored list is left unchanged. For example,
     * labels "a", "" and null give a one-entry list.
     */
    public List<ActivityDetail> getValidActivities() {
        if (activities == null || activities.isEmpty()) {
            return null;
        }
        List<ActivityDetail> list = new ArrayList<ActivityDetail>();
        for (ActivityDetail each : activities) {
            if (TextUtils.isEmpty(each.getLabel())) {
                continue;
            }
            list.add(each);
        }
        return list;
    }

    public ActionBundle getActivityInfo() {
        return activityInfo;
    }

    /**
     * Passes json straight to ActionBundle.ofExtraJson; ActivityListTask calls this with whatever
     * JsonUtils.getJSONObject returned, even when ActivityInfo was absent.
     */
    public void parseActivityInfo(JSONObject json) {
        activityInfo = ActionBundle.ofExtraJson(json);
    }
}
