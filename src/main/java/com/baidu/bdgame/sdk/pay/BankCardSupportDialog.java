/*
 * Shows a dialog with a title and an image of the banks that a card type supports. The image
 * differs by screen orientation. createContentView inflates the layout and hands it to initViews.
 * initViews looks up the views, sets the title from cardType, lets initWindow pick the image and
 * wires the close icon to dismiss. initWindow uses supportBankIconView, so it only works after
 * initViews has looked that view up. applyDialogWidth replaces the stored orientation with the
 * base class's return value and picks the image again.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 显示银行卡支持列表的弹窗
 * 
 */
public class BankCardSupportDialog extends PayCenterBaseDialog {

    /** 竖屏方向 */
    public static final int ORIENTATION_PORTRAIT = 0;

    /** 横屏方向 */
    public static final int ORIENTATION_LANDSCAPE = 1;

    /**
     * These three views are looked up in initViews and stay null until createContentView has run.
     */
    private ImageView closeButton;
    private TextView titleView;
    private ImageView supportBankIconView;
    /** 支付列表方向 横屏或者竖屏 */
    private int orientation;
    /** 银行卡类型 */
    private CardType cardType;

    /**
     * @param context
     * @param cardType
     *            银行卡类型
     * @param orientation
     *            当前窗体方向
     */
    public BankCardSupportDialog(Context context, CardType cardType, int orientation) {
        super(context);
        // The orientation is expected to be ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE; any
        // other value leaves the bank image as the layout defines it.
        this.cardType = cardType;
        this.orientation = orientation;
    }

    private void initViews(View contentView) {
        closeButton = (ImageView) contentView.findViewById(ResourceUtils.getResourceId(context,
                "bdp_paycenter_dialog_iv_close"));
        titleView = (TextView) contentView.findViewById(ResourceUtils.getResourceId(context,
                "bdp_paycenter_tv_dialog_tip_title"));
        supportBankIconView = (ImageView) contentView.findViewById(ResourceUtils.getResourceId(context,
                "support_bank_iv"));
        // Only creditCard and cashCard replace the title; any other card type keeps the layout's
        // own text. Switching on a null enum throws NullPointerException, so cardType must be set.
        switch (cardType) {
        case creditCard:
            titleView.setText(ResourceUtils.getStringId(context, "bdp_paycenter_credit_support_bank_list"));
            break;
        case cashCard:
            titleView.setText(ResourceUtils.getStringId(context, "bdp_paycenter_yibao_cash_card_support_bank_list"));
            break;
        default:
            break;
        }
        // This must follow the findViewById calls above, because initWindow writes into
        // supportBankIconView.
        initWindow();

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * The drawable is chosen by orientation first, then by card type. Every type other than
     * creditCard falls to the cash-card image, and an unknown orientation changes nothing.
     */
    private void initWindow() {
        switch (orientation) {
        case ORIENTATION_PORTRAIT:
            // 竖屏
            if (CardType.creditCard.equals(cardType)) {
                supportBankIconView.setImageResource(ResourceUtils.getDrawableId(context,
                        "bdp_paycenter_ic_credit_card_bank_p"));
            } else {
                supportBankIconView.setImageResource(ResourceUtils.getDrawableId(context,
                        "bdp_paycenter_ic_cash_card_bank_p"));
            }
            break;

        case ORIENTATION_LANDSCAPE:
            // 横屏
            if (CardType.creditCard.equals(cardType)) {
                supportBankIconView.setImageResource(ResourceUtils.getDrawableId(context,
                        "bdp_paycenter_ic_credit_card_bank_l"));
            } else {
                supportBankIconView.setImageResource(ResourceUtils.getDrawableId(context,
                        "bdp_paycenter_ic_cash_card_bank_l"));
            }
            break;

        default:
            break;
        }
    }

    @Override
    public int applyDialogWidth() {

        // The base class's return value is stored as the orientation and also returned as the
        // width. For example, a return of 1 selects the landscape "_l" drawable.
        orientation = super.applyDialogWidth();
        initWindow();
        return orientation;
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        // The layout is inflated without a parent and then initialised before it is returned to
        // the base dialog.
        View view = inflater.inflate(ResourceUtils.getLayoutId(context,
                "bdp_paycenter_layout_dialog_bank_card_support"), null);
        initViews(view);
        return view;
    }
}
