/*
 * Shows the saved-card list for payment in one orientation and forwards user actions to
 * BankCardChooseController. fillContent and fillList find the views and load the amount and cards,
 * onContentBuilt wires the supported-bank, pay and other-card clicks, and fillFooter wires the
 * card-manage button for the current orientation. The selected card index is handed to the
 * controller on orientation exit and read back on entry, and a REQUEST_REFRESH_CARDS event reloads
 * the list from the controller.
 */
package com.baidu.bdgame.sdk.pay;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.widget.BankCardChooseLayout;

public class BankCardChoosePanel extends PayCenterContentController {

    private BankCardChooseController controller;
    private BankCardChooseLayout cardChooseLayout;
    private Button payButton;
    private Button bankButton;
    private RelativeLayout otherCardLayout;
    private TextView moneyTipText;
    private Button cardManageLandButton;
    private Button cardManageButton;
    private TextView moneyText;
    /**
     * Pay index given by the controller at creation (0 portrait, 1 landscape) and passed to
     * showPayProgress; the selected card itself lives in cardChooseLayout.
     */
    private int selectedIndex;

    public BankCardChoosePanel(ViewControllerManager manager, BankCardChooseController controller) {
        super(manager, controller);
        this.controller = controller;
        // The content layout is fixed here for both orientations, unlike CashCardPayController,
        // which sets it per orientation.
        setContentLayoutId(ResUtils.getLayoutId(context, "bdp_paycenter_paycontent_cashcard_choose"));
    }

    public void setPayIndex(int payIndex) {
        selectedIndex = payIndex;
    }

    @Override
    protected void fillContent(ViewGroup contentView) {
        bankButton = (Button) contentView.findViewById(ResUtils.getId(context, "btn_support_bank"));
    }

    @Override
    protected void onContentBuilt() {
        // Reads views found in fillContent and fillList, so those must have run before this.
        bankButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideSoftInput(v);
                controller.showPayProgress(selectedIndex);
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideSoftInput(v);
                BankCardInfo card = cardChooseLayout.getSelectedCard();
                // With no card selected the click is ignored and no tip is shown.
                if (card == null) {
                    return;
                }

                controller.chooseBankCard(card);
            }
        });

        otherCardLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideSoftInput(v);
                // Leaves through chooseOtherCard, which reports onError to the caller.
                controller.chooseOtherCard();
            }
        });
    }

    /**
     * Fee in cents formatted for the footer's big-amount tip.
     */
    protected String buildContent() {
        return AmountUtils.formatCentDisplay(controller.getFee());
    }

    @Override
    protected void prepareContent() {
    }

    @Override
    protected int getLandscapeLayoutId() {
        return ResUtils.getLayoutId(context, "bdp_paycenter_pay_body_landscape");
    }

    /**
     * Opens the card-manage dialog; both footer variants call this.
     */
    protected void bindViews() {
        controller.showUnbindDialog();
    }

    @Override
    protected int getPortraitLayoutId() {
        return ResUtils.getLayoutId(context, "bdp_paycenter_pay_body");
    }

    @Override
    protected void fillList(ViewGroup listView) {
        moneyText = (TextView) listView.findViewById(ResUtils.getId(context, "txt_pay_money"));

        cardChooseLayout = (BankCardChooseLayout) listView.findViewById(ResUtils.getId(context, "cccl_choose"));
        payButton = (Button) listView.findViewById(ResUtils.getId(context, "btn_pay"));
        otherCardLayout = (RelativeLayout) listView.findViewById(ResUtils.getId(context, "txt_other_card"));

        // The controller's amount text is inserted into the pay-money string, then the list is
        // filled with the controller's current cards.
        moneyText.setText(context.getString(ResUtils.getStringId(context, "bdp_paycenter_credit_pay_money"), controller.getAmountText()));
        cardChooseLayout.setCards(controller.getBankCards());
    }

    @Override
    protected void onPartOperation(int event) {
        super.onPartOperation(event);

        // Other events are ignored; only card refreshes touch the list.
        if (event != BankCardChooseController.REQUEST_REFRESH_CARDS) {
            return;
        }

        cardChooseLayout.setCards(controller.getBankCards());
    }

    @Override
    protected void onPartOperationUnCurrShowViewCtrl(int event) {
        super.onPartOperationUnCurrShowViewCtrl(event);
    }

    @Override
    protected void onEnterNewScreenOrientation() {
        super.onEnterNewScreenOrientation();

        // Restores the card index saved by the previous orientation's panel.
        cardChooseLayout.setSelectedIndex(controller.getSelectedIndex());
    }

    @Override
    protected void onExitOldScreenOrientation() {
        super.onExitOldScreenOrientation();

        controller.setSelectedIndex(cardChooseLayout.getSelectedIndex());
    }

    @Override
    protected void fillFooter(ViewGroup footerView) {
        // Landscape uses the side manage button and makes the content manage button INVISIBLE,
        // which still keeps its layout space; the tip text is filled but starts hidden.
        if (isLandscape()) {
            moneyTipText = (TextView) footerView.findViewById(ResUtils.getId(context, "txt_layout_land_out_money_tip"));
            cardManageLandButton = (Button) footerView.findViewById(ResUtils.getId(context, "btn_layout_land_card_manage"));
            cardManageButton = (Button) footerView.findViewById(ResUtils.getId(context, "btn_content_card_manage"));
            moneyTipText.setText(context.getString(ResUtils.getStringId(context, "bdp_paycenter_pay_big_tips"), buildContent()));
            moneyTipText.setVisibility(View.GONE);
            cardManageButton.setVisibility(View.INVISIBLE);

            cardManageLandButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    bindViews();
                }
            });
        } else {
            // Portrait uses only the content manage button.
            cardManageButton = (Button) footerView.findViewById(ResUtils.getId(context, "btn_content_card_manage"));
            cardManageButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    bindViews();
                }
            });
        }
    }

}
