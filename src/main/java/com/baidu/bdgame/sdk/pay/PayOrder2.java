/*
 * Holds one payment option: a type code from PayType, a channel, an amount, a ratio, selected and
 * enabled flags, and lists of vouchers and pay infos. The three factories differ only in the type
 * they set; each sets channel 1 and a ratio of 1.0.
 */
package com.baidu.bdgame.sdk.pay;

import java.util.ArrayList;
import java.util.List;

public class PayOrder2 {

    /**
     * Values that the factories store in type.
     */
    public interface PayType {
        int DIRECT = 0;
        int CARD = 1;
        int BEAN = 2;
    }

    /**
     * All three ratios are 1.0, so orders from any factory carry the same ratio.
     */
    public interface Ratio {
        float RATIO_DEFAULT = 1.0f;
        float RATIO_BASE = 1.0f;
        float RATIO_UNIT = 1.0f;
    }

    /**
     * Both lists start empty rather than null; the setters replace the list reference, and the
     * getters return the stored list itself.
     */
    private List<VoucherInfo> items = new ArrayList<VoucherInfo>(1);
    private List<PayInfo> extras = new ArrayList<PayInfo>(1);

    private int type;
    private int channel;
    private long amount;
    private float ratio;
    /**
     * Both flags are false on a new order, including those made by the factories.
     */
    private boolean selected;
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public List<VoucherInfo> getItems() {
        return items;
    }

    public void setItems(List<VoucherInfo> items) {
        this.items = items;
    }

    public List<PayInfo> getExtras() {
        return extras;
    }

    public void setExtras(List<PayInfo> extras) {
        this.extras = extras;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The int amount widens to long with no range check, so 0 or a negative value gives an order
     * for which hasAmount is false.
     */
    public static PayOrder2 createDirectOrder(int money) {
        PayOrder2 paymentItem = new PayOrder2();
        paymentItem.setType(PayType.DIRECT);
        paymentItem.setChannel(1);
        paymentItem.setAmount(money);
        paymentItem.setRatio(Ratio.RATIO_DEFAULT);
        return paymentItem;
    }

    public static PayOrder2 createBeanOrder(int money) {
        PayOrder2 paymentItem = new PayOrder2();
        paymentItem.setType(PayType.BEAN);
        paymentItem.setChannel(1);
        paymentItem.setAmount(money);
        paymentItem.setRatio(Ratio.RATIO_BASE);
        return paymentItem;
    }

    public static PayOrder2 createCardOrder(int money) {
        PayOrder2 paymentItem = new PayOrder2();
        paymentItem.setType(PayType.CARD);
        paymentItem.setChannel(1);
        paymentItem.setAmount(money);
        paymentItem.setRatio(Ratio.RATIO_UNIT);
        return paymentItem;
    }

    /**
     * Delegates to AmountUtils.calculateCents with this order.
     */
    public long computeId() {
        return AmountUtils.calculateCents(this);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    /**
     * True only for a strictly positive amount, so 0 gives false.
     */
    public boolean hasAmount() {
        return amount > 0;
    }
}
