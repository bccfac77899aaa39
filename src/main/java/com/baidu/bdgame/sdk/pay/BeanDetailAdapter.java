/*
 * Pages the current month's bean order records into a list, PAGE_SIZE per request, and renders
 * each record as a row that expands to show detail when tapped. requestPage asks SdkApi for a page
 * and reports the outcome through onPageLoaded or onLoadFailed. isPageValid and extractItems
 * accept and unpack a loaded page, and bindDetail fills a row from one order. The selectedPosition
 * field is the row state shared by onItemClick and bindDetail, so at most one row is expanded at a
 * time. Visibility changes are passed on to an optional VisibilityListener.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

public class BeanDetailAdapter extends PagedListAdapter {
    /**
     * Sent as the page size with every request, and also the row count above which an empty page
     * triggers the no-more-pages toast.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Position of the expanded row, or -1 when no row is expanded.
     */
    private int selectedPosition = -1;
    /**
     * Null until setVisibilityListener is called; until then onVisibilityChanged does nothing.
     */
    private VisibilityListener visibilityListener;

    public BeanDetailAdapter(Context context) {
        super(context);
    }

    protected List<BaiduOrder> extractItems(OrderPage currentPage) {
        return currentPage.getOrderList();
    }

    /**
     * A page is valid only if it is non-null and holds at least one order. The toast appears only
     * when an invalid page arrives while more than PAGE_SIZE rows are listed: with 20 rows there
     * is no toast, with 21 there is one.
     */
    protected boolean isPageValid(OrderPage currentPage) {
        boolean isPageValid =
                (currentPage != null
                && currentPage.getOrderList() != null
                && currentPage.getOrderList().size() > 0);

        if (!isPageValid && this.getCount() > PAGE_SIZE) {
            ToastHelper.showShortToast(
                    getContext(),
                    ResourceHelper.getStringId(getContext(), "bdp_amazing_loading_no_more_page"));
        }
        return isPageValid;
    }

    @Override
    protected ViewHolderBase createViewHolder(View view) {
        ViewHolder viewHolder = new ViewHolder();
        // Views are looked up once here and kept in the holder, so later binds of this row reuse
        // them.
        viewHolder.bindViews(view);
        viewHolder.attach(view, this);
        return viewHolder;
    }

    @Override
    public void onItemClick(int position) {
        // Tapping the expanded row collapses it, and tapping any other row moves the expansion
        // there. For example, with row 3 expanded, tapping 3 sets -1 and tapping 5 sets 5.
        if (this.selectedPosition == position) {
            this.selectedPosition = -1;
        } else {
            this.selectedPosition = position;
        }
        // Rebinds the rows so that both the previously expanded row and the newly expanded row
        // update their visibility.
        notifyDataSetChanged();

        super.onItemClick(position);
    }

    protected void bindDetail(int position, BaiduOrder data, ViewHolderBase holder) {
        if (data != null) {
            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.nameText.setText(data.getName());
            String dateString = "";
            // The order time arrives as "yyyyMMdd HH:mm:ss" text and is shown as "yyyy.M.d HH:mm".
            // If parsing returns null, the time view is not touched.
            Date date = DateUtils.parseDate(data.getTime(), "yyyyMMdd HH:mm:ss");
            if (date != null) {
                dateString = DateUtils.formatDate(date, "yyyy.M.d HH:mm");
                viewHolder.timeText.setText(dateString);
            }
            viewHolder.orderNoText.setText(data.getOrderNo());
            String sign = "";
            // Types 1 and 8 show the money amount and get a "+" sign. Types 2 and 4 show the order
            // content and get "-". Any other type leaves both money views unchanged and gets no
            // sign.
            if (data.getType() == 1
                    || data.getType() == 8) {
                viewHolder.moneyLabelText.setText(
                        ResourceHelper.getStringId(getContext(), "bdp_paycenter_order_list_recharge_money_label"));
                viewHolder.moneyText.setText(
                        getContext().getString(
                                ResourceHelper
                                        .getStringId(getContext(), "bdp_paycenter_order_list_recharge_money"),
                                data.getMoney()));
                sign = "+";
            } else if (data.getType() == 2
                    || data.getType() == 4) {
                viewHolder.moneyLabelText.setText(
                        ResourceHelper.getStringId(getContext(), "bdp_paycenter_order_list_consume_content"));
                viewHolder.moneyText.setText(data.getContent());
                sign = "-";
            }

            // The sign is joined to the amount as text, so type 1 with 50 beans shows "+50" and an
            // unlisted type shows "50".
            viewHolder.beanText.setText(sign + data.getBeanAmount());

            // 物品详情是否展开
            if (position == selectedPosition) {
                // The expanded row shows the detail block and the triangle and hides the more
                // icon, and collapsed rows do the reverse. INVISIBLE keeps the icon's space, so
                // the row width does not shift.
                viewHolder.detailLayout.setVisibility(View.VISIBLE);
                viewHolder.moreImage.setVisibility(View.INVISIBLE);
                viewHolder.triangleImage.setVisibility(View.VISIBLE);
            } else {
                viewHolder.detailLayout.setVisibility(View.GONE);
                viewHolder.moreImage.setVisibility(View.VISIBLE);
                viewHolder.triangleImage.setVisibility(View.INVISIBLE);
            }

        }
    }

    @Override
    protected void resetViewHolder(ViewHolderBase holder) {

    }

    @Override
    protected View createItemView() {
        // Inflated with a null parent, so the layout params of the XML root are not applied.
        return LayoutInflater.from(getContext())
                .inflate(ResourceHelper.getLayoutId(getContext(), "bdp_adapter_pay_baidu_bean_detail"), null);

    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(visible);
        }
    }

    @Override
    protected void requestPage(int pageNumber) {
        // Only the current month, as yyyyMM, is requested; pageNumber picks the page within that
        // month.
        String month = DateUtils.formatDate(new Date(), "yyyyMM");

        boolean dispatched = SdkApi.requestPagedList(
                getContext(),
                "15",
                month,
                PAGE_SIZE,
                pageNumber,
                new ResultCallback<OrderPage>() {
                    @Override
                    public void onResult(int status, String msg, OrderPage data) {
                        // Status 0 delivers the page. Any other status shows the server message
                        // and marks the load failed.
                        if (status == 0) {
                            onPageLoaded(data);
                        } else {
                            ToastHelper.showShortToast(getContext(), msg);
                            onLoadFailed();
                        }
                    }
                });

        // When requestPagedList returns false, the invalid-token message is shown and the load is
        // marked failed here.
        if (!dispatched) {
            ToastHelper.showShortToast(
                    getContext(),
                    ResourceHelper.getStringId(getContext(), "bdp_error_token_invalid"));
            onLoadFailed();
        }
    }

    public void setVisibilityListener(VisibilityListener listener) {
        this.visibilityListener = listener;
    }

    @Override
    protected void bindDetail(int position, Object data, ViewHolderBase holder) {
        bindDetail(position, (BaiduOrder) data, holder);
    }

    @Override
    protected boolean isPageValid(Object currentPage) {
        return isPageValid((OrderPage) currentPage);
    }

    @Override
    protected List extractItems(Object currentPage) {
        return extractItems((OrderPage) currentPage);
    }

    /**
     * Holds one row's views, found by resource name in bindViews. Because the constructor is
     * private, only this adapter creates holders.
     */
    class ViewHolder extends ViewHolderBase {
        private TextView nameText;
        private TextView beanText;
        private TextView timeText;
        private TextView moneyLabelText;
        private TextView moneyText;
        private TextView orderNoText;
        private ImageView triangleImage;
        private ImageView moreImage;
        private LinearLayout detailLayout;

        private ViewHolder() {
        }

        @Override
        public void bindViews(View view) {
            nameText = (TextView) view.findViewById(
                    ResourceHelper.getViewId(BeanDetailAdapter.this.getContext(), "txt_name"));
            beanText = (TextView) view.findViewById(
                    ResourceHelper.getViewId(BeanDetailAdapter.this.getContext(), "txt_bean"));
            timeText = (TextView) view.findViewById(
                    ResourceHelper.getViewId(BeanDetailAdapter.this.getContext(), "txt_time"));
            detailLayout = (LinearLayout) view.findViewById(
                    ResourceHelper.getViewId(BeanDetailAdapter.this.getContext(), "lin_detail"));
            moneyLabelText = (TextView) view.findViewById(
                    ResourceHelper.getViewId(BeanDetailAdapter.this.getContext(), "txt_money_label"));
            moneyText = (TextView) view.findViewById(
                    ResourceHelper.getViewId(BeanDetailAdapter.this.getContext(), "txt_money"));
            orderNoText = (TextView) view.findViewById(
                    ResourceHelper.getViewId(BeanDetailAdapter.this.getContext(), "txt_order_no"));
            triangleImage = (ImageView) view.findViewById(
                    ResourceHelper.getViewId(BeanDetailAdapter.this.getContext(), "img_triangle"));
            moreImage = (ImageView) view.findViewById(
                    ResourceHelper.getViewId(BeanDetailAdapter.this.getContext(), "img_have_more"));
        }
    }
}
