/*
 * Collects card number, phone, ID card and real name for a card payment in one orientation and
 * sends them to CashCardPayController. fillContent and fillList find the fields and show the
 * amount, onContentBuilt wires the supported-bank and pay buttons, and fillFooter wires the
 * card-manage button for the orientation. A pay click trims the four fields, validates them in
 * order and submits only if all pass. Card number and phone are saved to the controller when
 * leaving an orientation and put back in the new panel.
 */
package com.baidu.bdgame.sdk.pay;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.platformsdk.controller.ViewControllerManager;

public class CashCardPayPanel extends PayCenterContentController {

    private EditText cardNumberEdit;

    private EditText phoneEdit;

    private EditText idCardEdit;

    private EditText realNameEdit;

    private Button bankButton;

    private Button payButton;

    private TextView moneyTipText;

    private Button cardManageLandButton;

    private Button cardManageButton;

    private TextView moneyText;

    private CashCardPayController controller;

    /**
     * Pay index from the controller (0 portrait, 1 landscape), passed to showPayProgress.
     */
    private int payIndex;

    public CashCardPayPanel(ViewControllerManager manager, CashCardPayController controller) {
        super(manager, controller);
        this.controller = controller;
    }

    @Override
    protected void fillContent(ViewGroup contentView) {
        bankButton = (Button) contentView.findViewById(ResUtils.getId(context, "btn_support_bank"));
    }

    @Override
    protected void fillList(ViewGroup listView) {
        moneyText = (TextView) listView.findViewById(ResUtils.getId(context, "txt_pay_money"));

        cardNumberEdit = (EditText) listView.findViewById(ResUtils.getId(context, "edt_card_number"));
        phoneEdit = (EditText) listView.findViewById(ResUtils.getId(context, "edt_card_phone"));
        idCardEdit = (EditText) listView.findViewById(ResUtils.getId(context, "edt_id_card"));
        realNameEdit = (EditText) listView.findViewById(ResUtils.getId(context, "edt_realname"));
        payButton = (Button) listView.findViewById(ResUtils.getId(context, "btn_pay"));

        moneyText.setText(context.getString(ResUtils.getStringId(context, "bdp_paycenter_credit_pay_money"), controller.getAmountText()));
    }

    public void setPayIndex(int payIndex) {
        this.payIndex = payIndex;
    }

    protected void showCardManage() {
        controller.showUnbindDialog();
    }

    /**
     * Fee in cents formatted for the footer's big-amount tip.
     */
    protected String buildContent() {
        return AmountUtils.formatCentDisplay(controller.getFee());
    }

    private boolean validateInputs(String cardNo, String phoneNo, String idCard, String realName) {
        // Checks stop at the first failure, in this order: card number empty or of a length the
        // controller rejects, phone empty, ID card empty, real name empty; e.g. a valid card with
        // an empty phone and name reports only the phone.
        String tip = null;

        if (TextUtils.isEmpty(cardNo) || !controller.isValidCardNumber(cardNo)) {
            tip = "bdp_paycenter_yibao_cash_card_no_error";
        } else if (phoneNo.length() == 0) {
            tip = "bdp_paycenter_yibao_cash_card_notnull_phoneno_error";
        } else if (TextUtils.isEmpty(idCard)) {
            tip = "bdp_paycenter_yibao_cash_card_notnull_id_error";
        } else if (TextUtils.isEmpty(realName)) {
            tip = "bdp_paycenter_yibao_cash_card_notnull_real_name_error";
        }

        if (tip == null) {
            return true;
        } else {
            // The tip key is resolved to a string resource id and shown as a short toast;
            // returning false blocks the submit.
            Toast.makeText(context, ResUtils.getStringId(context, tip), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    @Override
    protected void onContentBuilt() {
        bankButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideSoftInput(v);
                controller.showPayProgress(payIndex);
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideSoftInput(v);

                // Each field is trimmed, so input made only of spaces counts as empty.
                String cardNo = cardNumberEdit.getText().toString().trim();
                String phoneNo = phoneEdit.getText().toString().trim();
                String idCard = idCardEdit.getText().toString().trim();
                String realName = realNameEdit.getText().toString().trim();

                if (validateInputs(cardNo, phoneNo, idCard, realName)) {
                    controller.submitCashCard(cardNo, phoneNo, idCard, realName);
                }
            }
        });
    }

    @Override
    protected void prepareContent() {
    }

    @Override
    protected void onEnterNewScreenOrientation() {
        super.onEnterNewScreenOrientation();

        // The new panel may not have its views yet; restoring is skipped until the content is
        // built.
        if (!isContentBuilt()) {
            return;
        }
        cardNumberEdit.setText(controller.getSavedCardNumber());
        phoneEdit.setText(controller.getSavedPhone());
    }

    @Override
    protected void onExitOldScreenOrientation() {
        super.onExitOldScreenOrientation();

        // With no views found there is nothing to save; only card number and phone are saved, not
        // the ID card or real name.
        if (cardNumberEdit == null) {
            return;
        }

        String cardNumber = cardNumberEdit.getText().toString();
        String phoneNum = phoneEdit.getText().toString();
        controller.saveCardInfo(cardNumber, phoneNum);
    }

    @Override
    protected int getLandscapeLayoutId() {
        return ResUtils.getLayoutId(context, "bdp_paycenter_pay_body_landscape");
    }

    @Override
    protected int getPortraitLayoutId() {
        return ResUtils.getLayoutId(context, "bdp_paycenter_pay_body");
    }

    @Override
    protected void fillFooter(ViewGroup footerView) {
        // Landscape fills the tip text but hides it and wires the side manage button; portrait
        // wires the content manage button; both open the card-manage dialog.
        if (isLandscape()) {
            moneyTipText = (TextView) footerView.findViewById(ResUtils.getId(context, "txt_layout_land_out_money_tip"));
            cardManageLandButton = (Button) footerView.findViewById(ResUtils.getId(context, "btn_layout_land_card_manage"));
            moneyTipText.setText(context.getString(ResUtils.getStringId(context, "bdp_paycenter_pay_big_tips"), buildContent()));
            moneyTipText.setVisibility(View.GONE);

            cardManageLandButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showCardManage();
                }
            });
        } else {
            cardManageButton = (Button) footerView.findViewById(ResUtils.getId(context, "btn_content_card_manage"));
            cardManageButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showCardManage();
                }
            });
        }
    }

}
