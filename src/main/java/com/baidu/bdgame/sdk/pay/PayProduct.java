/*
 * Holds one configuration entry under a pay channel: display text, links, a status and a range,
 * plus a typed payload for the data a particular control needs. PayChannelHelper treats startTime
 * and endTime as inclusive amount bounds.
 */
package com.baidu.bdgame.sdk.pay;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付渠道下的一项配置数据，特定控件需要的数据放在payload中
 */
public class PayProduct<T> {

    private String name;
    private String description = "";
    private String iconUrl;
    private String linkUrl;
    private int status = 0;
    /**
     * The defaults of 0 and Long.MAX_VALUE mean an entry with no bounds set accepts any
     * nonnegative amount in the helper's range checks.
     */
    private long startTime = 0;
    private long endTime = Long.MAX_VALUE;
    /**
     * Starts as an empty, mutable list; setAmounts replaces the list object instead of copying
     * values into it.
     */
    private List<Long> amounts = new ArrayList<Long>(1);
    private String remark = "";
    private String tag;
    /**
     * For game card channels the helper casts this to PayChannelInfo, so entries under those
     * channels need that payload type.
     */
    private T payload;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public T getPayload() {
        return payload;
    }

    public void setPayload(T payload) {
        this.payload = payload;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public List<Long> getAmounts() {
        return amounts;
    }

    public void setAmounts(List<Long> amounts) {
        this.amounts = amounts;
    }

}
