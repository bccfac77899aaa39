/*
 * A LabelValue with an extra id, which ActivityListTask fills from ActivityId.
 */
package com.baidu.bdgame.sdk.pay;

public class ActivityDetail extends LabelValue {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

}
