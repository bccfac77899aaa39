/*
 * Plain holder for the parsed action reply: an action type, an optional ActionBundle and a list of
 * label/value activity entries, set only through setters and not validated here.
 */
package com.baidu.bdgame.sdk.pay;

import java.util.List;

public class ActionResult {

    private List<LabelValue> activities;

    private ActionBundle actionInfo;

    /**
     * ActionInfoTask stores 0 to 3 here and maps any other server value to 0.
     */
    private int actionType;

    public List<LabelValue> getActivities() {
        return activities;
    }

    public void setActivities(List<LabelValue> activities) {
        this.activities = activities;
    }

    public ActionBundle getActionInfo() {
        return actionInfo;
    }

    public void setActionInfo(ActionBundle actionInfo) {
        this.actionInfo = actionInfo;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }
}
