/*
 * Two-button tip dialog with a tip line and a give-up line, used as the back-confirmation dialog.
 * As in the order dialog, each setter stores its value and applies it at once if the views are
 * bound. bindViews replays the stored values when the content is created on the first show.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class PayCenterTipDialog extends PayCenterBaseDialog {

    /**
     * Null until createContentView runs from onCreate.
     */
    private TextView tipView;
    private TextView giveUpView;
    private Button ensureButton;
    private Button cancelButton;

    private String tipText;
    private String giveUpText;
    private View.OnClickListener ensureListener;
    private View.OnClickListener cancelListener;

    public PayCenterTipDialog(Context context) {
        super(context);
    }

    private void bindViews(View dialogView) {
        tipView = (TextView) dialogView.findViewById(
                ResourceUtils.getId(this.context, "bdp_paycenter_tv_dialog_tip_tip"));
        giveUpView = (TextView) dialogView.findViewById(
                ResourceUtils.getId(context, "bdp_paycenter_tv_dialog_is_give_up_pay"));
        ensureButton = (Button) dialogView.findViewById(
                ResourceUtils.getId(context, "bdp_paycenter_btn_dialog_ensure"));
        cancelButton = (Button) dialogView.findViewById(
                ResourceUtils.getId(context, "bdp_paycenter_btn_dialog_cancel"));

        // Only stored values are applied; otherwise the texts from the layout remain.
        if(tipText != null) {
            tipView.setText(tipText);
        }
        if(giveUpText != null) {
            giveUpView.setText(giveUpText);
        }
        if(ensureListener != null) {
            ensureButton.setOnClickListener(ensureListener);
        }
        if(cancelListener != null) {
            cancelButton.setOnClickListener(cancelListener);
        }
    }

    /**
     * Works before and after the dialog is created: the text is kept for bindViews and also set on
     * a bound view.
     */
    public void setTipText(String tipText) {
        this.tipText = tipText;
        if (tipView != null) {
            tipView.setText(tipText);
        }
    }

    public void setGiveUpText(String giveUpText) {
        this.giveUpText = giveUpText;
        if (giveUpView != null) {
            giveUpView.setText(giveUpText);
        }
    }

    /**
     * Passing null clears the listener on a bound button.
     */
    public void setEnsureListener(View.OnClickListener ensureListener) {
        this.ensureListener = ensureListener;
        if (ensureButton != null) {
            ensureButton.setOnClickListener(ensureListener);
        }
    }

    public void setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
        if (cancelButton != null) {
            cancelButton.setOnClickListener(cancelListener);
        }
    }

    /**
     * Holds one dialog from construction; build returns that instance, so repeated builds share
     * it.
     */
    public static class PayTipDialogBuilder {
        private PayCenterTipDialog dialog;

        public PayTipDialogBuilder(Context context) {
            dialog = new PayCenterTipDialog(context);
        }

        public PayTipDialogBuilder withTipText(String tipText) {
            dialog.setTipText(tipText);
            return this;
        }

        public PayTipDialogBuilder withGiveUpText(String giveUpText) {
            dialog.setGiveUpText(giveUpText);
            return this;
        }

        public PayTipDialogBuilder withEnsureListener(View.OnClickListener l) {
            dialog.setEnsureListener(l);
            return this;
        }

        public PayTipDialogBuilder withCancelListener(View.OnClickListener l) {
            dialog.setCancelListener(l);
            return this;
        }

        public PayCenterTipDialog build() {
            return dialog;
        }
    }

    /**
     * Inflates the close-dialog layout and binds it; this runs when onCreate first fires.
     */
    @Override
    protected View createContentView(LayoutInflater inflater) {
        View dialogView = inflater.inflate(
                ResourceUtils.getLayoutId(context, "bdp_paycenter_layout_dialog_close"), null);
        bindViews(dialogView);
        return dialogView;
    }
}
