package com.baidu.platformsdk.pay.cashier.paychannel;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One channel in the channel list: its icon over its name, with an optional mark (discount,
 * rebate, ...) in the top right corner.
 */
public class PayChannelItem extends FrameLayout {

    private ImageView iconView;
    private TextView labelView;
    private ImageView markView;

    public PayChannelItem(Context context) {
        super(context);
        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setGravity(Gravity.CENTER);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        body.setPadding(padding, padding, padding, padding);
        iconView = new ImageView(context);
        body.addView(iconView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        labelView = new TextView(context);
        labelView.setGravity(Gravity.CENTER);
        labelView.setTextColor(Color.DKGRAY);
        body.addView(labelView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addView(body, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        markView = new ImageView(context);
        markView.setVisibility(GONE);
        addView(markView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.RIGHT));
    }

    void setChannel(int iconId, String label, boolean enabled) {
        iconView.setImageResource(iconId);
        labelView.setText(label);
        setEnabled(enabled);
        iconView.setEnabled(enabled);
        labelView.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.4f);
    }

    /**
     * Shows the mark drawable; 0 hides the mark.
     */
    public void setMarkIcon(int markIconId) {
        if (markIconId == 0) {
            markView.setVisibility(GONE);
        } else {
            markView.setImageResource(markIconId);
            markView.setVisibility(VISIBLE);
        }
    }
}
