/*
 * Holds state for paying with a newly entered card: amount, fee, card list, card-length rules,
 * text typed before an orientation change, and two lazily built dialogs, shared by the landscape
 * and portrait CashCardPayPanel it creates. The panel validates input with isValidCardNumber and
 * then calls submitCashCard, which passes the fields on to the CardInputCallback. Card number and
 * phone move across orientation changes through saveCardInfo and the saved getters. setPayInfo has
 * to be called before any card number is checked.
 */
package com.baidu.bdgame.sdk.pay;

import android.os.Bundle;

import com.baidu.platformsdk.controller.OrientationViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;

import java.util.List;

public class CashCardPayController extends PayCenterViewController {

    private CompleteListener cardSelector;
    private List<BankCardInfo> bankCards;
    private String savedCardNumber;
    private String savedPhone;
    private long amount;
    private long fee;
    private BankCardManageDialog unbindDialog;
    private BankCardSupportDialog payProgressDialog;
    private IdLists payInfo;
    private CardInputCallback payCallback;

    public CashCardPayController(ViewControllerManager manager) {
        super(manager);
    }

    @Override
    protected OrientationViewController onCreateLandscapeViewController(ViewControllerManager manager) {
        CashCardPayPanel controller = new CashCardPayPanel(manager, this);
        controller.setPayIndex(1);
        controller.setLandscape(true);
        controller.setListLayoutId(ResUtils.getLayoutId(context, "bdp_paycenter_layout_paymode_cashcard_land"));
        // Each orientation gets its own list and content layouts; pay index 1 is landscape and 0
        // portrait.
        controller.setContentLayoutId(ResUtils.getLayoutId(context, "bdp_paycenter_paycontent_card_cashcard_bind_land"));
        return controller;
    }

    @Override
    protected OrientationViewController onCreatePortraitViewController(ViewControllerManager manager) {
        CashCardPayPanel controller = new CashCardPayPanel(manager, this);
        controller.setPayIndex(0);
        controller.setLandscape(false);
        controller.setListLayoutId(ResUtils.getLayoutId(context, "bdp_paycenter_layout_paymode_cashcard"));
        controller.setContentLayoutId(ResUtils.getLayoutId(context, "bdp_paycenter_paycontent_card_cashcard_bind"));
        return controller;
    }

    @Override
    protected void onResume(boolean isFirstIn, Bundle arguments) {
        super.onResume(isFirstIn, arguments);
        // Only the first entry loads content; later resumes keep what the panel already shows.
        if (isFirstIn) {
            onLoadContent();
        }
    }

    @Override
    protected void onLoadContent() {
        onDataLoaded(null);
    }

    public void onUnbindFailed() {
        ToastUtils.showTip(getContext(), "bdp_paycenter_tips_bank_card_removebind_fail");
        if (unbindDialog != null) {
            unbindDialog.show();
        } else {
            showUnbindDialog();
        }
    }

    public void onUnbindSuccess() {
        // Dropping the dialog makes the next showUnbindDialog build a new one with the current
        // card list.
        unbindDialog = null;
    }

    public void setBankCards(List<BankCardInfo> cards) {
        bankCards = cards;
    }

    public List<BankCardInfo> getBankCards() {
        return bankCards;
    }

    public String getAmountText() {
        return AmountUtils.formatCentDisplay(amount);
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setFee(long fee) {
        // Passed through AmountUtils.clampAmount; the panel's footer tip shows it.
        this.fee = AmountUtils.clampAmount(fee);
    }

    public long getFee() {
        return fee;
    }

    public void submitCashCard(String cardNumber, String phone, String idCard, String realName) {
        if (payCallback != null) {
            // The callback takes the fields in a different order from this method: card number, ID
            // card, real name, phone.
            payCallback.onResult(cardNumber, idCard, realName, phone);
        }
    }

    public void setPayCallback(CardInputCallback callback) {
        payCallback = callback;
    }

    public void setCardSelector(CompleteListener selector) {
        cardSelector = selector;
    }

    public CompleteListener getCardSelector() {
        return cardSelector;
    }

    public void setPayInfo(IdLists payInfo) {
        this.payInfo = payInfo;
    }

    public boolean isValidCardNumber(String cardNo) {
        // Only the length of the number is checked, e.g. a 16-character number passes when
        // ResultCodeUtils.matchesCode accepts 16 against payInfo's primary ids.
        int cardLen = cardNo.length();
        return ResultCodeUtils.matchesCode(cardLen, payInfo.getPrimaryIds());
    }

    public void saveCardInfo(String cardNumber, String phone) {
        // Stored untrimmed, so the next orientation's fields show exactly what was typed.
        savedCardNumber = cardNumber;
        savedPhone = phone;
    }

    public String getSavedCardNumber() {
        return savedCardNumber;
    }

    public String getSavedPhone() {
        return savedPhone;
    }

    public void showUnbindDialog() {
        if (unbindDialog == null) {
            // Built once with the cards and selector current at that time, and reused by later
            // calls.
            unbindDialog = new BankCardManageDialog(getActivity(), CardType.cashCard);
            unbindDialog.setCards(getBankCards());
            unbindDialog.setCardSelectListener(getCardSelector());
        }

        unbindDialog.show();
    }

    public void showPayProgress(int payTypeIndex) {
        if (payProgressDialog == null) {
            // Created once; the payTypeIndex from the first call stays for later calls.
            payProgressDialog = new BankCardSupportDialog(getActivity(), CardType.cashCard, payTypeIndex);
        }

        payProgressDialog.show();
    }

    @Override
    protected void onScreenOrientationChanged() {
        super.onScreenOrientationChanged();

        // Only dialogs already showing are resized for the new orientation.
        if (payProgressDialog != null && payProgressDialog.isShowing()) {
            payProgressDialog.applyDialogWidth();
        }

        if (unbindDialog != null && unbindDialog.isShowing()) {
            unbindDialog.applyDialogWidth();
        }
    }

    /**
     * Orientation flag set from outside; within this class only isLandscape reads it.
     */
    private boolean landscape = false;

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    public boolean isLandscape() {
        return landscape;
    }

}
