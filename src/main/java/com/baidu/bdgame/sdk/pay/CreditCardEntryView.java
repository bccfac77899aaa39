/*
 * Provides the card-entry panel that CreditCardPayPage creates for new-card credit payments.
 * fillList and fillContent look up views by resource name and show the page's amount text.
 * onContentBuilt wires two buttons: the pay button, which validates the four inputs and hands them
 * to the page, and the button that opens the supported-bank dialog. When the screen rotates, the
 * typed values are stored on the page on exit and written back on entry, so they survive the
 * switch between the landscape and portrait panel instances. The footer's card-manage button opens
 * the page's bound-card dialog.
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

public class CreditCardEntryView extends PayCenterContentController {

    private Button payButton;
    private Button bankSupportButton;
    private Button cardManageButton;
    private Button cardManageLandButton;

    private TextView moneyTipText;

    private EditText cardNumberInput;
    private EditText validInput;
    private EditText phoneInput;
    private EditText codeInput;

    private TextView payMoneyText;
    private CreditCardPayPage creditCardPage;

    /**
     * CreditCardPayPage sets this to 1 for the landscape panel and 0 for portrait; it is passed on
     * to the bank support dialog.
     */
    private int payMode;

    public void setPayMode(int payMode) {
        this.payMode = payMode;
    }

    public CreditCardEntryView(ViewControllerManager viewControllerManager, CreditCardPayPage page) {
        super(viewControllerManager, page);
        this.creditCardPage = page;
    }

    @Override
    protected void fillContent(ViewGroup parent) {
        bankSupportButton = (Button)parent.findViewById(ResourceHelper.getIdByName(activity, "btn_support_bank"));
    }

    @Override
    protected void fillList(ViewGroup parent) {
        payMoneyText = (TextView)parent.findViewById(ResourceHelper.getIdByName(activity, "txt_pay_money"));
        cardNumberInput = (EditText)parent.findViewById(ResourceHelper.getIdByName(activity, "edt_credit_number"));
        phoneInput = (EditText)parent.findViewById(ResourceHelper.getIdByName(activity, "edt_credit_phone"));
        validInput = (EditText)parent.findViewById(ResourceHelper.getIdByName(activity, "edt_credit_valid"));
        codeInput = (EditText)parent.findViewById(ResourceHelper.getIdByName(activity, "edt_credit_code"));
        payButton = (Button)parent.findViewById(ResourceHelper.getIdByName(activity, "btn_pay"));
        // The amount comes from the page, so the controller must call setAmount on the page before
        // this panel is filled.
        payMoneyText.setText(activity.getString(ResourceHelper.getStringId(activity, "bdp_paycenter_credit_pay_money"),
                creditCardPage.getAmountText()));

    }

    @Override
    protected void prepareContent() {

    }

    /**
     * Opens the page's bound-card dialog; both footer card-manage buttons use it.
     */
    protected void buildContent() {
        creditCardPage.showCardListDialog();
    }

    protected String getMaxAmountText() {
        return AmountUtils.formatCentDisplay(creditCardPage.getMaxAmount());
    }

    /**
     * An empty card number or a card/date/code length mismatch shows one toast. Otherwise an empty
     * phone shows another. Only input that passes both checks returns true.
     */
    private boolean validateInput(String cardNumberStr, String phoneStr,
                                  String validStr, String codeStr){
        if(TextUtils.isEmpty(cardNumberStr) ||
           !creditCardPage.isCardInputValid(cardNumberStr, validStr, codeStr)){
            Toast.makeText(activity, ResourceHelper.getStringId(activity,
                    "bdp_paycenter_tip_credit_card_codeordate_error"),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        if(phoneStr.length()==0){
            Toast.makeText(activity, ResourceHelper.getStringId(activity,
                    "bdp_paycenter_tip_credit_card_notnull_error"),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    protected void onContentBuilt() {
        bankSupportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableClickBriefly(v);
                CreditCardEntryView.this.creditCardPage.showCashCardDialog(payMode);
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableClickBriefly(v);

                // Inputs are trimmed here before validation. The copy saved on orientation exit is
                // not trimmed.
                String cardNumber = cardNumberInput.getText().toString().trim();
                String phone = phoneInput.getText().toString().trim();
                String valid = validInput.getText().toString().trim();
                String code = codeInput.getText().toString().trim();
                if(validateInput(cardNumber, phone, valid, code)){
                    // Arguments are passed in the order number, date, code, phone, which is the
                    // parameter order of notifyCardSubmit.
                    creditCardPage.notifyCardSubmit(cardNumber, valid, code, phone);
                }
            }
        });
    }

    @Override
    protected int getLandscapeLayoutId() {
        return ResourceHelper.getLayoutId(activity, "bdp_paycenter_pay_body_landscape");
    }

    @Override
    protected int getPortraitLayoutId() {
        return ResourceHelper.getLayoutId(activity, "bdp_paycenter_pay_body");
    }

    @Override
    protected void onEnterNewScreenOrientation() {
        super.onEnterNewScreenOrientation();

        // Restores values only after content is built, because the EditText fields are unassigned
        // before that.
        if(!isContentBuilt()) {
            return;
        }
        cardNumberInput.setText(creditCardPage.getCardNumber());
        phoneInput.setText(creditCardPage.getPhone());
        validInput.setText(creditCardPage.getValidDate());
        codeInput.setText(creditCardPage.getCvv());
    }

    @Override
    protected void onExitOldScreenOrientation() {
        super.onExitOldScreenOrientation();

        // With no views yet there is nothing to save; fillList assigns all four inputs together.
        if(cardNumberInput==null){
            return;
        }
        String cardNumber = cardNumberInput.getText().toString();
        String phone = phoneInput.getText().toString();
        String validDate = validInput.getText().toString();
        String cvv = codeInput.getText().toString();
        creditCardPage.setCardFields(cardNumber, phone, validDate, cvv);
    }

    @Override
    protected void fillFooter(ViewGroup parent) {
        if (isLandscape()) {
            // The landscape footer holds the max-amount tip and its own card-manage button. The
            // tip text is filled in and then hidden.
            moneyTipText = (TextView)parent.findViewById(ResourceHelper.getIdByName(activity, "txt_layout_land_out_money_tip"));
            cardManageLandButton = (Button)parent.findViewById(ResourceHelper.getIdByName(activity, "btn_layout_land_card_manage"));
            moneyTipText.setText(activity.getString(ResourceHelper.getStringId(activity,
                    "bdp_paycenter_pay_big_tips"), getMaxAmountText()));
            moneyTipText.setVisibility(View.GONE);

            cardManageLandButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buildContent();
                }
            });
        } else {
            // The portrait footer only wires its card-manage button.
            cardManageButton = (Button)parent.findViewById(ResourceHelper.getIdByName(activity, "btn_content_card_manage"));
            cardManageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buildContent();
                }
            });

        }
    }

    @Override
    protected boolean shouldConfirmBack() {
        // Uses the page's landscape flag, which the controller sets true once a new-card order
        // succeeds, not the panel's orientation.
        return creditCardPage.isLandscape();
    }
}
