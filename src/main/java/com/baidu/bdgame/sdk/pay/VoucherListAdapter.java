/*
 * Feeds a list of PayChannel objects to BaseChannelAdapter. Icons and mark icons come from
 * ChannelIconMapper, labels from channel names, and clicks and enabled state are passed to the
 * PayChannelPresenter. The adapter keeps the passed list itself, so changes to it appear on the
 * next read by position.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;

import java.util.List;

public class VoucherListAdapter extends BaseChannelAdapter {
    private List<PayChannel> items;
    private PayChannelPresenter listener;
    private int type;

    public VoucherListAdapter(Context context, List<PayChannel> items, int type, PayChannelPresenter listener) {
        super(context);
        this.items = items;
        this.type = type;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public String getItemIconName(int position) {
        return ChannelIconMapper.getChannelIcon(items.get(position).getChannelId());
    }

    @Override
    public String getItemLabelKey(int position) {
        return items.get(position).getChannelName();
    }

    @Override
    public void selectItem(int position) {
        listener.selectChannel(items.get(position));
    }

    @Override
    public int getGroupCount() {
        // The type given to the constructor is returned unchanged as the group count.
        return type;
    }

    @Override
    public int getItemOrder(int position) {
        // The item order is the mark icon value that ChannelIconMapper gives for the channel.
        return ChannelIconMapper.getMarkIcon(getContext(), items.get(position));
    }

    @Override
    public boolean isItemEnabled(int position) {
        return listener.isChannelAvailable(items.get(position));
    }

    @Override
    public PayChannel getItem(int position) {
        return items.get(position);
    }
}
