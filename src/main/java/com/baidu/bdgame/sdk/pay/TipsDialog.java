/*
 * Two-button dialog built from the bdp_tips_dialog layout. Its views are found in the constructor,
 * their texts and the title bar are set through the setters, and clicks are forwarded to a
 * TipsListener. The width is recomputed each time the dialog is shown.
 */
package com.baidu.bdgame.sdk.pay;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class TipsDialog extends Dialog implements View.OnClickListener {

    private TipsListener listener;
    private TextView contentText;
    private TextView titleText;
    private View titleBar;
    private Button okButton;
    private Button cancelButton;


    public interface TipsListener {
        void onOkClick();
        void onCancelClick();
    }

    public TipsDialog(Context context) {
        super(context, ResourceHelper.getStyleId(context, "bdp_dialog_style"));
        // Views are found inside the constructor, so the setters can be used right after
        // construction. An override of initViews runs before subclass fields are initialised.
        initViews(context);
    }

    protected void initViews(Context context) {
        View view = LayoutInflater.from(context)
                .inflate(ResourceHelper.getLayoutId(context, "bdp_tips_dialog"), null);

        titleBar = view.findViewById(ResourceHelper.getViewId(context, "bdpTitle"));

        titleText = (TextView) view.findViewById(ResourceHelper.getViewId(context, "bdpTitleText"));
        contentText = (TextView) view.findViewById( ResourceHelper.getViewId(context, "bdpContentText"));

        cancelButton = (Button) view.findViewById( ResourceHelper.getViewId(context, "btnCancel"));
        cancelButton.setOnClickListener(this);

        okButton = (Button) view.findViewById(ResourceHelper.getViewId(context, "bdpOk"));
        okButton.setOnClickListener(this);

        setContentView(view);
    }

    @Override
    public void onClick(View v) {
        // Without a listener, clicks do nothing. The dialog is not dismissed here in either case.
        if (listener == null) {
            return;
        }

        if (v == cancelButton) {
            listener.onCancelClick();
        } else if (v == okButton) {
            listener.onOkClick();
        }
    }

    @Override
    public void show() {
        super.show();
        // The width is set after super.show, so each showing uses the current orientation and
        // screen size.
        adjustWidth();
    }

    public void adjustWidth() {
        int width = 0;
        int h_padding = DeviceInfo.dpToPx(getContext(), 11.0F);
        int orientation = DeviceInfo.getOrientation(getContext());
        // Orientation 1 uses the screen height minus padding on both sides, times 1.15;
        // orientation 0 uses the screen width minus padding; any other value leaves the width at
        // 0. For example, with 22 px of padding and a height of 1280, (1280−44)×1.15 = 1421.4,
        // which truncates to 1421.
        if (orientation == 1) {
            width = (int) ((DeviceInfo.getScreenHeight(getContext()) - h_padding * 2) * 1.15F);
        } else if (orientation == 0) {
            width = DeviceInfo.getScreenWidth(getContext()) - h_padding * 2;
        }
        getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    public void setContentText(String content) {
        contentText.setText(content);
    }

    public void setCancelText(String text) {
        cancelButton.setText(text);
    }

    public void setOkText(String text) {
        okButton.setText(text);
    }

    public void setTitleBarVisible(boolean visible) {
        // GONE also removes the space the title bar takes.
        titleBar.setVisibility(visible? View.VISIBLE : View.GONE);
    }

    public void setListener(TipsListener listener) {
        this.listener = listener;
    }
}
