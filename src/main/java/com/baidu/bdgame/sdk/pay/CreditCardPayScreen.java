/*
 * Holds the state of a credit-card choice flow and builds one CreditCardChooseViewController per
 * orientation over it. Callers fill in cards, amounts and listeners through the setters; the
 * controllers read them back and report the user's choice through selectCard or onCancelSelection,
 * which pass it to the selection listener. Card changes, from a resume or a bind, are pushed to
 * the controllers as REQUEST_CARDS_CHANGED. Two dialogs are created lazily, reused while they
 * exist, and resized when the orientation changes.
 */
package com.baidu.bdgame.sdk.pay;

import android.os.Bundle;

import com.baidu.platformsdk.controller.OrientationViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;

import java.util.List;

public class CreditCardPayScreen extends PayCenterViewController {

    /**
     * The code CreditCardChooseViewController.onPartOperation checks to reload its card list.
     */
    public static final int REQUEST_CARDS_CHANGED = 888;

    /**
     * Evaluates to 889, one above REQUEST_CARDS_CHANGED.
     */
    public static final int REQUEST_CARD_BIND = REQUEST_CARDS_CHANGED + 1;

    public interface CreditCardPayListener {
        public void onConfirm();
        public void onCancel();
    }

	private CreditCardPayListener listener;
	private BankCardSupportDialog upperLimitDialog;
	private BankCardManageDialog cardManageDialog;
	
	private long amount;
	private List<BankCardInfo> cards;
	private long minAmount;
	/**
	 * Starts at the first card; written when leaving an orientation and read back through
	 * initHandler when entering the new one.
	 */
	private int selectedIndex = 0;
	private LoadListener selectionListener;
	private CompleteListener manageListener;

	public CreditCardPayScreen(ViewControllerManager roomViewMgr) {
		super(roomViewMgr);
	}
	
	@Override
	protected OrientationViewController onCreateLandscapeViewController(ViewControllerManager roomViewMgr) {
		CreditCardChooseViewController viewController =
                new CreditCardChooseViewController(roomViewMgr, this);
        // 1 marks landscape and 0 portrait; the value reaches BankCardSupportDialog through
        // showUpperLimitDialog.
        viewController.setRequestCode(1);
		viewController.setLandscape(true);
		viewController.setListLayoutId(ResourceUtils.e(context, "bdp_paycenter_layout_paymode_credit_land"));
		return viewController;
	}
	
	@Override
	protected OrientationViewController onCreatePortraitViewController(ViewControllerManager roomViewMgr) {
		CreditCardChooseViewController viewController =
                new CreditCardChooseViewController(roomViewMgr, this);
        viewController.setRequestCode(0);
		viewController.setLandscape(false);
		viewController.setListLayoutId(ResourceUtils.e(context, "bdp_paycenter_layout_paymode_credit"));
		return viewController;
	}
	
	@Override
	protected void onResume(boolean bOld, Bundle bundle) {
		super.onResume(bOld, bundle);


		// A resume of an existing instance only reloads content. Otherwise a null or empty card
		// list ends the flow with onCancel, if a listener is set, before any dialog or controller
		// is touched.
		if(bOld) {
			onLoadContent();
		} else {
			if (cards == null || cards.size() == 0) {
				if(listener != null)
					listener.onCancel();
				return;
			}

            // Keeps an already built manage dialog in step with the current list.
            if (cardManageDialog != null) {
                cardManageDialog.refreshCards(getCards());
            }

			onPartOperation(REQUEST_CARDS_CHANGED);
		}
	}

	@Override	
	protected void onLoadContent() {
		onDataLoaded(null);
	}

	public void setSelectedIndex(int index) {
		selectedIndex = index;
	}
	
	public int initHandler() {
		return selectedIndex;
	}

    public void onRemoveBindFailed() {
        ToastUtils.showTip(getContext(), "bdp_paycenter_tips_bank_card_removebind_fail");
        // Reopens the existing manage dialog if there is one, else builds a new one from the
        // current cards.
        if (cardManageDialog != null) {
            cardManageDialog.show();
        } else {
            showCardManageDialog();
        }
    }

    public void onCardBindSuccess() {
        // With no cards after the bind, the flow ends through onConfirm instead of refreshing.
        if (cards == null || cards.size() == 0) {
            if(listener != null)
                listener.onConfirm();
            return;
        }
        // Cleared so the next showCardManageDialog builds a dialog with the new card list and the
        // current manage listener.
        cardManageDialog = null;

        onPartOperation(REQUEST_CARDS_CHANGED);
    }

	public void setCards(List<BankCardInfo> cards) {
		this.cards = cards;
	}
	
	public List<BankCardInfo> getCards() {
		return this.cards;
	}
	
	public String getAmountText() {
		return AmountUtils.formatCentDisplay(amount);
	}
	
	public void setAmount(long amount) {
		this.amount = amount;
	}
	
	public void setMinAmount(long minAmount) {
		// Stored after clamping by AmountUtils, so getMinAmount returns the clamped value.
		this.minAmount = AmountUtils.clampAmount(minAmount);
	}
	
	public long getMinAmount() {
		return minAmount;
	}
	
	/**
	 * Does nothing without a selection listener; otherwise the card is delivered first and
	 * onBackPressed is called after.
	 */
	public void selectCard(BankCardInfo card) {
		if(selectionListener != null) {
			selectionListener.onLoaded(card);
			onBackPressed();
		}
	}
	
	public void onCancelSelection() {
		if(selectionListener != null) {
			selectionListener.onError();
			onBackPressed();
		}
	}
	
	public void setSelectionListener(LoadListener selectionListener) {
		this.selectionListener = selectionListener;
	}

	public void setManageListener(CompleteListener manageListener) {
		this.manageListener = manageListener;
	}
	
	public CompleteListener getManageListener() {
		return manageListener;
	}
	
	public void setListener(CreditCardPayScreen.CreditCardPayListener listener) {
		this.listener = listener;
	}
	
	public void showUpperLimitDialog(int requestCode) {
		// Built on first use with the first request code given; later calls reuse it even if a
		// different code is passed.
		if(upperLimitDialog == null) {
			upperLimitDialog = new BankCardSupportDialog(
                    getActivity(),
                    CardType.creditCard,
                    requestCode);
		}
		upperLimitDialog.show();
	}

	public void showCardManageDialog() {
		if(cardManageDialog == null) {
			cardManageDialog = new BankCardManageDialog(
                    getActivity(),
                    CardType.creditCard);
			// Cards and listener are copied in only when the dialog is built; later updates go
			// through refreshCards or by clearing the field.
			cardManageDialog.setCards(getCards());
			cardManageDialog.setCardSelectListener(getManageListener());
		}
		cardManageDialog.show();
	}
	
	@Override
	protected void onScreenOrientationChanged() {
		super.onScreenOrientationChanged();
		// Only dialogs that are currently showing are resized.
		if(upperLimitDialog != null && upperLimitDialog.isShowing()) {
			upperLimitDialog.applyDialogWidth();
		}
		
		if(cardManageDialog != null && cardManageDialog.isShowing()) {
			cardManageDialog.applyDialogWidth();
		}
	}

}
