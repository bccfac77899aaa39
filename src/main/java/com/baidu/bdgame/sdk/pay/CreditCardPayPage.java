/*
 * Holds the state behind the new-card credit payment page: the amount, the clamped maximum, the
 * card-length rules, the bound cards, and the typed values that CreditCardEntryView saves and
 * restores on rotation. It builds the landscape or portrait entry panel, and those panels read
 * this state back. The controller sets the callbacks before showing the page; a submit is
 * forwarded to cardCallback and a card removal to cardActionListener through the card list dialog.
 * The support dialog is built once, while the card list dialog is rebuilt after
 * clearCardListDialog.
 */
package com.baidu.bdgame.sdk.pay;

import android.os.Bundle;

import com.baidu.platformsdk.controller.OrientationViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;

import java.util.List;

public class CreditCardPayPage extends PayCenterViewController {

    private long amount;
    private long maxAmount;
    /**
     * Length rules from the channel payload; must be set before isCardInputValid is called.
     */
    private IdLists cardInfo;

    /**
     * Typed values saved when leaving an orientation; null until the first save.
     */
    private String cardNumber;
    private String phone;
    private String validDate;
    private String cvv;

    private List<BankCardInfo> boundCards;

	private CompleteListener cardActionListener;

	private BankCardSupportDialog cashCardDialog;
	private BankCardManageDialog cardListDialog;

    /**
     * Set true by the controller after a new-card order succeeds. It drives back confirmation in
     * the entry view, not the layout.
     */
    private boolean landscape = false;
    private CardInputCallback cardCallback;
    public CreditCardPayPage(ViewControllerManager viewControllerManager) {
        super(viewControllerManager);
    }

    @Override
    protected OrientationViewController onCreateLandscapeViewController(ViewControllerManager viewControllerManager) {
        CreditCardEntryView creditPayPanel = new CreditCardEntryView(viewControllerManager, this);
        // The landscape panel gets pay mode 1 and portrait gets 0; the mode is forwarded to the
        // bank support dialog.
        creditPayPanel.setPayMode(1);
        creditPayPanel.setLandscape(true);
        creditPayPanel.setListLayoutId(ResourceHelper.getLayoutId(context, "bdp_paycenter_layout_paymode_credit_land"));
        creditPayPanel.setContentLayoutId(ResourceHelper.getLayoutId(context, "bdp_paycenter_paycontent_card_credit_bind_land"));
        return creditPayPanel;
    }

    @Override
    protected OrientationViewController onCreatePortraitViewController(ViewControllerManager viewControllerManager) {
        CreditCardEntryView creditPayPanel = new CreditCardEntryView(viewControllerManager, this);
        creditPayPanel.setPayMode(0);
        creditPayPanel.setLandscape(false);
        creditPayPanel.setListLayoutId(ResourceHelper.getLayoutId(context, "bdp_paycenter_layout_paymode_credit"));
        creditPayPanel.setContentLayoutId(ResourceHelper.getLayoutId(context, "bdp_paycenter_paycontent_card_credit_bind"));
        return creditPayPanel;
    }

    @Override
    protected void onResume(boolean goNext, Bundle bundle) {
        super.onResume(goNext, bundle);
        if(goNext) {
            onLoadContent();
        }
    }

    @Override
    protected void onLoadContent(){
        onDataLoaded(null);
    }

	/**
	 * Runs when a card removal fails: shows a tip and reopens the card list dialog, building it
	 * again if it was cleared.
	 */
	public void initHandler() {
		ToastUtils.showTip(getContext(), "bdp_paycenter_tips_bank_card_removebind_fail");

		if (cardListDialog != null) {
			cardListDialog.show();
		} else {
            showCardListDialog();
        }
	}

    /**
     * Makes the next showCardListDialog build a new dialog with the current cards and listener.
     */
    public void clearCardListDialog() {
        cardListDialog = null;
    }

	public void setBoundCards(List<BankCardInfo> boundCards) {
		this.boundCards = boundCards;
	}

    public List<BankCardInfo> getBoundCards(){
        return boundCards;
    }

    public String getAmountText() {
        return AmountUtils.formatCentDisplay(amount);
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setMaxAmount(long maxAmount) {
        this.maxAmount = AmountUtils.clampAmount(maxAmount);
    }

    public long getMaxAmount() {
        return maxAmount;
    }

    /**
     * Each length is checked against its list: the number against the primary ids, the date
     * against the secondary and the code against the tertiary. Checking stops at the first
     * mismatch.
     */
    public boolean isCardInputValid(String number, String date, String code) {
        return ResultCodeUtils.matchesCode(number.length(), cardInfo
                .getPrimaryIds())
                && ResultCodeUtils.matchesCode(
                date.length(), cardInfo
                        .getSecondaryIds())
                && ResultCodeUtils.matchesCode(
                code.length(), cardInfo.getTertiaryIds());
    }

    public void notifyCardSubmit(final String cardNumber, final String validDate, final String cvv, final String phone) {
        // The submit is dropped if no callback has been set.
        if(cardCallback!=null){
            cardCallback.onResult(cardNumber, validDate, cvv, phone);
        }
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    public boolean isLandscape() {
        return this.landscape;
    }

    public void setCardInfo(IdLists cardInfo) {
        this.cardInfo = cardInfo;
    }

    public void setCardCallback(CardInputCallback cardCallback) {
        this.cardCallback = cardCallback;
    }

	public void setCardActionListener(CompleteListener listener) {
		this.cardActionListener = listener;
	}

	public CompleteListener getCardActionListener() {
		return cardActionListener;
	}

	/**
	 * Built with the pay mode of the first call; later pay modes are ignored while it exists.
	 */
	public void showCashCardDialog(int payMode) {
		if (cashCardDialog == null) {
			cashCardDialog = new BankCardSupportDialog(
					getActivity(), CardType.creditCard, payMode);
		}
		cashCardDialog.show();
	}

    public void setCardFields(String cardNumber, String phone, String validDate, String cvv) {
        this.cardNumber = cardNumber;
        this.phone = phone;
        this.validDate = validDate;
        this.cvv = cvv;
    }

    public String getCardNumber(){
        return this.cardNumber;
    }

    public String getPhone(){
        return this.phone;
    }

    public String getValidDate(){
        return this.validDate;
    }

    public String getCvv(){
        return this.cvv;
    }

	/**
	 * Cards and the listener are handed to the dialog only when it is built; clearCardListDialog
	 * makes the next call rebuild it.
	 */
	public void showCardListDialog() {
		if (cardListDialog == null) {
			cardListDialog = new BankCardManageDialog(
					getActivity(), CardType.creditCard);
			cardListDialog.setCards(this.getBoundCards());
			cardListDialog.setCardSelectListener(getCardActionListener());
		}
		cardListDialog.show();
	}

    @Override
    protected void onScreenOrientationChanged() {
        super.onScreenOrientationChanged();
        // Each dialog that is showing re-applies its width after rotation.
        if (cashCardDialog != null && cashCardDialog.isShowing()) {
            cashCardDialog.applyDialogWidth();
        }
        if(cardListDialog != null && cardListDialog.isShowing()){
            cardListDialog.applyDialogWidth();
        }
    }
}
