package com.baidu.platformsdk.pay.cashier.paychannel;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.bdgame.sdk.pay.BaseChannelAdapter;
import com.baidu.bdgame.sdk.pay.PayChannel;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the adapter's channels in rows of getGroupCount() items. Tapping an enabled item selects
 * it through the adapter.
 */
public class PayChannelListLayout extends LinearLayout {

    private BaseChannelAdapter adapter;
    private List<PayChannelItem> items = new ArrayList<PayChannelItem>();

    public PayChannelListLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setChannelAdapter(BaseChannelAdapter channelAdapter) {
        adapter = channelAdapter;
        build();
    }

    private void build() {
        removeAllViews();
        items.clear();
        int perRow = Math.max(1, adapter.getGroupCount());
        LinearLayout row = null;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (i % perRow == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            final int position = i;
            PayChannelItem item = new PayChannelItem(getContext());
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapter.isItemEnabled(position)) {
                        adapter.selectItem(position);
                    }
                }
            });
            items.add(item);
            row.addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        // The last row is filled up with empty cells so every item keeps the same width.
        if (row != null) {
            for (int i = adapter.getItemCount() % perRow; i > 0 && i < perRow; i++) {
                row.addView(new View(getContext()), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            }
        }
        refresh();
    }

    /**
     * Re-reads each item's icon, label, enabled state and mark from the adapter.
     */
    public void refresh() {
        for (int i = 0; i < items.size() && i < adapter.getItemCount(); i++) {
            PayChannelItem item = items.get(i);
            item.setChannel(adapter.getIconId(i), adapter.getItemLabel(i), adapter.isItemEnabled(i));
            item.setMarkIcon(adapter.getItemOrder(i));
        }
    }

    /**
     * The item showing the channel, or null when the channel is not in this list.
     */
    public PayChannelItem findItem(PayChannel channel) {
        for (int i = 0; i < items.size() && i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) == channel) {
                return items.get(i);
            }
        }
        return null;
    }
}
