/*
 * Shows a confirmation dialog with a title, a message and up to two buttons. Callers store these
 * through the setters, and createContentView reads the fields, so they must be set before it runs.
 * A button is configured only when both its text and its listener are present. adjustWindowSize
 * derives the window width from the screen size and orientation.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

/**
 * 确认类对话框
 */
public class ConfirmDialog extends BaseDialog {

    private TextView titleView;
    private TextView contentView;
    private Button confirmButton;
    private String title;
    private String buttonText;
    private String content;
    private float titleSize;
    private View.OnClickListener buttonListener;
    private Button negativeButton;
    private String negativeText;
    private View.OnClickListener negativeListener;
    /**
     * Defaults to suggestion, the same style the two-argument setNegativeButton passes.
     */
    private Style negativeStyle = Style.suggestion;

    /**
     * Look of a button: suggestion is white text on blue, notSuggestion deep gray text on gray.
     */
    public static enum Style {
        suggestion,
        notSuggestion,
    }

    public ConfirmDialog(Context context) {
        super(context);
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        int layout = ResourceHelper.getLayout(context, "bdp_dialog_confirm");
        View view = inflater.inflate(layout, null);
        titleView = (TextView) view.findViewById(ResourceHelper.getId(context,
                "txtTitle"));
        contentView = (TextView) view.findViewById(ResourceHelper.getId(
                context, "txtContent"));
        confirmButton = (Button) view.findViewById(ResourceHelper.getId(
                context, "btnA"));
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            // The size is applied only together with a non-empty title; titleSize stays 0 unless
            // setTitle was called.
            titleView.setTextSize(titleSize);
        }
        if (!TextUtils.isEmpty(content)) {
            // Phone numbers in the message become tappable links.
            contentView.setAutoLinkMask(Linkify.PHONE_NUMBERS);
            contentView.setText(content);
        }
        // Without both a text and a listener, the confirm button is left as the layout defines it.
        if (!TextUtils.isEmpty(buttonText) && buttonListener != null) {
            confirmButton.setText(buttonText);
            confirmButton.setOnClickListener(buttonListener);
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setTextColor(context.getResources().getColor(
                    ResourceHelper.getColor(context, "bdp_white")));
            confirmButton.setBackgroundResource(ResourceHelper.getDrawable(
                    context, "bdp_btn_blue_selector"));
        }
        if (!TextUtils.isEmpty(negativeText) && negativeListener != null) {
            // btnB is looked up only here, so negativeButton stays null when no negative button
            // was configured.
            negativeButton = (Button) view.findViewById(ResourceHelper.getId(
                    context, "btnB"));
            negativeButton.setText(negativeText);
            negativeButton.setOnClickListener(negativeListener);
            negativeButton.setVisibility(View.VISIBLE);
            // The style only chooses the text colour and background resources.
            boolean suggested = negativeStyle == Style.suggestion;
            negativeButton.setTextColor(context.getResources().getColor(
                    ResourceHelper.getColor(context, suggested ? "bdp_white" : "bdp_deep_gray")));
            negativeButton.setBackgroundResource(ResourceHelper.getDrawable(
                    context, suggested ? "bdp_btn_blue_selector" : "bdp_btn_gray_selector"));
        }
        // Turns off cancelling, leaving the button listeners to decide when the dialog closes.
        setCancelable(false);
        return view;
    }

    @Override
    public void adjustWindowSize() {
        // Orientation 1 sizes from screen height: a 1280 px height and an 11 dp margin of 22 px
        // give (1280 - 44) × 1.15 = 1421 px. Orientation 0 uses screen width minus both margins,
        // and any other value leaves the width at 0.
        int orientation = DeviceInfo.getOrientation(context);
        int marginPx = DeviceInfo.dpToPx(context, 11.0f);
        int maxWidth = 0;
        if (orientation == 1) {
            int max = DeviceInfo.getScreenHeight(context) - marginPx * 2;
            maxWidth = (int) (max * 1.15f);
        } else if (orientation == 0) {
            maxWidth = DeviceInfo.getScreenWidth(context) - marginPx * 2;
        }
        getWindow().setLayout(maxWidth, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The size is ignored when the title is empty.
     */
    public void setTitle(String title, float textSize) {
        this.title = title;
        this.titleSize = textSize;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Returns this so calls can be chained.
     */
    public ConfirmDialog setConfirmButton(String text, View.OnClickListener listener) {
        this.buttonText = text;
        this.buttonListener = listener;
        return this;
    }

    /**
     * The message, under the name the two-button callers use.
     */
    public ConfirmDialog setMessage(String message) {
        setContent(message);
        return this;
    }

    /**
     * The confirm button, under the name the two-button callers use.
     */
    public ConfirmDialog setPositiveButton(String text, View.OnClickListener listener) {
        return setConfirmButton(text, listener);
    }

    /**
     * A second button beside the confirm button, shown only with both a text and a listener.
     */
    public ConfirmDialog setNegativeButton(String text, View.OnClickListener listener) {
        return setNegativeButton(text, listener, Style.suggestion);
    }

    public ConfirmDialog setNegativeButton(String text, View.OnClickListener listener, Style style) {
        this.negativeText = text;
        this.negativeListener = listener;
        this.negativeStyle = style;
        return this;
    }
}
