/*
 * Backs a free-amount payment page. It stores preset amounts in cents with their display labels, a
 * minimum and maximum, and exchange info, and builds a CreditCardPayView for each orientation. The
 * amount the view settles on is reported through a LongCallback via notifyAmount. setAmounts must
 * be called before the content loads, because onLoadContent treats missing labels as a channel
 * error and goes back. Typed float values are turned into cents by AmountUtils.floatToCent for the
 * limit and preset checks.
 */
package com.baidu.bdgame.sdk.pay;

import android.os.Bundle;

import com.baidu.platformsdk.controller.OrientationViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;

import java.util.List;

public class OtherPayScreen extends PayCenterViewController {
    private LongCallback callback;

    private long minAmount;
    private long maxAmount;
    private List<Long> amounts;
    private String[] amountLabels;
    private PayOrder3 exchangeInfo;

    public OtherPayScreen(ViewControllerManager vcm) {
        super(vcm);
    }

    @Override
    protected OrientationViewController onCreateLandscapeViewController(ViewControllerManager vcm) {
        CreditCardPayView view = new CreditCardPayView(vcm, this);
        view.setLandscape(true);
        view.setListLayoutId(ResourceUtils.getResId(context, "bdp_paycenter_layout_paymode_name_other_land"));
        view.setContentLayoutId(ResourceUtils
                .getResId(context, "bdp_paycenter_paycontent_card_other"));
        return view;
    }

    @Override
    protected OrientationViewController onCreatePortraitViewController(ViewControllerManager vcm) {
        CreditCardPayView view = new CreditCardPayView(vcm, this);
        view.setLandscape(false);
        view.setListLayoutId(ResourceUtils.getResId(context, "bdp_paycenter_layout_paymode_name_other"));
        view.setContentLayoutId(ResourceUtils
                .getResId(context, "bdp_paycenter_paycontent_card_other"));
        return view;
    }

    public int initHandler() {
        // Returns the index stored by setSelectedIndex.
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    private int selectedIndex;

    public void notifyAmount(long amount) {
        // Does nothing when no callback has been set.
        if (callback != null) callback.onValue(amount);
    }

    @Override
    protected void onResume(boolean firstTime, Bundle savedInstanceState) {
        super.onResume(firstTime, savedInstanceState);
        if (firstTime) {
            onLoadContent();
        }
    }

    @Override
    protected void onLoadContent() {
        // Only setAmounts sets amountLabels, so their presence means amounts were supplied.
        if (amountLabels != null) {
            onDataLoaded(null);
        } else {
            ToastUtils.showChannelErrorTip(getActivity());
            getViewControllerManager().onBackPressed();
        }
    }

    public void setCallback(LongCallback callback) {
        this.callback = callback;
    }

    public void setExchangeInfo(PayOrder3 exchangeInfo) {
        this.exchangeInfo = exchangeInfo;
    }

    public String getExchangeRatioText() {
        return String.format(ResourceUtils2
                        .getStringByName(getContext(), "bdp_paycenter_exchange_ratio"),
                exchangeInfo.getRatio(), exchangeInfo.getProductName());
    }

    public String[] getAmountLabels() {
        return amountLabels;
    }

    public boolean isAboveMax(float value) {
        // The float is converted to cents before comparing with maxAmount; isBelowMin does the
        // same against minAmount.
        return AmountUtils.floatToCent(value) > maxAmount;
    }

    public String getMaxText() {
        return AmountUtils.formatCentDisplay(maxAmount);
    }

    public boolean isBelowMin(float value) {
        return AmountUtils.floatToCent(value) < minAmount;
    }

    public String getMinText() {
        return AmountUtils.formatCentDisplay(minAmount);
    }

    public long getAmountAt(int i) {
        // Returns 0 when no amounts have been set.
        if (amounts == null) return 0;
        return amounts.get(i);
    }

    public int indexOfAmount(float value) {
        int index = -1;
        if (amounts == null) {
            return index;
        }
        for (int i = 0; i < amounts.size(); i++) {
            // Only an exact cent match counts; the first matching index is returned, or -1 when
            // none matches or no amounts are set.
            if (AmountUtils.floatToCent(value) == amounts.get(i)) {
                index = i;
                break;
            }
        }
        return index;
    }

    public void setAmounts(List<Long> amounts, long min, long max) {
        this.amounts = amounts;
        // Labels are formatted from the same list, so labels and amounts come from one source.
        this.amountLabels = AmountUtils.formatCentList(amounts);
        this.minAmount = min;
        // The maximum passes through AmountUtils.clampAmount before it is stored; the minimum is
        // kept as given.
        this.maxAmount = AmountUtils.clampAmount(max);
    }
}
