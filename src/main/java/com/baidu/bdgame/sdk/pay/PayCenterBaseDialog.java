/*
 * Base for the pay-center's centred, non-cancelable dialogs. The subclass supplies the content
 * view, and this class installs it with a shared background in onCreate. The width is recalculated
 * from the current orientation each time the dialog is shown, and callers may call
 * applyDialogWidth again after the orientation changes.
 */
package com.baidu.bdgame.sdk.pay;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public abstract class PayCenterBaseDialog extends Dialog implements android.view.View.OnClickListener {

    protected Context context;
    protected Handler handler;

    public PayCenterBaseDialog(Context context) {
        super(context, ResourceUtils.getStyleId(context, "bdp_dialog_style"));
        this.context = context;
        // Set in the constructor, so the fullscreen flag is in place before the window is first
        // shown.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        handler = new Handler(context.getMainLooper());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
    }

    private void initWindow() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The subclass builds and binds its view, the onContentCreated hook sees it, and only then
        // is it installed as the content.
        View contentView = createContentView(inflater);
        onContentCreated(contentView);
        setContentView(contentView);
        getWindow().setBackgroundDrawable(
                context.getResources().getDrawable(
                        ResourceUtils.getDrawableId(context, "bdp_paycenter_bg_dialog_alert")));
        getWindow().setGravity(Gravity.CENTER_VERTICAL);
        setCancelable(false);
    }

    protected abstract View createContentView(LayoutInflater inflater);
    protected void onContentCreated(View v) {}

    @Override
    public void show() {
        super.show();
        applyDialogWidth();
    }

    /**
     * The width depends on the orientation value. For 1 it is (screen height − 2 × margin) × 1.15;
     * for 0 it is screen width − 2 × margin; for any other value it stays 0. With a 720 px height
     * and a 33 px margin, 1 gives (720 − 66) × 1.15 = 752.1, which is truncated to 752. The
     * orientation value is returned.
     */
    public int applyDialogWidth() {
        int orientation = DeviceInfo.getOrientation(context);
        int margin = DeviceInfo.dpToPx(context, 11.0F);
        int dialogWidth = 0;
        if (orientation == 1) {
            dialogWidth = (int)((DeviceInfo.getScreenHeight(context) - margin * 2) * 1.15f);
        }
        else if (orientation == 0) {
            dialogWidth = DeviceInfo.getScreenWidth(context) - margin * 2;
        }
        getWindow().setLayout(
            dialogWidth,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        return orientation;
    }

    @Override
    public void onBackPressed() {
        // setCancelable(false) stops the base back handling from cancelling, so dismiss is called
        // explicitly to close the dialog on back.
        super.onBackPressed();
        dismiss();
    }

    @Override
    public void onClick(View v) {

    }
}
