/*
 * Feeds an AmazingAdapter with consumption orders, one page at a time. requestPage asks SdkApi for
 * a page of ConsumeOrder records, sending the current month and a page size of 20, and reports
 * back through onPageLoaded or onLoadFailed. The base class then reaches the typed hasItems,
 * extractItems and bindItem through Object overloads that cast and delegate. A tap on a row
 * toggles a single expanded row held in selectedPosition, and bindItem shows the detail section
 * only for that row. Empty-state changes go to the VisibilityListener given through setListener.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

/**
 * 消费记录Adapter
 */
public class OrderDetailAdapter extends AmazingAdapter {

    /**
     * Sent as the size of every page request, and also used in hasItems as the row count above
     * which an empty page produces a "no more" toast.
     */
    private static final int PAGE_SIZE = 20; // Page size

    /**
     * -1 means no row is expanded; at most one position is stored, so expanding one row collapses
     * the previous one.
     */
    private int selectedPosition = -1; // 当前item展开选中
    private VisibilityListener listener; // VisibilityListener

    public OrderDetailAdapter(Context context) {
        super(context);
    }

    /**
     * Does not check for null; hasItems is the null-tolerant check on the same page.
     */
    protected List<ConsumeOrder> extractItems(ConsumeOrderPage pagedList) {
        return pagedList.getOrderList();
    }

    protected boolean hasItems(ConsumeOrderPage pagedList) {
        // A page counts as empty when it is null, its list is null, or the list has zero entries.
        boolean notEmpty = pagedList != null && pagedList.getOrderList() != null
                && pagedList.getOrderList().size() > 0;
        // The toast appears only when the adapter already reports more than 20 rows; for example,
        // at 20 rows an empty next page stays silent, while at 25 rows it shows the toast.
        if (!notEmpty && getCount() > PAGE_SIZE) {
            ToastUtils2.showShortToast(getContext(),
                    ResourceUtils.getString(getContext(), "bdp_amazing_loading_no_more_page"));
        }
        return notEmpty;
    }

    @Override
    protected ItemHolder createHolder(View convertView) {
        // Each new item view gets its own holder, and its click listener points back to this
        // adapter so that taps reach onItemClick.
        OrderItemHolder convertHolder = new OrderItemHolder();
        convertHolder.bindView(convertView);
        convertHolder.setClickListener(convertView, this);
        return convertHolder;
    }

    @Override
    public void onItemClick(int position) {
        // 设置选中，先展开，再合上
        if (selectedPosition == position) {
            // Tapping the row that is already expanded collapses it; tapping any other row moves
            // the expansion there.
            selectedPosition = -1;
        } else {
            selectedPosition = position;
        }
        // Every visible row is rebound, so the previously expanded row also switches back to its
        // collapsed views.
        notifyDataSetChanged();
        // The base handling runs only after selectedPosition has been updated.
        super.onItemClick(position);
    }

    protected void bindItem(int position, ConsumeOrder item, ItemHolder convertHolder) {
        // A null item leaves the holder's views untouched.
        if (item != null) {
            OrderItemHolder holder = (OrderItemHolder) convertHolder;
            holder.nameView.setText(item.getName()); // 名称
            holder.moneyView.setText(item.getMoney()); // 钱数
            // The stored text must match "yyyyMMdd HH:mm:ss"; it is shown again as "yyyy.M.d
            // HH:mm", which drops the seconds and the leading zeros of month and day.
            Date time = DateUtils
                    .parseDate(item.getTime(), "yyyyMMdd HH:mm:ss"); // 时间
            // When parsing yields null, the time text is not set for this row.
            if (time != null) {
                holder.timeView
                        .setText(DateUtils.formatDate(time, "yyyy.M.d HH:mm"));
            }
            // Status is compared as text, so a null or unknown status takes the final branch,
            // which hides the icon.
            if ("0".equals(item.getStatus())) { // 未完成
                holder.statusIcon.setImageResource(ResourceUtils
                        .getDrawableId(getContext(),
                                "bdp_icon_pay_order_list_init"));
            } else if ("1".equals(item.getStatus())) { // 支付成功
                holder.statusIcon.setImageResource(ResourceUtils
                        .getDrawableId(getContext(),
                                "bdp_icon_pay_order_list_success"));
            } else if ("2".equals(item.getStatus())) { // 支付失败
                holder.statusIcon.setImageResource(ResourceUtils
                        .getDrawableId(getContext(),
                                "bdp_icon_pay_order_list_fail"));
            } else {
                holder.statusIcon.setVisibility(View.INVISIBLE);
            }

            // 详情
            holder.itemNameView.setText(item.getItemName()); // 商品
            holder.payNameView.setText(item.getPayName()); // 支付方式
            holder.orderNoView.setText(item.getOrderNo()); // 订单号
            // The row's order is stored on the button so that its click handler reads the order
            // currently bound to this recycled view.
            holder.complainButton.setTag(item); // 投诉按钮

            // Both branches set all three views, so a recycled view is reset whether or not it was
            // expanded before.
            if (position == selectedPosition) {
                holder.detailLayout.setVisibility(View.VISIBLE);
                holder.moreIcon.setVisibility(View.INVISIBLE);
                holder.triangleIcon.setVisibility(View.VISIBLE);
            } else {
                holder.detailLayout.setVisibility(View.GONE);
                holder.moreIcon.setVisibility(View.VISIBLE);
                holder.triangleIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void releaseHolder(ItemHolder holder) {
    }

    /**
     * Caches the child view lookups of one order row so that binding does not search the view tree
     * again.
     */
    class OrderItemHolder extends ItemHolder {

        private TextView nameView; // 名称
        private TextView moneyView; // 钱数
        private TextView timeView; // 时间
        private ImageView statusIcon; // 状态图标, 0为未完成图标/1为成功图标/2为失败图标
        private LinearLayout detailLayout; // 详细信息默认隐藏
        private TextView itemNameView; // 商品名
        private TextView payNameView; // 支付方式
        private TextView orderNoView; // 订单号
        private Button complainButton; // 投诉
        private ImageView triangleIcon; // 展开下标的三角
        private ImageView moreIcon; // 未展开的时候显示的图标

        /**
         * Private, so holders are created only from within this adapter, as createHolder does.
         */
        private OrderItemHolder() {
        }

        @Override
        public void bindView(View cv) {
            // Each id is resolved by resource name through ResourceUtils using the adapter's
            // context.
            nameView = (TextView) cv.findViewById(ResourceUtils.getId(
                    OrderDetailAdapter.this.getContext(), "txt_name"));
            moneyView = (TextView) cv.findViewById(ResourceUtils.getId(
                    OrderDetailAdapter.this.getContext(), "txt_money"));
            timeView = (TextView) cv.findViewById(ResourceUtils.getId(
                    OrderDetailAdapter.this.getContext(), "txt_time"));
            statusIcon = (ImageView) cv.findViewById(ResourceUtils.getId(
                    OrderDetailAdapter.this.getContext(), "img_status"));
            detailLayout = (LinearLayout) cv.findViewById(ResourceUtils
                    .getId(OrderDetailAdapter.this.getContext(), "lin_detail"));
            itemNameView = (TextView) cv.findViewById(ResourceUtils.getId(
                    OrderDetailAdapter.this.getContext(), "txt_item_name"));
            payNameView = (TextView) cv.findViewById(ResourceUtils.getId(
                    OrderDetailAdapter.this.getContext(), "txt_pay_name"));
            orderNoView = (TextView) cv.findViewById(ResourceUtils.getId(
                    OrderDetailAdapter.this.getContext(), "txt_order_no"));
            complainButton = (Button) cv.findViewById(ResourceUtils.getId(
                    OrderDetailAdapter.this.getContext(), "btn_complain"));
            triangleIcon = (ImageView) cv.findViewById(ResourceUtils.getId(
                    OrderDetailAdapter.this.getContext(), "img_triangle"));
            moreIcon = (ImageView) cv.findViewById(ResourceUtils.getId(
                    OrderDetailAdapter.this.getContext(), "img_have_more"));

            // The handler reads the tag at click time, which gives the order bound most recently
            // rather than the one present when the listener was set.
            complainButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConsumeOrder tag = (ConsumeOrder) complainButton.getTag();
                }
            });
        }
    }

    @Override
    protected View createItemView() {
        // Inflates one row view with a null root; createHolder then binds a holder to it.
        return LayoutInflater.from(getContext()).inflate(
                ResourceUtils.getLayoutId(getContext(),
                        "bdp_adapter_pay_order_detail"), null);
    }

    @Override
    protected void onEmptyStateChanged(boolean empty) {
        // Reports are dropped until setListener has been called.
        if (listener != null) {
            listener.onVisibilityChanged(empty);
        }
    }

    @Override
    protected void requestPage(int pageNum) {
        // 获取年月
        String date = DateUtils.formatDate(new Date(), "yyyyMM");
        // The call returns false when no request could be sent; in that case no callback is
        // expected and the failure is handled below.
        boolean isRequest = SdkApi.requestPagedListB(getContext(), "7", date,
                PAGE_SIZE, pageNum, new ResultCallback4<ConsumeOrderPage>() {

                    @Override
                    public void onResult(int resultCode, String message,
                            ConsumeOrderPage data) {
                        // A result code of 0 hands the page to the base class; any other code
                        // shows the server message and reports the failed load.
                        if (resultCode == 0) {
                            onPageLoaded(data);
                        } else {
                        	ToastUtils2.showShortToast(getContext(),
                                    message);
                            onLoadFailed();
                        }
                    }
                });
        // Without this branch a request that was never sent would produce neither onPageLoaded nor
        // onLoadFailed.
        if (!isRequest) { // 如果无法发出请求, 更新数据
        	ToastUtils2.showShortToast(getContext(),
                    ResourceUtils.getString(getContext(),
                            "bdp_error_token_invalid"));
            onLoadFailed();
        }
    }

    /**
     * set listener
     */
    public void setListener(VisibilityListener listener) {
        this.listener = listener;
    }

    /**
     * The base class passes items as Object; the cast makes any other type fail with
     * ClassCastException.
     */
    @Override
    protected void bindItem(int position, Object item, ItemHolder convertHolder) {
        bindItem(position, (ConsumeOrder) item, convertHolder);
    }

    /**
     * Casts the page and delegates to the typed check above, including its toast.
     */
    @Override
    protected boolean hasItems(Object pagedList) {
        return hasItems((ConsumeOrderPage) pagedList);
    }

    @Override
    protected List extractItems(Object pagedList) {
        return extractItems((ConsumeOrderPage) pagedList);
    }

}
