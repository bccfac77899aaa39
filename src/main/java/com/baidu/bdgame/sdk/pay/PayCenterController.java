/*
 * Holds the amount data for a pay screen and serves as the model for two PayAmountViewController
 * views, one built per orientation, both pointing at this object. The caller fills it through
 * setAmountOptions, setExchangeRate, setPayModeName and setAmountChangeListener. The views then
 * read labels and limits and report the chosen amount back in cents through notifyAmount or
 * setAmount, which forward it to the listener. It also carries the selected index and typed text
 * across an orientation change, and without amount options the screen refuses to load and goes
 * back.
 */
package com.baidu.bdgame.sdk.pay;

import android.os.Bundle;

import com.baidu.platformsdk.controller.OrientationViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;

import java.util.List;

public class PayCenterController extends PayCenterViewController {

    private String payModeName;

    /**
     * Display labels built from amountOptions by AmountUtils.formatCentList.
     */
    private String[] presetAmounts; // 可选面额预设值
    
    /**
     * Amounts in cents; null until setAmountOptions is called.
     */
    private List<Long> amountOptions;

    private long minAmount;

    /**
     * Stored after AmountUtils.clampAmount, so it can differ from the value passed in.
     */
    private long maxAmount;

    private ExchangeRateInfo exchangeRate;

    private LongCallback amountChangeListener;

    /**
     * Written when a view leaves its orientation and read by the next view through initHandler and
     * getSelectedAmountText.
     */
    private int selectedAmountIndex;

    private String selectedAmountText;

    public PayCenterController(ViewControllerManager manager) {
        super(manager);
    }

    @Override
    protected OrientationViewController onCreateLandscapeViewController(ViewControllerManager manager) {

        // Both orientations share the content layout and differ only in the list layout and the
        // landscape flag.
        PayAmountViewController landscapeController = new PayAmountViewController(manager, this);
        landscapeController.setLandscape(true);
        landscapeController.setListLayoutId(ResourceUtils.getLayoutId(getContext(),
                "bdp_paycenter_layout_paymode_name_other_land"));
        landscapeController.setContentLayoutId(ResourceUtils.getLayoutId(getContext(),
                "bdp_paycenter_paycontent_card_other"));
        return landscapeController;
    }

    @Override
    protected OrientationViewController onCreatePortraitViewController(ViewControllerManager manager) {

        PayAmountViewController portraitController = new PayAmountViewController(manager, this);
        portraitController.setLandscape(false);
        portraitController.setListLayoutId(ResourceUtils.getLayoutId(getContext(),
                "bdp_paycenter_layout_paymode_name_other"));
        portraitController.setContentLayoutId(ResourceUtils.getLayoutId(getContext(),
                "bdp_paycenter_paycontent_card_other"));
        return portraitController;
    }

   
    public void setSelectedAmount(int selectedAmountIndex, String selectedAmountText) {
        this.selectedAmountIndex = selectedAmountIndex;
        this.selectedAmountText = selectedAmountText;
    }

    public int initHandler() {
        return selectedAmountIndex;
    }

    public String getSelectedAmountText() {
        return this.selectedAmountText;
    }

    /**
     * Silently ignored when no listener is set.
     */
    public void notifyAmount(long amount) {
        if (null != amountChangeListener) {
            amountChangeListener.onValue(amount);
        }
    }

    /**
     * Converts a typed float amount to cents before notifying, so both the preset path and the
     * typed path deliver cents.
     */
    public void setAmount(float amount) {
        notifyAmount(AmountUtils.floatToCent(amount));
    }

    @Override
    protected void onResume(boolean viewCreated, Bundle savedInstance) {
        super.onResume(viewCreated, savedInstance);

        // Content is loaded only when the view was newly created.
        if (viewCreated) {
            onLoadContent();
        }
    }

    @Override
    protected void onLoadContent() {
        // setAmountOptions must be called before the screen resumes; otherwise a channel error
        // toast shows and the screen backs out.
        if (null != this.amountOptions) {
            onDataLoaded((Object) null);
        } else {
            ToastUtils.showChannelErrorTip(getActivity());
            getViewControllerManager().onBackPressed();
        }
    }

    public void setAmountChangeListener(LongCallback amountChangeListener) {
        this.amountChangeListener = amountChangeListener;
    }

    public void setExchangeRate(ExchangeRateInfo exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public String getExchangeRatioText() {
        // exchangeRate must be set first; the format string receives the ratio, then the product
        // name.
        return String.format(
                ResourceStrings.getStringByName(getContext(), "bdp_paycenter_exchange_ratio"),
                exchangeRate.getRatio(), exchangeRate.getProductName());
    }

    public String[] getPresetAmounts() {
        return presetAmounts;
    }

    public boolean isAboveMax(float inputAmount) {
        // The input is converted with floatToCent so it is compared in the same unit as the stored
        // limit.
        return AmountUtils.floatToCent(inputAmount) > maxAmount;
    }

    public String getMaxAmountText() {
        return AmountUtils.formatCentDisplay(maxAmount);
    }

    public boolean isBelowMin(float inputAmount) {
        return AmountUtils.floatToCent(inputAmount) < minAmount;
    }

    public String getMinAmountText() {
        return AmountUtils.formatCentDisplay(minAmount);
    }

    /**
     * 获取金额单位（分）
     */
    public long getAmountOption(int index) {

        // Returns 0 when no options are set; otherwise index must lie inside the list, because
        // List.get throws for -1 or for a value that is too large.
        if (null == amountOptions) {
            return 0;
        }

        return amountOptions.get(index);
    }

    public int indexOfAmount(float inputAmount) {
        int index = -1;
        if (null == amountOptions) {
            return index;
        }

        // Linear search that returns the first option equal to the converted input, or -1. For
        // example, options [1000, 5000] with an input converting to 5000 give 1.
        for (int i = 0; i < amountOptions.size(); i++) {
            if (AmountUtils.floatToCent(inputAmount) == amountOptions.get(i)) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * 设置金额可选列表，单位（分）
     */
    public void setAmountOptions(List<Long> amountOptions, long minMoney, long maxMoney) {
        this.amountOptions = amountOptions;
        this.presetAmounts = AmountUtils.formatCentList(amountOptions);
        this.minAmount = minMoney;
        this.maxAmount = AmountUtils.clampAmount(maxMoney);
    }

    public void setPayModeName(String payModeName) {
        this.payModeName = payModeName;
    }

    public String getPayModeName() {
        return payModeName;
    }
}
