/*
 * Holds the state for choosing a saved bank card for payment: the card list, selected index,
 * amount, fee and two lazily built dialogs, shared by the landscape and portrait
 * BankCardChoosePanel it creates. The panel calls back into it to choose a card, choose another
 * card, or open the manage or supported-bank dialog, and the choice is reported through the
 * LoadListener before the screen goes back. On later resumes and after an unbind it either
 * refreshes the panels with REQUEST_REFRESH_CARDS or, when no cards remain, asks its
 * BankCardChooseListener to navigate.
 */
package com.baidu.bdgame.sdk.pay;

import android.os.Bundle;

import com.baidu.platformsdk.controller.OrientationViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;

import java.util.List;

public class BankCardChooseController extends PayCenterViewController {

    /**
     * Event sent through onPartOperation; BankCardChoosePanel reloads its card list when it
     * receives this value.
     */
    public static final int REQUEST_REFRESH_CARDS = 888;
    public static final int REQUEST_SELECT_CARD = 889;

    private CompleteListener cardSelector;
    private BankCardChooseListener listener;
    private LoadListener cardChooseCallback;
    /**
     * Card index carried across orientation changes: the old panel stores it on exit and the new
     * panel restores it on entry.
     */
    private int selectedIndex = 0;
    private List<BankCardInfo> bankCards;
    private long amount;
    private long fee;
    private BankCardManageDialog unbindDialog;
    private BankCardSupportDialog payProgressDialog;

    public BankCardChooseController(ViewControllerManager manager) {
        super(manager);
    }

    @Override
    protected OrientationViewController onCreateLandscapeViewController(ViewControllerManager manager) {
        BankCardChoosePanel controller = new BankCardChoosePanel(manager, this);
        // The pay index becomes the payTypeIndex of the supported-bank dialog: 1 in landscape, 0
        // in portrait.
        controller.setPayIndex(1);
        controller.setLandscape(true);
        controller.setListLayoutId(ResUtils.getLayoutId(context, "bdp_paycenter_layout_paymode_cashcard_land"));
        return controller;
    }

    @Override
    protected OrientationViewController onCreatePortraitViewController(ViewControllerManager manager) {
        BankCardChoosePanel controller = new BankCardChoosePanel(manager, this);
        controller.setPayIndex(0);
        controller.setLandscape(false);
        controller.setListLayoutId(ResUtils.getLayoutId(context, "bdp_paycenter_layout_paymode_cashcard"));
        return controller;
    }

    @Override
    protected void onResume(boolean isFirstIn, Bundle arguments) {
        super.onResume(isFirstIn, arguments);
        // First entry loads content at once with no data; later entries check the card list, which
        // may have changed while another screen was on top.
        if (isFirstIn) {
            onLoadContent();
        } else {
            // With no cards left there is nothing to choose from, so the listener is asked to go
            // back and no refresh is sent.
            if (bankCards == null || bankCards.size() == 0) {
                if (listener != null) {
                    listener.onBackRequested();
                }
                return;
            }

            if (unbindDialog != null) {
                unbindDialog.refreshCards(getBankCards());
            }
            onPartOperation(REQUEST_REFRESH_CARDS);
        }
    }

    @Override
    protected void onLoadContent() {
        onDataLoaded(null);
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * After a failed unbind the tip is shown and the manage dialog comes back, reusing the
     * existing one when there is one.
     */
    public void onUnbindFailed() {
        ToastUtils.showTip(getContext(), "bdp_paycenter_tips_bank_card_removebind_fail");
        if (unbindDialog != null) {
            unbindDialog.show();
        } else {
            showUnbindDialog();
        }
    }

    public void onUnbindSuccess() {
        // An empty list after unbind asks the listener to refresh; otherwise the dialog is dropped
        // so the next showUnbindDialog builds one with the current cards, and the panels reload.
        if (bankCards == null || bankCards.size() == 0) {
            if (listener != null) {
                listener.onRefreshRequested();
            }
            return;
        }

        unbindDialog = null;
        onPartOperation(REQUEST_REFRESH_CARDS);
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
        // The fee is passed through AmountUtils.clampAmount before storing; the panel's footer tip
        // shows it later.
        this.fee = AmountUtils.clampAmount(fee);
    }

    public long getFee() {
        return fee;
    }

    public void chooseBankCard(BankCardInfo card) {
        // With no callback set nothing happens and the screen stays open; otherwise the card is
        // reported first and the screen closed after.
        if (cardChooseCallback != null) {
            cardChooseCallback.onLoaded(card);
            onBackPressed();
        }
    }

    public void chooseOtherCard() {
        if (cardChooseCallback != null) {
            // onError is the signal that a card other than the saved ones is wanted.
            cardChooseCallback.onError();
            onBackPressed();
        }
    }

    public void setCardChooseCallback(LoadListener callback) {
        cardChooseCallback = callback;
    }

    public void setCardSelector(CompleteListener selector) {
        this.cardSelector = selector;
    }

    public CompleteListener getCardSelector() {
        return cardSelector;
    }

    public void setListener(BankCardChooseListener listener) {
        this.listener = listener;
    }

    public void showPayProgress(int payTypeIndex) {
        if (payProgressDialog == null) {
            // Created once and reused, so the payTypeIndex from the first call stays for later
            // calls.
            payProgressDialog = new BankCardSupportDialog(getActivity(), CardType.cashCard, payTypeIndex);
        }

        payProgressDialog.show();
    }

    public void showUnbindDialog() {
        if (unbindDialog == null) {
            // Built once with the cards and selector current at that time; onUnbindSuccess clears
            // it so a later call picks up a new list.
            unbindDialog = new BankCardManageDialog(getActivity(), CardType.cashCard);
            unbindDialog.setCards(getBankCards());
            unbindDialog.setCardSelectListener(getCardSelector());
        }
        unbindDialog.show();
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

    public interface BankCardChooseListener {

        public void onRefreshRequested();

        public void onBackRequested();
    }

}
