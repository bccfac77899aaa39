/*
 * Holds the state for entering or picking a custom pay amount and builds one
 * OtherAmountViewController per orientation over it. Callers supply the preset amounts, limits,
 * exchange rate and an amount callback. The controllers read these while filling views and call
 * notifyAmount or setAmount when the user pays, which passes the amount on to the callback. The
 * selected preset and the typed text are parked here across an orientation switch.
 */
package com.baidu.bdgame.sdk.pay;

import android.os.Bundle;

import com.baidu.platformsdk.controller.OrientationViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;

import java.util.List;

public class OtherAmountPayScreen extends PayCenterViewController {
	
	/**
	 * Display strings built in setAmounts; the view uses a button's position as an index into
	 * amountValues, so both lists are expected to line up.
	 */
	private String[] amountOptions;
	private List<Long> amountValues;
	/**
	 * Clamped by AmountUtils when set, while lowerLimit is stored as given.
	 */
	private long upperLimit;
	private long lowerLimit;
	private PayOrder3 exchangeRate;
	private int selectedIndex;
	private String inputText;
	private LongCallback amountListener;
	private BankCardSupportDialog cardDialog;

	public OtherAmountPayScreen(ViewControllerManager roomViewMgr) {
		super(roomViewMgr);
	}

	@Override
	protected OrientationViewController onCreateLandscapeViewController(ViewControllerManager roomViewMgr) {
		OtherAmountViewController viewController = new OtherAmountViewController(roomViewMgr, this);
        // Passed on to showCardDialog; 1 for landscape, 0 for portrait.
        viewController.setRequestCode(1);
		viewController.setLandscape(true);
		viewController.setListLayoutId(ResourceUtils.e(context, "bdp_paycenter_layout_paymode_credit_land"));
		viewController.setContentLayoutId(ResourceUtils.e(context, "bdp_paycenter_paycontent_card_other"));
		return viewController;
	}
	
	@Override
	protected OrientationViewController onCreatePortraitViewController(ViewControllerManager roomViewMgr) {
		OtherAmountViewController viewController = new OtherAmountViewController(roomViewMgr, this);
        viewController.setRequestCode(0);
		viewController.setLandscape(false);
		viewController.setListLayoutId(ResourceUtils.e(context, "bdp_paycenter_layout_paymode_credit"));
		viewController.setContentLayoutId(ResourceUtils.e(context, "bdp_paycenter_paycontent_card_other"));
		return viewController;
	}
	
	public void setSelection(int index, String input) {
		selectedIndex = index;
		inputText = input;
	}
	
	public int initHandler() {
		return selectedIndex;
	}
	
	public String getInputText() {
		return inputText;
	}
	
	public void notifyAmount(long amount) {
		// With no listener the amount is dropped silently.
		if(amountListener != null)
			amountListener.onValue(amount);
	}
	
	public void setAmount(float amount) {
		// The float is converted with AmountUtils.floatToCent before it reaches the callback.
		notifyAmount(AmountUtils.floatToCent(amount));
	}
	
	@Override
	protected void onResume(boolean bOld, Bundle bundle) {
		super.onResume(bOld, bundle);
		if(bOld) {
			onLoadContent();
		}
	}

	@Override
	protected void onLoadContent() {
		onDataLoaded(null);
	}
	
	public void setExchangeRate(PayOrder3 rate) {
		exchangeRate = rate;
	}
	
	public String getExchangeRateText() {
		// exchangeRate must be set before the view fills its list, since it is dereferenced here;
		// the ratio and the product name go into a format string resource.
		return String.format(
                ResourceUtils2.getStringByName(getContext(), "bdp_paycenter_exchange_ratio"),
                Integer.valueOf(exchangeRate.getRatio()),
                exchangeRate.getProductName());
	}
	
	public String[] getAmountOptions() {
		return amountOptions;
	}
	
	public boolean isAboveUpperLimit(float amount) {
		// Both limit checks convert the float with AmountUtils.floatToCent before comparing it
		// with the stored long limits.
		return AmountUtils.floatToCent(amount) > upperLimit;
	}
	
	public String getUpperLimitText() {
		return AmountUtils.formatCentDisplay(upperLimit);
	}
	
	public boolean isBelowLowerLimit(float amount) {
		return AmountUtils.floatToCent(amount) < lowerLimit;
	}
	
	public String getLowerLimitText() {
		return AmountUtils.formatCentDisplay(lowerLimit);
	}
	
	public long getAmountAt(int index) {
		// Returns 0 when no values were set; an index outside the list throws from List.get.
		if(amountValues == null)
			return 0L;
		
		return amountValues.get(index);
	}
	
	/**
	 * Finds the preset equal to the typed amount after conversion with floatToCent, or returns -1
	 * when nothing matches or no list is set.
	 */
	public int indexOfAmount(float amount) {
		if(amountValues == null)
			return -1;
		
		for(int i = 0; i < amountValues.size(); i ++) {
			if(AmountUtils.floatToCent(amount) == amountValues.get(i))
				return i;
		}
		return -1;
	}
	
	public void setAmounts(List<Long> values, long lowerLimit, long upperLimit) {
		amountValues = values;
		amountOptions = AmountUtils.formatCentList(values);
		this.lowerLimit = lowerLimit;
		this.upperLimit = AmountUtils.clampAmount(upperLimit);
	}
	
	public void setAmountListener(LongCallback amountListener) {
		this.amountListener = amountListener;
	}
	
	public void showCardDialog(int requestCode) {
		// Built once with the first request code and reused after that.
		if(cardDialog == null) {
			cardDialog = new BankCardSupportDialog(
                    getActivity(),
                    CardType.creditCard,
                    requestCode);
		}
		cardDialog.show();
	}
	
	@Override
	protected void onScreenOrientationChanged() {
		super.onScreenOrientationChanged();
		if(cardDialog != null && cardDialog.isShowing()) {
			cardDialog.applyDialogWidth();
		}
	}

}
