/*
 * Shows a drop-down list of kudian entries under an anchor view and keeps one entry as the current
 * selection, which it mirrors into a header TextView. The constructor builds the ListView and
 * adapter once. setKudians supplies the list and the threshold used to pick a default,
 * show(anchor, header) records the views and redraws the header, and refresh creates the
 * PopupWindow on first use and drops it below the anchor. A row click stores the selection,
 * redraws the header and dismisses the popup, and every dismissal reports selectedKudian to the
 * SelectionListener.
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

public class KudianPopupWindow {
    /**
     * Notified from the popup's dismiss listener; while it is null, dismissals report nothing.
     */
    private SelectionListener selectionListener;

    public interface SelectionListener {
        void onKudianChosen(PayInfo info);
    }
    /**
     * Caches a row's two TextViews in the row's tag so that recycled rows skip findViewById.
     */
    class ItemViewHolder {
        TextView titleView;
        TextView expireView;
    }

    /**
     * Renders the outer kudianList field, so replacing that field in setKudians changes what later
     * getView calls draw.
     */
    class KudianAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return kudianList.size();
        }

        public PayInfo getKudianAt(int position) {
            return kudianList.get(position);
        }

        @Override
        public Object getItem(int i) {
            return getKudianAt(i);
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder = null;
            // A new row inflates the voucher item layout and caches its views; a recycled row
            // reuses the holder stored in its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId(context, "bdp_paycenter_view_voucher_item"), null);
                
                holder = new ItemViewHolder();
                holder.titleView = (TextView) convertView.findViewById(ResourceHelper.getViewId(context, "bdp_pay_voucher_name"));
                holder.expireView = (TextView) convertView.findViewById(ResourceHelper.getViewId(context, "bdp_pay_voucher_expire"));
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            PayInfo info = kudianList.get(position);
            
            // Balance entries and ordinary entries use different format strings, each filled with
            // the entry's amount.
            if (info.getType() == PayInfo.KudianType.Balance_Kudian) {
                holder.titleView.setText(context.getString(ResourceHelper.getStringId(context, "bdp_paycenter_use_balance_kudian"), info.getAmount()));
            } else {
                holder.titleView.setText(context.getString(ResourceHelper.getStringId(context, "bdp_paycenter_use_kudian"), info.getAmount()));
            }
            
            
            if (!TextUtils.isEmpty(info.getName())) {
                holder.expireView.setText(context.getString(ResourceHelper.getStringId(context, "bdp_paycenter_voucher_expire"), info.getName()));        
            }

            // This is an identity comparison, so only the exact object held as the selection gets
            // the highlighted background; calling getSelectedKudian here may also compute and
            // cache the default selection.
            if (info == getSelectedKudian()) {
                convertView.setBackgroundResource(ResourceHelper.getDrawableId(context, "bdp_paycenter_coupon_bg2"));
            } else {
                convertView.setBackgroundResource(ResourceHelper.getDrawableId(context, "bdp_paycenter_coupon_bg"));
            }
            return convertView;
        }
    }
    
    private Context context;
    
    private List<PayInfo> kudianList = new ArrayList<PayInfo>();
    
    private ListView listView;
    
    private KudianAdapter adapter;
    
    private boolean popupInitialized;
    
    /**
     * Null until it is set by setSelectedKudian, a row click or the lazy default in
     * getSelectedKudian; updateHeader reads this field directly, so it must be non-null before
     * show or a click redraws the header.
     */
    private PayInfo selectedKudian;
    
    /**
     * Order total passed to the constructor, compared against yuanToCent of entry amounts.
     */
    private long targetAmount;
    
    /**
     * Threshold for the default selection, set by setKudians; a value of zero or less makes the
     * first entry the default.
     */
    private long minAmount;
    
    private PopupWindow popupWindow;
    
    private View anchorView;
    private TextView headerView;
    
    public KudianPopupWindow(Context context, long totalAmount) {
        this.context = context;
        this.targetAmount = totalAmount;
        initListView();
    }
    
    /**
     * Does not open the popup. It stores the anchor and header for the private show, redraws the
     * header and, once the popup exists, resizes it to the anchor's current width. Call it before
     * refresh, which needs anchorView.
     */
    public void show(View anchor, TextView headerView) {

        this.anchorView = anchor;
        this.headerView = headerView;
        updateHeader();
        if (popupWindow != null) {
            popupWindow.update(anchor, anchor.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
    
    /**
     * A null or empty list is ignored, and the previous list and threshold are kept. If the
     * largest entry covers the target, the threshold is the target itself; otherwise the caller's
     * amount is used. Example: a target of 1000 and a largest entry converting to 1200 give
     * minAmount 1000, so the default becomes the smallest entry that converts to at least 1000.
     */
    public void setKudians(List<PayInfo> kudians, long amount) {
        if (kudians == null || kudians.isEmpty()) {
            return;
        }
        kudianList = kudians;
        if (AmountUtils.yuanToCent(findLargestKudian().getAmount()) >= targetAmount) {
            minAmount = targetAmount;
        } else {
            minAmount = amount;
        }
        
    }
    
    /**
     * Opens the popup below the anchor, creating it on the first call, then scrolls the list to
     * the current selection; does nothing while the list is empty.
     */
    public void refresh() {
        if (kudianList == null || kudianList.isEmpty()) {
            return;
        }
        show();
        selectItem(selectedKudian);
    }
    
    public boolean isShowing() {
        if (popupWindow != null) {
            return popupWindow.isShowing();
        }
        return false;
    }
    
    /**
     * The anchor's width is read 300 ms after the call rather than now; nothing happens unless the
     * popup exists and is showing.
     */
    public void updatePopupWidth(final View anchorView) {
        if (popupWindow != null && popupWindow.isShowing()) {
            anchorView.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    popupWindow.update(anchorView, anchorView.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
                    
                }
            }, 300);
            
        }
    }
    
    /**
     * Requires the popup to have been created by an earlier refresh; dismissing runs the listener
     * that reports the selection.
     */
    public void dismiss() {
        popupWindow.dismiss();
    }
    
    /**
     * The default is computed once and cached, so a later setKudians does not change it unless
     * setSelectedKudian is called.
     */
    public PayInfo getSelectedKudian() {
        if (selectedKudian == null) {
            selectedKudian = findInitialKudian();
        }
        return selectedKudian;
    }
    
    /**
     * Returns null when there are no entries and the first entry when the threshold is not
     * positive. Otherwise it returns the closest entry at or above minAmount, or the largest entry
     * when none reaches it.
     */
    private PayInfo findInitialKudian() {
        if (kudianList == null || kudianList.isEmpty()) {
            return null;
        }
        if (minAmount <= 0) {
            return kudianList.get(0);
        }
        PayInfo selected = findClosestKudian(kudianList);
        if (selected == null) {
            selected = findLargestKudian();
        }
        return selected;
    }
    
    /**
     * Scans kudianList for the smallest entry whose converted amount is at least minAmount; on a
     * tie the earlier entry is kept. Example: minAmount 500 with amounts 300, 800 and 600 picks
     * 600; if every amount is below the threshold the result is null.
     */
    private PayInfo findClosestKudian(List<PayInfo> coupons) {
        PayInfo selected = null;
        for (PayInfo info : kudianList) {
            if (AmountUtils.yuanToCent(info.getAmount()) >= minAmount) {
                if (selected == null) {
                    selected = info;
                } else if (AmountUtils.yuanToCent(selected.getAmount()) > AmountUtils.yuanToCent(info.getAmount())) {
                    selected = info;
                }
            }
            
        }
        return selected;
    }
    
    /**
     * Starts from the first entry, so the list must be non-empty; the <= comparison makes the last
     * of several equal largest entries win.
     */
    private PayInfo findLargestKudian() {
        PayInfo selected = kudianList.get(0); 
        for (PayInfo info : kudianList) {
            if (AmountUtils.yuanToCent(selected.getAmount()) <= AmountUtils.yuanToCent(info.getAmount())) {
                selected = info;
            }
        }
        return selected;
    }
    
    public void setSelectedKudian(PayInfo kudian) {
        this.selectedKudian = kudian;
    }
    
    /**
     * Scrolls to the largest entry without changing selectedKudian.
     */
    public void selectCurrent() {
        PayInfo kudian = findLargestKudian();
        selectItem(kudian);
    }

    /**
     * indexOf matches by equals; when the entry is absent, -1 is passed to setSelection.
     */
    private void selectItem(PayInfo kudian) {
        int position = kudianList.indexOf(kudian);
        listView.setSelection(position);
    }
    
    private void show() {
        // The PopupWindow is built only once, sized to the anchor's width at that moment, and
        // reused by later calls.
        if (!popupInitialized) {
            popupWindow = new PopupWindow(listView, anchorView.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
            // Outside touches and focus let the popup close on a tap outside it or on back, and
            // either way the dismiss listener still fires.
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(context.getResources().getDrawable(ResourceHelper.getDrawableId(context, "bdp_account_tip_btn_bottom")));
            // Fires on every dismissal, including outside taps, so the listener receives the
            // selection whether or not it changed.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    if (null != selectionListener) {
                        selectionListener.onKudianChosen(selectedKudian);
                    }
                }
            });
            popupInitialized = true;
        }
        popupWindow.showAsDropDown(anchorView);
        
    }
    
    /**
     * Called once from the constructor; single choice mode together with the selector drawable
     * highlights the pressed row.
     */
    private void initListView() {
        listView = new ListView(context);
        listView.setDivider(context.getResources().getDrawable(ResourceHelper.getDrawableId(context, "bdp_horizontal_line")));
        listView.setBackgroundResource(ResourceHelper.getDrawableId(context, "bdp_paycenter_coupon_bg1"));
        listView.setSelector(ResourceHelper.getDrawableId(context, "bdp_paycenter_coupon_bg2"));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (kudianList == null || kudianList.isEmpty()) {
                    return;
                }
                
                // position indexes kudianList because the adapter renders that same list.
                selectedKudian = kudianList.get(position);
                updateHeader();
                popupWindow.dismiss();
            }
        });
        adapter = new KudianAdapter();
        listView.setAdapter(adapter);
    }
    
    /**
     * Builds the amount text from the selection's type, then appends the formatted expiry text and
     * colors only the appended part, from content.length() to the end. The plain setText branch
     * runs only when the formatted expiry string is empty.
     */
    private void updateHeader() {
        String content = null;
        if (selectedKudian.getType() == PayInfo.KudianType.Balance_Kudian) {
            content = context.getString(ResourceHelper.getStringId(context, "bdp_paycenter_use_balance_kudian"), selectedKudian.getAmount());
        } else {
            content = context.getString(ResourceHelper.getStringId(context, "bdp_paycenter_use_kudian"), selectedKudian.getAmount());
        }
        String expire = context.getString(ResourceHelper.getStringId(context, "bdp_paycenter_voucher_expire"), selectedKudian.getName());
        if(!TextUtils.isEmpty(expire)){
            expire =content + expire;
            ToastUtils.setColorSpan(headerView, expire, ResourceUtils2.getColorByName(context, "bdp_color_666666"), content.length(), expire.length());
            return;
        }
        headerView.setText(content);
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }
}
