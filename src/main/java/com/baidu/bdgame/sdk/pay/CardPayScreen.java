/*
 * Holds the data behind the card form. It filters the pay channel's products and card amounts
 * against a threshold, creates a CardFormScreen for each orientation, and answers the form's
 * index-based queries for names, amounts, lengths and texts. setThreshold and init must run before
 * the content loads; onLoadContent backs out with an error tip when channels or exchange info are
 * missing. A payment enters as submitCard with channel and amount indexes and leaves through
 * CardPayListener.onCardPay with the product and amount, after a confirm dialog when card mode is
 * on.
 */
package com.baidu.bdgame.sdk.pay;

import android.os.Bundle;
import android.view.View;

import com.baidu.platformsdk.controller.OrientationViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;

import java.util.ArrayList;
import java.util.List;

public class CardPayScreen extends PayCenterViewController {
    private List<PayProduct<?>> allChannels;
    private List<PayProduct<?>> channels;
    private List<List<Long>> amountLists;
    private PayOrder3 exchangeInfo;
    private CardPayListener listener;
    /**
     * Compared against card amounts; filterChannels drops channels and amounts below it, and the
     * dialogs and total text show it as the required total.
     */
    private long threshold;
    private static final int MAX_AMOUNT_SENTINEL = 5000;

    public CardPayScreen(ViewControllerManager vcm) {
        super(vcm);
    }

    @Override
    protected OrientationViewController onCreateLandscapeViewController(ViewControllerManager cm) {
        CardFormScreen formScreen = new CardFormScreen(cm, this);
        formScreen.setLandscape(true);
        formScreen.setListLayoutId(ResourceUtils
                .getResId(context, "bdp_paycenter_layout_paymode_czcard_land"));
        formScreen.setContentLayoutId(ResourceUtils.getResId(context,
                "bdp_paycenter_paycontent_card_chongzhi"));
        return formScreen;
    }

    @Override
    protected OrientationViewController onCreatePortraitViewController(ViewControllerManager cm) {
        CardFormScreen formScreen = new CardFormScreen(cm, this);
        formScreen.setLandscape(false);
        formScreen.setListLayoutId(ResourceUtils.getResId(context,
                "bdp_paycenter_layout_paymode_czcard"));
        formScreen.setContentLayoutId(ResourceUtils.getResId(context,
                "bdp_paycenter_paycontent_card_chongzhi"));
        return formScreen;
    }

    public void submitCard(int channel, int amount, String num, String pwd) {
        // In card mode the user confirms in a dialog first; otherwise the payment goes straight to
        // the listener.
        if (initHandler()) {
            showCardConfirm(channel, amount, num, pwd);
        } else {
            dispatchPay(channel, amount, num, pwd);
        }
    }

    private void showCardConfirm(final int channel, final int amount, final String num, final String pwd) {
        long amountCent = getAmountAt(channel, amount);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissInfoDialog();
                dispatchPay(channel, amount, num, pwd);
            }
        };

        View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissInfoDialog();
            }
        };

        String surplus;
        // For example, a 10000 card against a 3000 threshold shows the order dialog with 7000 as
        // surplus. A card below the threshold shows the exchange dialog with its full value as
        // surplus.
        if (amountCent >= threshold) {
            surplus = AmountUtils.formatCentDisplay(amountCent - threshold);
            this.showOrderDialog(PayCenterOrderDialog.CardType.MobileCard,
                    AmountUtils.formatCentDisplay(amountCent),
                    AmountUtils.formatCentDisplay(threshold), surplus,
                    null, onClickListener, cancelListener);
        } else {
            surplus = AmountUtils.formatCentDisplay(amountCent);
            this.showExchangeDialog(PayCenterOrderDialog.CardType.MobileCard,
                    AmountUtils.formatCentDisplay(amountCent),
                    AmountUtils.formatCentDisplay(threshold),
                    surplus, null, onClickListener, cancelListener);
        }
    }

    private void dispatchPay(int channel, int amount, String num, String pwd) {
        // Does nothing when no listener has been set.
        if (listener != null) listener.onCardPay(getChannel(channel),
                getAmountAt(channel, amount),
                num, pwd);
    }

    @Override
    protected void onResume(boolean firstTime, Bundle savedInstanceState) {
        super.onResume(firstTime, savedInstanceState);
        // Content loads on the first resume only.
        if (firstTime) {
            onLoadContent();
        }
    }

    @Override
    protected void onLoadContent() {
        if (hasData()) {
            onDataLoaded(null);
        } else {
            ToastUtils.showChannelErrorTip(getActivity());
            getViewControllerManager().onBackPressed();
        }
    }

    public boolean initHandler() {
        // Returns the flag set by setCardMode, which the form uses to choose texts, dialogs,
        // surplus visibility and the default amount.
        return cardMode;
    }

    public int getChannelCount() {
        return channels.size();
    }

    public String getChannelName(int i) {
        return getChannel(i).getDescription();
    }

    public String[] getAmountStrings(int i) {
        return AmountUtils.formatCentList(amountLists.get(i));
    }

    public boolean isAmountEnough(int channel, int amount) {
        return getAmountAt(channel, amount) >= threshold;
    }

    private long getAmountAt(int channel, int amount) {
        List<Long> list = amountLists.get(channel);
        // A null list or an amount index past the end yields 0.
        if (list != null && amount < list.size()) {
            return list.get(amount);
        } else {
            return 0;
        }
    }

    public String getChannelDesc(int i) {
        return getChannel(i).getRemark();
    }

    public List<Integer> getNumberLengths(int i) {
        return ((CardPayChannel) getChannel(i).getPayload()).getNumberLengths();
    }

    public List<Integer> getPasswordLengths(int i) {
        return ((CardPayChannel) getChannel(i).getPayload()).getPasswordLengths();
    }

    @SuppressWarnings("unchecked")
    private PayProduct<CardPayChannel> getChannel(int i) {
        return (PayProduct<CardPayChannel>) channels.get(i);
    }


    // Picks the amount nearest to MAX_AMOUNT_SENTINEL; in card mode always the first one.
    public int findAmountIndex(int selectedChannel) {
        // Outside card mode, with amounts [1000, 3000, 10000], 10000 is the first value above
        // 5000. Its distance of 5000 exceeds 5000 - 3000 = 2000, so index 1 is returned. On a tie,
        // as with [4000, 6000], the larger value (index 1) wins. If no value reaches 5000, the
        // last index is kept, and an empty list returns -1.
        long[] longs = toLongArray(amountLists.get(selectedChannel));
        int amountIndex = longs.length-1;
        for (int i =0;i< longs.length; i++){
            if (initHandler()){
                amountIndex = 0;
                break;
            }
            if (longs[i] == MAX_AMOUNT_SENTINEL){
                amountIndex = i;
                break;
            }
            if (longs[i] > MAX_AMOUNT_SENTINEL){
                long v = longs[i] - MAX_AMOUNT_SENTINEL;
                if (i > 0){
                    if (v > MAX_AMOUNT_SENTINEL-longs[i-1]){
                        amountIndex = i - 1;
                    }else{
                        amountIndex = i;
                    }
                }else{
                    amountIndex = 0;
                }
                break;
            }
        }
        return amountIndex;
    }

    public String getTotalText(int index) {
        String text = String.format(ResourceUtils2
                .getStringByName(getContext(), "bdp_paycenter_pay_money_unit"), AmountUtils.formatCentDisplay(threshold));
        String text2 = String
                .format(ResourceUtils2.getStringByName(getContext(), "bdp_paycenter_exchange_ratio"),
                        exchangeInfo.getRatio(), exchangeInfo.getProductName());
        // In card mode the text is the threshold formatted with the money unit; otherwise it is
        // the exchange ratio and product name from exchangeInfo.
        if (initHandler()) {
            return text;
        } else {
            return text2;
        }
    }

    public String getTipText(int index) {
        String text = ResourceUtils2
                .getStringByName(getContext(), "bdp_paycenter_current_consume_pay");
        String text2 = String
                .format(ResourceUtils2.getStringByName(getContext(),
                                "bdp_paycenter_pay_select_card_amount_tips"),
                        getChannelName(index));
        // In card mode the text is the fixed current-consume string; otherwise it is the
        // select-amount tip naming the channel.
        if (initHandler()) {
            return text;
        } else {
            return text2;
        }
    }

    public void init(PayChannel pc, PayOrder3 exchangeInfo) {
        this.exchangeInfo = exchangeInfo;
        // The threshold must already be set, since filtering happens here and setThreshold does
        // not repeat it.
        this.allChannels = pc.getProducts();
        filterChannels();
    }

    private void filterChannels() {
        // A fresh list is built on every call; with no products it stays empty.
        channels = new ArrayList<PayProduct<?>>();
        if (allChannels == null) return;
        for (int i = 0; i < allChannels.size(); i++) {
            // Channels are kept only when getEndTime() is at least the threshold.
            if (allChannels.get(i).getEndTime() >= threshold) {
                channels.add(allChannels.get(i));
            }
        }
        // amountLists runs parallel to channels, with entry i holding channel i's amounts. A
        // failure adds an empty list so later indexes stay aligned.
        amountLists = new ArrayList<List<Long>>();
        for (int i = 0; i < channels.size(); i++) {
            try {
                amountLists.add(collectAmounts(i));
            } catch (Exception e) {
                amountLists.add(new ArrayList<Long>());
                e.printStackTrace();
            }
        }
    }

    private List<Long> collectAmounts(int i) {
        List<Long> amounts = new ArrayList<Long>();
        List<Long> origins = ((CardPayChannel) getChannel(i).getPayload()).getAmounts();
        for (int i1 = 0; i1 < origins.size(); i1++) {
            // Keeps values at or above the threshold in their original order; for example,
            // threshold 3000 and [1000, 3000, 5000] give [3000, 5000].
            if (origins.get(i1) >= threshold) {
                amounts.add(origins.get(i1));
            }
        }
        return amounts;
    }

    private boolean hasData() {
        // channels is set once init has run, so this checks for init plus exchange info.
        return channels != null && exchangeInfo != null;
    }

    public void setListener(CardPayListener listener) {
        this.listener = listener;
    }

    public void setThreshold(long threshold) {
        this.threshold = threshold;
    }

    private boolean cardMode = false;

    public void setCardMode(boolean cardMode) {
        this.cardMode = cardMode;
    }

    private long[] toLongArray(List<Long> list) {
        // A null list becomes an empty array.
        if (list == null) {
            return new long[0];
        }
        long[] longs = new long[list.size()];
        for (int i = 0; i < list.size(); i++) {
            longs[i] = list.get(i);
        }
        return longs;
    }

    /**
     * Holds the form's selection and typed text between one orientation's form exiting and the
     * next form entering.
     */
    private ResponseInfo savedState;
    public void setSavedState(ResponseInfo ri) {
        this.savedState = ri;
    }

    public ResponseInfo getSavedState() {
        return savedState;
    }
}
