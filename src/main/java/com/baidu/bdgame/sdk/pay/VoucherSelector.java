/*
 * Lets the user pick one voucher for a payment of amount from a dropdown PopupWindow holding a
 * ListView; voucher amounts are converted to cents before comparison. The constructor builds the
 * list, setVouchers supplies vouchers and the threshold, bindAnchor attaches the anchor and
 * summary TextView, and show opens the popup. Tapping a row stores it as selected, rewrites the
 * summary and dismisses the popup. Every dismissal reports selected to the listener. bindAnchor
 * needs selected already set, for example by getSelected or setSelected, and show needs bindAnchor
 * to have run first.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class VoucherSelector {
    public VoucherSelector(Context context, long amount) {
        this.context = context;
        this.amount = amount;
        initList();
    }

    public void bindAnchor(View anchor, TextView textView) {
        this.anchor = anchor;
        this.textView = textView;
        refreshText();
        // A popup that already exists is resized to the new anchor's width; -2 is
        // LayoutParams.WRAP_CONTENT for the height.
        if (popup != null) {
            popup.update(anchor, anchor.getWidth(), -2);
        }
    }

    public void setVouchers(List<VoucherInfo> vouchers, long bestVoucher) {
        // A null or empty list is ignored, keeping the current vouchers and bestAmount.
        if (vouchers == null || vouchers.isEmpty()) {
            return;
        }

        this.vouchers = vouchers;
        VoucherInfo maxVoucher = findMaxVoucher();
        long maxVoucherAmount = AmountUtils.yuanToCent(maxVoucher.getAmount());
        // If the largest voucher covers the whole payment, the threshold is the payment itself,
        // otherwise it is bestVoucher. For amount 5000 with 20- and 60-yuan vouchers, 6000 >= 5000
        // gives bestAmount 5000; with 20 and 30 yuan it takes bestVoucher.
        if (maxVoucherAmount >= amount) {
            this.bestAmount = amount;
        } else {
            this.bestAmount = bestVoucher;
        }
    }

    public void show() {
        if (vouchers == null || vouchers.isEmpty()) {
            return;
        }

        showPopup();
        selectItem(selected);
    }

    public boolean isShowing() {
        if (popup == null)
            return false;
        return popup.isShowing();
    }

    public void refreshWidth(final View anchor) {
        if (popup != null && popup.isShowing()) {
            // This waits 300 ms before reading anchor.getWidth(), so it uses the width the anchor
            // has at that later moment.
            anchor.postDelayed(new Runnable() {
                @Override
                public void run() {
                    popup.update(anchor, anchor.getWidth(), -2);
                }
            }, 300L);
        }
    }

    public void dismiss() {
        // popup exists only after the first show, so show must have run before this is called.
        popup.dismiss();
    }

    public VoucherInfo getSelected() {
        // The voucher is chosen lazily on first read. VoucherAdapter.getView also calls this, so
        // drawing the list can fix the initial choice too.
        if (selected == null) {
            selected = chooseInitialVoucher();
        }

        return selected;
    }

    private VoucherInfo chooseInitialVoucher() {
        if (vouchers == null || vouchers.isEmpty()) {
            return null;
        }

        // Without a positive threshold the first voucher is used; otherwise the cheapest voucher
        // reaching bestAmount, falling back to the largest. For bestAmount 2000 with 10, 25 and 50
        // yuan, 2500 is the cheapest at or above 2000, so 25 is chosen; with only 10 and 15 yuan
        // none qualify, so 15 is taken.
        if (bestAmount <= 0) {
            return vouchers.get(0);
        }

        VoucherInfo affordableVoucher = findAffordable(vouchers);
        if (affordableVoucher == null) {
            return findMaxVoucher();
        }
        return affordableVoucher;
    }

    private VoucherInfo findAffordable(List<VoucherInfo> vouchers) {
        VoucherInfo affordable = null;
        for (VoucherInfo voucher : this.vouchers) {
            long amount = AmountUtils.yuanToCent(voucher.getAmount());
            // Among vouchers at or above bestAmount this keeps the cheapest; the strict > keeps
            // the earliest of equal ones.
            if (amount >= bestAmount) {
                if (affordable == null) {
                    affordable = voucher;
                } else if (AmountUtils.yuanToCent(affordable.getAmount()) > AmountUtils.yuanToCent(voucher.getAmount())) {
                    affordable = voucher;
                }
            }
        }
        return affordable;
    }

    private VoucherInfo findMaxVoucher() {
        // vouchers must be non-empty because of get(0).
        VoucherInfo maxVoucher = vouchers.get(0);
        for (VoucherInfo voucher : vouchers) {
            // With <=, a later voucher of equal amount replaces the current one, so for 30, 50, 50
            // the second 50 is returned.
            if (AmountUtils.yuanToCent(maxVoucher.getAmount()) <= AmountUtils.yuanToCent(voucher.getAmount())) {
                maxVoucher =  voucher;
            }
        }
        return maxVoucher;
    }

    public void setSelected(VoucherInfo voucher) {
        this.selected = voucher;
    }

    public void selectBest() {
        // This only moves the list position to the largest voucher; selected and the listener are
        // left unchanged.
        VoucherInfo bestVoucher = findMaxVoucher();
        selectItem(bestVoucher);
    }

    private void selectItem(VoucherInfo voucher) {
        // indexOf gives -1 when the voucher is not in the current list.
        int pos = vouchers.indexOf(voucher);
        listView.setSelection(pos);
    }

    private void showPopup() {
        // The popup is created once; later shows reuse the first anchor's width unless bindAnchor
        // or refreshWidth has updated it.
        if (!popupCreated) {
            popup = new PopupWindow(listView, anchor.getWidth(), -2);
            // Outside touch and focus, with a background drawable set, let a tap outside dismiss
            // the popup, and that also goes through the dismiss listener.
            popup.setOutsideTouchable(true);
            popup.setFocusable(true);
            popup.setBackgroundDrawable(context.getResources().getDrawable(ResourceUtils.getDrawableId(context, "bdp_account_tip_btn_bottom")));
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // This fires on every dismissal, so the listener receives selected even when
                    // the popup was closed without a choice.
                    if (listener != null) {
                        listener.onVoucherSelected(selected);
                    }
                }
            });
            popupCreated = true;
        }

        popup.showAsDropDown(anchor);
    }

    private void initList() {
        listView = new ListView(context);
        listView.setDivider(context.getResources().getDrawable(ResourceUtils.getDrawableId(context, "bdp_horizontal_line")));
        listView.setBackgroundResource(ResourceUtils.getDrawableId(context, "bdp_paycenter_coupon_bg1"));
        listView.setSelector(ResourceUtils.getDrawableId(context, "bdp_paycenter_coupon_bg2"));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (vouchers == null || vouchers.isEmpty()) {
                    return;
                }
                // selected and the summary are updated before dismiss so that the dismiss listener
                // reports the new voucher.
                selected = vouchers.get(position);
                refreshText();
                popup.dismiss();
            }
        });

        adapter = new VoucherAdapter();
        listView.setAdapter(adapter);
    }

    class ViewHolder {
        TextView nameText;
        TextView expireText;
    }

    class VoucherAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return vouchers.size();
        }

        @Override
        public VoucherInfo getItem(int position) {
            return vouchers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        ResourceUtils.getLayoutId(context, "bdp_paycenter_view_voucher_item"), null);
                holder = new ViewHolder();
                holder.nameText = (TextView) convertView.findViewById(ResourceUtils.getId(context, "bdp_pay_voucher_name"));
                holder.expireText = (TextView) convertView.findViewById(ResourceUtils.getId(context, "bdp_pay_voucher_expire"));
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            VoucherInfo item = vouchers.get(position);
                if(item.getType() == VoucherInfo.VoucherType.Balance_Voucher){
                    holder.nameText.setText(context.getString(
                            ResourceUtils.getStringId(context, "bdp_paycenter_use_balance_voucher"), item.getAmount()));
                }else{
                    holder.nameText.setText(context.getString(
                            ResourceUtils.getStringId(context, "bdp_paycenter_use_voucher"), item.getAmount()));
                }
            if (!TextUtils.isEmpty(item.getExpireTime())) {
                holder.expireText.setText(context.getString(
                        ResourceUtils.getStringId(context, "bdp_paycenter_voucher_expire"), item.getExpireTime()));
            }

            // This is an identity check against getSelected, which may choose the initial voucher
            // at this point.
            if (item == getSelected()) {
                convertView.setBackgroundResource(ResourceUtils.getDrawableId(context, "bdp_paycenter_coupon_bg2"));
            } else {
                convertView.setBackgroundResource(ResourceUtils.getDrawableId(context, "bdp_paycenter_coupon_bg"));
            }

            return convertView;
        }
    }

    private void refreshText() {
        String prefix = null;
        if(selected.getType()==VoucherInfo.VoucherType.Balance_Voucher){
            prefix = context.getString(
                    ResourceUtils.getStringId(context, "bdp_paycenter_use_balance_voucher"), selected.getAmount());
        }else {
            prefix = context.getString(
                    ResourceUtils.getStringId(context, "bdp_paycenter_use_voucher"), selected.getAmount());
        }
        String suffix = context.getString(
                ResourceUtils.getStringId(context, "bdp_paycenter_voucher_expire"), selected.getExpireTime());

        // With a non-empty expiry suffix, the color span runs from prefix.length() to the end of
        // the text, so only the suffix is tinted.
        if (!TextUtils.isEmpty(suffix)) {
            String text = prefix + suffix;
            ToastUtils.setColorSpan(textView,text,ResourceUtils2.getColorByName(context, "bdp_color_666666"), prefix.length(), text.length());
        } else {
            textView.setText(prefix);
        }
    }

    public void setListener(OnVoucherSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnVoucherSelectedListener {
        public void onVoucherSelected(VoucherInfo voucher);
    }

    private VoucherAdapter adapter;
    private List<VoucherInfo> vouchers = new ArrayList<VoucherInfo>();
    private VoucherInfo selected;
    /**
     * Payment amount, compared directly with yuanToCent results.
     */
    private long amount;
    /**
     * Threshold set by setVouchers that chooseInitialVoucher compares voucher amounts against.
     */
    private long bestAmount;
    private boolean popupCreated;
    private PopupWindow popup;
    private ListView listView;
    private Context context;
    private View anchor;
    private TextView textView;
    private OnVoucherSelectedListener listener;
}
