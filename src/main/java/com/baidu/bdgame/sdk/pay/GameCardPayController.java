/*
 * Provides the data and actions for paying with game point cards. init stores the order and the
 * channel's products, and filterCards keeps only the cards and denominations whose value times the
 * card's exchange rate reaches minAmount. The results go into two index-parallel lists that the
 * panel reads through getters keyed by card and amount index. setMinAmount must come before init,
 * because filtering reads minAmount at that moment (default 0). pay either shows a confirmation
 * dialog (balance mode) or passes the input straight to the CardPayCallback. The saved state keeps
 * the panel's selections across orientation changes.
 */
package com.baidu.bdgame.sdk.pay;

import android.os.Bundle;
import android.view.View;

import com.baidu.platformsdk.controller.OrientationViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 处理游戏点卡支付的Presenter.
 */
public class GameCardPayController extends PayCenterViewController {
    /**
     * Target denomination for getDefaultAmountIndex, compared directly with the values in
     * cardAmounts.
     */
    private static final int DEFAULT_AMOUNT = 5000;

    /**
     * Cards that passed filterCards; index i here matches list i in cardAmounts.
     */
    private List<PayProduct<?>> cardItems;
    /**
     * Denominations kept for each card, in the card's original order.
     */
    private List<List<Long>> cardAmounts;
    private List<PayProduct<?>> payItems;
    private CardPayCallback payCallback;
    /**
     * Threshold used for filtering and for the enough-amount check; it is displayed through
     * formatCentDisplay.
     */
    private long minAmount;

    // 是否是余额支付方式。
    private boolean balanceMode;
    private PayOrder3 payInfo;
    /**
     * Panel selections stored in ResponseInfo fields: errorCode holds the card index, status the
     * amount index, message the card number and detail the password.
     */
    private ResponseInfo savedState;

    public GameCardPayController(ViewControllerManager manager) {
        super(manager);
    }

    @Override
    protected OrientationViewController onCreateLandscapeViewController(ViewControllerManager manager) {
        // Both orientations use the same content layout and differ only in the list layout and the
        // landscape flag.
        GameCardPayPanel panel = new GameCardPayPanel(manager, this);
        panel.setLandscape(true);
        panel.setListLayoutId(ResIdUtils.getLayoutId(context, "bdp_paycenter_layout_paymode_game_card_land"));
        panel.setContentLayoutId(ResIdUtils.getLayoutId(context, "bdp_paycenter_paycontent_card_game"));
        return panel;
    }

    @Override
    protected OrientationViewController onCreatePortraitViewController(ViewControllerManager manager) {
        GameCardPayPanel panel = new GameCardPayPanel(manager, this);
        panel.setLandscape(false);
        panel.setListLayoutId(ResIdUtils.getLayoutId(context, "bdp_paycenter_layout_paymode_game_card"));
        panel.setContentLayoutId(ResIdUtils.getLayoutId(context, "bdp_paycenter_paycontent_card_game"));
        return panel;
    }

    public void pay(final int cardIndex, final int amountIndex, final String cardNumber, final String cardPassword) {
        if (isBalanceMode()) {
            // 先弹出确认对话框
            payWithConfirm(cardIndex, amountIndex, cardNumber, cardPassword);
        } else {
            // 直接提交支付
            payViaCallback(cardIndex, amountIndex, cardNumber, cardPassword);
        }
    }

    private void payWithConfirm(final int cardIndex, final int amountIndex, final String cardNumber, final String cardPassword) {
        // Resolves to 0 when the amount index is out of range for the card.
        final long amount = getAmountValue(cardIndex, amountIndex);
        View.OnClickListener ensureListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissInfoDialog();
                payViaCallback(cardIndex, amountIndex, cardNumber, cardPassword);
            }
        };

        View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissInfoDialog();
            }
        };
        //如果返回的金额大于需要支付的金额.
        long outputAmount = (long) (amount * getExchangeRate(cardIndex));
        if (outputAmount >= minAmount) {
            String currencyName = AmountUtils.formatCentDisplay(outputAmount - minAmount);
            showOrderDialog(PayCenterOrderDialog.CardType.GameCard,
                    AmountUtils.formatCentDisplay(amount),
                    AmountUtils.formatCentDisplay(minAmount),
                    currencyName,
                    getExchangeTips(cardIndex),
                    ensureListener, cancelListener);
        } else {
            String currencyName = AmountUtils.formatCentDisplay((long) (amount * getExchangeRate(cardIndex)));
            showExchangeDialog(PayCenterOrderDialog.CardType.GameCard,
                    AmountUtils.formatCentDisplay(amount),
                    AmountUtils.formatCentDisplay(minAmount),
                    currencyName,
                    getExchangeTips(cardIndex),
                    ensureListener, cancelListener);
        }
    }

    private void payViaCallback(int cardIndex, int amountIndex, String cardNumber, String cardPassword) {
        if (payCallback != null) {
            // Without a registered callback, the submission does nothing.
            payCallback.onCardPaySubmit(getCardItem(cardIndex), getAmountValue(cardIndex, amountIndex), cardNumber, cardPassword);
        }
    }

    @Override
    protected void onResume(boolean onCreated, Bundle bundle) {
        super.onResume(onCreated, bundle);
        // Content is loaded only on the resume that follows creation, not on later resumes.
        if (onCreated) {
            onLoadContent();
        }
    }

    @Override
    protected void onLoadContent() {
        // hasCardData is true once init has supplied an order, even if no card passed the filter.
        // Otherwise an error tip is shown and the controller backs out.
        if (hasCardData()) {
            onDataLoaded(null);
        } else {
            ToastUtils.showChannelErrorTip(getActivity());
            getViewControllerManager().onBackPressed();
        }
    }

    public boolean isBalanceMode() {
        return balanceMode;
    }

    public int getCardCount() {
        return cardItems.size();
    }

    public String getCardName(int cardIndex) {
        PayProduct<PayChannelInfo> cardItem = getCardItem(cardIndex);
        return cardItem.getDescription();
    }


    public String[] getAmountLabels(int cardIndex) {
        return AmountUtils.formatCentList(cardAmounts.get(cardIndex));
    }

    public boolean isAmountEnough(int cardIndex, int amountIndex) {
        long value = getAmountValue(cardIndex, amountIndex);
        // Compares the face value, not the rate-converted value, with minAmount.
        return value >= minAmount;
    }

    private long getAmountValue(int cardIndex, int amountIndex) {
        List<Long> values = cardAmounts.get(cardIndex);
        // A missing list or an index past the end yields 0; a negative index is not guarded.
        if (values == null || amountIndex >= values.size()) {
            return 0;
        }
        return values.get(amountIndex);
    }

    public String getCardDesc(int cardIndex) {
        PayProduct<PayChannelInfo> cardItem = getCardItem(cardIndex);
        return cardItem.getRemark();
    }

    public List<Integer> getCardDenominations(int cardIndex) {
        PayProduct<PayChannelInfo> cardItem = getCardItem(cardIndex);
        return cardItem.getPayload().getCardTypes();
    }

    public List<Integer> getCardPassLimits(int cardIndex) {
        PayProduct<PayChannelInfo> cardItem = getCardItem(cardIndex);
        return cardItem.getPayload().getCardLengths();
    }

    private String getExchangeTips(int cardIndex) {
        double rate = getExchangeRate(cardIndex);
        // intValue truncates. For example, rate 0.85 gives dropPercent 15 and percent 85.
        int dropPercent = AmountUtils.multiply2(AmountUtils.subtract2(1d, rate), 100d).intValue();
        int percent = AmountUtils.multiply2(rate, 100d).intValue();
        return String.format(ResourceUtils2.getStringByName(getContext(), "bdp_paycenter_tip_pay_dialog_exchange_tips"), dropPercent + "%", percent + "%");
    }

    private double getExchangeRate(int cardIndex) {
        // The payload's money value serves as the card's exchange rate.
        return getCardItem(cardIndex).getPayload().getMoney();
    }

    private PayProduct<PayChannelInfo> getCardItem(int cardIndex) {
        return (PayProduct<PayChannelInfo>) cardItems.get(cardIndex);
    }

    public int getDefaultAmountIndex(int cardIndex) {
        long[] defaultAmount5000 = toLongArray(cardAmounts.get(cardIndex));
        // In balance mode a non-empty list always returns 0, and an empty list returns -1.
        // Otherwise the first denomination at or above the target decides. For [3000, 10000], at
        // i=1 the gaps are 5000 above and 2000 below, so index 0 is chosen. For [4000, 5500], the
        // gaps are 500 above and 1000 below, so index 1 is chosen; a tie also goes to the higher
        // one. If every value is below the target, the last index is returned.
        for (int i = 0; i < defaultAmount5000.length; i++) {
            if (isBalanceMode()) {
                return 0;
            }
            if (defaultAmount5000[i] == DEFAULT_AMOUNT) {
                return i;
            } else if (defaultAmount5000[i] > DEFAULT_AMOUNT) {
                // 选择与默认金额更接近的面额
                long max = defaultAmount5000[i] - DEFAULT_AMOUNT;
                if (i > 0) {
                    long min = DEFAULT_AMOUNT - defaultAmount5000[i - 1];
                    if (max > min) {
                        return i - 1;
                    } else {
                        return i;
                    }
                } else {
                    return 0;
                }
            }
        }
        //取最大的.
        return defaultAmount5000.length - 1;
    }

    public String getAmountText(int cardIndex) {
        String amountTip = String.format(ResourceUtils2.getStringByName(getContext(), "bdp_paycenter_pay_money_unit"),
                AmountUtils.formatCentDisplay(minAmount));
        // Both texts are built every time; in balance mode the minimum-amount text is returned,
        // otherwise the exchange-ratio text.
        String exchangeTip = String.format(ResourceUtils2.getStringByName(getContext(), "bdp_paycenter_exchange_ratio"), payInfo.getRatio(), payInfo.getProductName());
        if (isBalanceMode()) {
            return amountTip;
        }
        return exchangeTip;
    }

    public String getConsumeTip(int cardIndex) {
        String unbalanceTip = ResourceUtils2.getStringByName(getContext(), "bdp_paycenter_current_consume_pay");
        String balanceTip = String.format(ResourceUtils2.getStringByName(getContext(), "bdp_paycenter_pay_select_card_amount_tips"), getCardName(cardIndex));
        // In balance mode the fixed consume text is returned; otherwise the prompt formatted with
        // the card name.
        if (isBalanceMode()) {
            return unbalanceTip;
        }
        return balanceTip;
    }

    /**
     * The order is stored before filtering; minAmount must already be set at this point.
     */
    public void init(PayChannel payChannel, PayOrder3 order) {
        this.payInfo = order;
        payItems = payChannel.getProducts();
        filterCards();
    }

    /**
     * 按照充值比例，筛选支付金额.
     */
    private void filterCards() {
        // cardItems is always non-null after this, but cardAmounts stays null when the channel has
        // no products, which leaves zero cards.
        cardItems = new ArrayList<PayProduct<?>>();
        if (payItems == null) {
            return;
        }
        cardAmounts = new ArrayList<List<Long>>();
        for (PayProduct<?> card : payItems) {
            double money = ((PayChannelInfo) card.getPayload()).getMoney();
            // A card is kept only when the product of its getEndTime() value and its rate reaches
            // minAmount. Its filtered denominations are added at the same index.
            if (card.getEndTime() * money >= minAmount) {
                cardItems.add(card);
                cardAmounts.add(collectAmounts(card));
            }
        }
    }

    /**
     * 按照充值比例，筛选目前卡内容
     */
    private List<Long> collectAmounts(PayProduct<?> card) {
        List<Long> values = new ArrayList<Long>();
        PayChannelInfo gameInfo = (PayChannelInfo) card.getPayload();
        List<Long> amounts = (gameInfo).getMoneyList();
        for (int i = 0; i < amounts.size(); i++) {
            // For example, with rate 0.5 and minAmount 3000, a denomination of 5000 converts to
            // 2500 and is dropped, while 10000 converts to 5000 and is kept.
            if (amounts.get(i) * gameInfo.getMoney() >= minAmount) {
                values.add(amounts.get(i));
            }
        }
        return values;
    }

    private boolean hasCardData() {
        return cardItems != null && payInfo != null;
    }

    public void setPayCallback(CardPayCallback payCallback) {
        this.payCallback = payCallback;
    }

    public void setBalanceMode(boolean balanceMode) {
        this.balanceMode = balanceMode;
    }

    public void setMinAmount(long minAmount) {
        this.minAmount = minAmount;
    }

    /**
     * A null list becomes an empty array, which makes getDefaultAmountIndex return -1.
     */
    private long[] toLongArray(List<Long> source) {
        if (source == null) {
            return new long[0];
        }
        long[] result = new long[source.size()];
        for (int i = 0; i < source.size(); i++) {
            result[i] = source.get(i);
        }
        return result;
    }

    public void setSavedState(ResponseInfo savedState) {
        this.savedState = savedState;
    }

    public ResponseInfo getSavedState() {
        return savedState;
    }
}
