/*
 * Drives a cash-card payment page that lets the user pick or enter an amount. It builds a
 * landscape or a portrait AmountPayPanel, which call back into this page for amount labels,
 * min/max checks and index lookups. Amounts are kept in cents, and a chosen amount is forwarded to
 * the listener given through setMoneyListener. setAmountOptions and setExchangeInfo must run
 * before the panel asks for labels, bounds or the exchange-rate text. A BankCardSupportDialog is
 * created on first use and resized when the screen rotates.
 */
package com.baidu.bdgame.sdk.pay;

import android.os.Bundle;

import com.baidu.platformsdk.controller.OrientationViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;

import java.util.List;

public class CashCardPayPage extends PayCenterViewController {

    /**
     * Selectable amounts in cents. While this is null, getAmount returns 0 and indexOfAmount
     * returns -1.
     */
    private List<Long> amounts;
    private String[] amountLabels;
    /**
     * Upper bound in cents after AmountUtils.clampAmount; isAboveMax compares converted input
     * against it.
     */
    private long maxAmount;
    private long minAmount;

    private PayOrder3 exchangeInfo;

    private BankCardSupportDialog cashCardDialog;

    private LongCallback moneyListener;
    private int payMode;
    private String payModeName;

    @Override
    protected OrientationViewController onCreateLandscapeViewController(ViewControllerManager viewControllerManager) {
        AmountPayPanel amountPayPanel = new AmountPayPanel(viewControllerManager, this);
        // The landscape panel uses channel index 1 and the landscape list layout, and the portrait
        // variant below uses 0; both use the same content layout.
        amountPayPanel.setPayChannelIndex(1);
        amountPayPanel.setLandscape(true);
        amountPayPanel.setListLayoutId(ResourceHelper.getLayoutId(context, "bdp_paycenter_layout_paymode_cashcard_land"));
        amountPayPanel.setContentLayoutId(ResourceHelper.getLayoutId(context, "bdp_paycenter_paycontent_card_other"));
        return amountPayPanel;
    }

    @Override
    protected OrientationViewController onCreatePortraitViewController(ViewControllerManager viewControllerManager) {
        AmountPayPanel amountPayPanel = new AmountPayPanel(viewControllerManager, this);
        amountPayPanel.setPayChannelIndex(0);
        amountPayPanel.setLandscape(false);
        amountPayPanel.setListLayoutId(ResourceHelper.getLayoutId(context, "bdp_paycenter_layout_paymode_cashcard"));
        amountPayPanel.setContentLayoutId(ResourceHelper.getLayoutId(context, "bdp_paycenter_paycontent_card_other"));
        return amountPayPanel;
    }

    public void setPayMode(int payMode,String payModeName){
        this.payMode = payMode;
        this.payModeName = payModeName;
    }

    public int initHandler(){
        return payMode;
    }

    public String getPayModeName() {
        return this.payModeName;
    }

    public CashCardPayPage(ViewControllerManager viewControllerManager){
        super(viewControllerManager);
    }

    /**
     * Has no effect until setMoneyListener has been called; without a listener the amount is
     * dropped.
     */
    public void setAmountCent(long value) {
        if(moneyListener!=null){
            moneyListener.onValue(value);
        }
    }

    /**
     * Converts yuan to cents with AmountUtils.floatToCent before forwarding.
     */
    public void setAmountYuan(float value) {
        setAmountCent(AmountUtils.floatToCent(value));
    }



    @Override
    protected void onResume(boolean goNext, Bundle bundle) {
        super.onResume(goNext, bundle);
        // Content loads only when navigating forward onto this page, not when returning to it.
        if(goNext) {
            onLoadContent();
        }
    }

    @Override
    protected void onLoadContent(){
        // Nothing is fetched remotely; the page reports its data as loaded at once, with null.
        onDataLoaded(null);
    }

    public void setExchangeInfo(PayOrder3 orderInfo){
        this.exchangeInfo = orderInfo;
    }

    /**
     * Requires setExchangeInfo first; the ratio and the product name fill the two slots of the
     * localized format string.
     */
    public String getExchangeRateText() {
        return String.format(ResourceUtils2.getStringByName(getContext(), "bdp_paycenter_exchange_ratio"),
                exchangeInfo.getRatio(), exchangeInfo.getProductName());
    }

    public String[] getAmountLabels() {
        return amountLabels;
    }

    public boolean isAboveMax(float value){
        return AmountUtils.floatToCent(value) > maxAmount;
    }

    public String getMaxAmountText() {
        return AmountUtils.formatCentDisplay(maxAmount);
    }

    public boolean isBelowMin(float value){
        return AmountUtils.floatToCent(value) < minAmount;
    }

    public String getMinAmountText() {
        return AmountUtils.formatCentDisplay(minAmount);
    }

    public long getAmount(int index) {
        if(amounts==null){
            return 0;
        }
        return amounts.get(index);
    }

    /**
     * Matches on exact cent values. For example, if floatToCent turns the input into 5000 and the
     * list is [1000, 5000], the result is 1; an amount not in the list gives -1.
     */
    public int indexOfAmount(float value) {
        if(amounts==null){
            return -1;
        }
        for (int i = 0; i < amounts.size(); ++i) {
            if (AmountUtils.floatToCent(value) == amounts.get(i)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The second argument becomes the minimum and the third, after clamping, the maximum. Labels
     * are formatted from the same list, so label and amount indices line up.
     */
    public void setAmountOptions(List<Long> list, long startTime, long endTime) {
        amounts = list;
        amountLabels = AmountUtils.formatCentList(list);
        minAmount = startTime;
        maxAmount = AmountUtils.clampAmount(endTime);
    }

    public void setMoneyListener(LongCallback listener) {
        moneyListener = listener;
    }

    public void showCashCardDialog(int payMode) {
        // The dialog is built once and reused, so its pay mode is fixed by the first call.
        if(cashCardDialog == null){
            cashCardDialog = new BankCardSupportDialog(
                    getActivity(), CardType.cashCard, payMode);
        }
        cashCardDialog.show();
    }

    @Override
    protected void onScreenOrientationChanged() {
        super.onScreenOrientationChanged();
        // The width is re-applied only if the dialog is showing when the screen rotates.
        if (cashCardDialog != null && cashCardDialog.isShowing()) {
            cashCardDialog.applyDialogWidth();
        }
    }
}
