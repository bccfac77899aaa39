/*
 * Holds one payment channel read from the pay config: its id, its display name, its sort priority
 * and the products whose ranges decide which order amounts it accepts.
 */
package com.baidu.bdgame.sdk.pay;

import java.util.List;

public class PayChannel {

    private String channelName;
    private String channelId;
    /**
     * Zero means unranked; when channels are sorted, any other value, negative ones included,
     * moves a channel ahead of the zero-priority ones.
     */
    private int priority = 0;
    private List<PayProduct<?>> products;

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public List<PayProduct<?>> getProducts() {
        return products;
    }

    public void setProducts(List<PayProduct<?>> products) {
        this.products = products;
    }
}
