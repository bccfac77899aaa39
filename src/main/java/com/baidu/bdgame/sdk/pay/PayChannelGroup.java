/*
 * Bundles the sorted channel list for the pay screen, with the last-used channel and the Baidu
 * bean channel held apart from the rest.
 */
package com.baidu.bdgame.sdk.pay;

import java.util.List;

public class PayChannelGroup {
    /**
     * Null when no channel matches the stored last-used id.
     */
    private PayChannel primaryChannel;
    private PayChannel secondaryChannel;
    /**
     * Channels left after the primary and secondary ones were taken out, so neither of those
     * appears here again.
     */
    private List<PayChannel> channels;

    public PayChannel getPrimaryChannel() {
        return primaryChannel;
    }

    public void setPrimaryChannel(PayChannel primaryChannel) {
        this.primaryChannel = primaryChannel;
    }

    public PayChannel getSecondaryChannel() {
        return secondaryChannel;
    }

    public void setSecondaryChannel(PayChannel secondaryChannel) {
        this.secondaryChannel = secondaryChannel;
    }

    public List<PayChannel> getChannels() {
        return channels;
    }

    public void setChannels(List<PayChannel> channels) {
        this.channels = channels;
    }

}
