/*
 * Confirmation dialog for a pay order. It shows the card amount, the goods price and a saved or
 * failed-save bean amount, each with its value coloured by a span, plus an optional exchange tip.
 * Each setter stores the formatted text and also applies it if the views are bound. Views are
 * bound only when onCreate calls createContentView, and bindViews replays every stored value, so
 * setters work before or after the first show. PayOrderDialogBuilder wraps one new dialog and
 * forwards to the setters.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PayCenterOrderDialog extends PayCenterBaseDialog {

    /**
     * Chooses which card name string goes into the total-amount text.
     */
    public enum CardType{
        GameCard,
        MobileCard,
    }

    private TextView allAmountView;
    private TextView priceView;
    private TextView saveView;
    private LinearLayout exchangeTipLayout;
    private TextView exchangeTipView;
    private Button ensureButton;
    private Button cancelButton;

    /**
     * Formatted texts stay null until their setter runs; bindViews applies only the ones that are
     * not null.
     */
    private String allAmountText = null;
    private String priceText;
    private String saveText;
    private String failSaveText;
    private String exchangeTip;
    private View.OnClickListener ensureListener;
    private View.OnClickListener cancelListener;

    /**
     * Raw values are kept beside the formatted texts because the span offsets depend on their
     * lengths.
     */
    private String cardName = null;
    private String amount;
    private String priceValue;
    private String saveValue;
    private String failSaveValue;

    public PayCenterOrderDialog(Context context) {
        super(context);
    }

    private void bindViews(View dialogView) {
        allAmountView = (TextView) dialogView.findViewById(
                ResourceUtils.getId(context, "bdp_paycenter_tv_dialog_all_amount"));
        priceView = (TextView) dialogView.findViewById(
                ResourceUtils.getId(context, "bdp_paycenter_tv_dialog_good_price"));
        saveView = (TextView) dialogView.findViewById(
                ResourceUtils.getId(context, "bdp_paycenter_tv_dialog_baidubean_save"));
        ensureButton = (Button) dialogView.findViewById(
                ResourceUtils.getId(context, "bdp_paycenter_btn_dialog_ensure"));
        cancelButton = (Button) dialogView.findViewById(
                ResourceUtils.getId(context, "bdp_paycenter_btn_dialog_cancel"));
        exchangeTipLayout = (LinearLayout) dialogView.findViewById(
                ResourceUtils.getId(context, "bdp_paycenter_layout_dialog_exchange_tips"));
        exchangeTipView = (TextView) dialogView.findViewById(
                ResourceUtils.getId(context, "bdp_paycenter_tv_dialog_exchange_tips"));
        // The tip row is hidden unless an exchange tip was stored.
        exchangeTipLayout.setVisibility(View.GONE);
        // The coloured span starts after 3 characters plus the card name and covers the amount.
        // With a 2-character card name and amount 50, it runs from index 5 to 7.
        if(allAmountText != null){
            ToastUtils.setColorSpan(allAmountView, allAmountText, ResourceUtils2.getColorByName(
                            context, "bdp_color_ff3300"),
                    3 + cardName.length(), 3 + cardName.length() + amount.length());
        }if(priceText != null){
            ToastUtils.setColorSpan(priceView, priceText, ResourceUtils2.getColorByName(
                            context, "bdp_color_ff3300"),
                    5, 5 + priceValue.length());
        }if(saveText != null){
            ToastUtils.setColorSpan(saveView, saveText, ResourceUtils2.getColorByName(
                            context, "bdp_color_ff3300"),
                    5, 5 + saveValue.length());
        }if(failSaveText != null){
            ToastUtils.setColorSpan(saveView, failSaveText, ResourceUtils2.getColorByName(
                            context, "bdp_color_ff3300"),
                    13, 13 + failSaveValue.length());
        }if(exchangeTip != null){
            exchangeTipLayout.setVisibility(View.VISIBLE);
            exchangeTipView.setText(exchangeTip);
        }if(ensureListener != null) {
            ensureButton.setOnClickListener(ensureListener);
        }if(cancelListener != null) {
            cancelButton.setOnClickListener(cancelListener);
        }
    }

    /**
     * allAmountText is built only once cardName is known, so the offsets in bindViews never read a
     * null name. On a type with no case, cardName keeps its previous value.
     */
    public void setCardAmount(CardType cardType, String amount) {
        this.amount = amount;
        switch (cardType) {
            case GameCard:
                cardName = ResourceUtils2.getStringByName(context, "bdp_paycenter_game_card");
                break;
            case MobileCard:
                cardName = ResourceUtils2.getStringByName(context, "bdp_paycenter_phone_card");
                break;
            default:
                break;
        }
        if(cardName != null) {
            allAmountText =
                    String.format(ResourceUtils2.getStringByName(context, "bdp_paycenter_tip_pay_dialog_all_amount"),
                            cardName, this.amount);
            if (allAmountView != null) {
                ToastUtils.setColorSpan(allAmountView, allAmountText,
                        ResourceUtils2.getColorByName(context, "bdp_color_ff3300"),
                        3 + cardName.length(), 3 + cardName.length() + this.amount.length());
            }
        }
    }

    /**
     * Stores the raw price for the span length along with the formatted text; the span starts at
     * index 5, as in bindViews.
     */
    public void setPrice(String price) {
        this.priceValue = price;
        priceText =
                String.format(
                        ResourceUtils2.getStringByName(context, "bdp_paycenter_tip_pay_dialog_good_price"),
                        price);
        if (priceView != null) {
            ToastUtils.setColorSpan(priceView, priceText, ResourceUtils2.getColorByName(
                            context, "bdp_color_ff3300"),
                    5, 5 + priceValue.length());
        }
    }

    /**
     * Same pattern as setPrice, using the save string resource.
     */
    public void setSaveAmount(String save) {
        saveText =
                String.format(
                        ResourceUtils2.getStringByName(context, "bdp_paycenter_tip_pay_dialog_baiduben_save"),
                        save);
        this.saveValue = save;
        if (saveView != null) {
            ToastUtils.setColorSpan(saveView, saveText, ResourceUtils2.getColorByName(
                            context, "bdp_color_ff3300"),
                    5, 5 + saveValue.length());
        }
    }

    /**
     * Shares saveView with setSaveAmount; once views are bound, whichever of the two runs last is
     * what shows.
     */
    public void setFailSaveAmount(String save) {
        failSaveText =
                String.format(
                        ResourceUtils2.getStringByName(context, "bdp_paycenter_tip_pay_dialog_failpay_baidubean"),
                        save);
        this.failSaveValue = save;
        if (saveView != null) {
            ToastUtils.setColorSpan(saveView, failSaveText, ResourceUtils2.getColorByName(
                            context, "bdp_color_ff3300"),
                    13, 13 + failSaveValue.length());
        }
    }

    /**
     * No setter hides the row again, so once a tip is set it stays visible on later shows.
     */
    public void setExchangeTip(String exchangeTip) {
        this.exchangeTip = exchangeTip;
        if (exchangeTipLayout != null) {
            exchangeTipLayout.setVisibility(View.VISIBLE);
            exchangeTipView.setText(this.exchangeTip);
        }
    }

    /**
     * A null listener is stored and passed on as well, which clears any listener on a bound
     * button.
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
     * Creates its dialog in the constructor, so each builder yields one dialog and build returns
     * that same instance on every call.
     */
    public static class PayOrderDialogBuilder {
        private PayCenterOrderDialog dialog;

        public PayOrderDialogBuilder(Context context) {
            dialog = new PayCenterOrderDialog(context);
        }

        public PayOrderDialogBuilder withCardAmount(CardType cardType, String amount) {
            dialog.setCardAmount(cardType, amount);
            return this;
        }

        public PayOrderDialogBuilder withPrice(String price) {
            dialog.setPrice(price);
            return this;
        }

        public PayOrderDialogBuilder withSaveAmount(String save) {
            dialog.setSaveAmount(save);
            return this;
        }

        public PayOrderDialogBuilder withEnsureListener(View.OnClickListener l) {
            dialog.setEnsureListener(l);
            return this;
        }

        public PayOrderDialogBuilder withCancelListener(View.OnClickListener l) {
            dialog.setCancelListener(l);
            return this;
        }

        public PayCenterOrderDialog build() {
            return dialog;
        }
    }

    /**
     * Runs from onCreate through initWindow, so views exist only after the first show; bindViews
     * then applies every value stored so far.
     */
    @Override
    protected View createContentView(LayoutInflater inflater) {
        View dialogView = inflater.inflate(
                ResourceUtils.getLayoutId(context, "bdp_paycenter_layout_dialog_extend"), null);
        bindViews(dialogView);
        return dialogView;
    }
}
