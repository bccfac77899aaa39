/*
 * Shows the consumption-record screen, listing orders through OrderDetailAdapter in an
 * AmazingListView. onCreateView inflates the page and captures the title frame, the list and the
 * empty text, then builds a title bar that matches the orientation. onInitView creates the
 * adapter, lets its empty-state reports switch between the list and the empty text, and asks for
 * the first page. Orientation changes rebuild only the title bar, which also rebinds the back and
 * close buttons; both buttons finish the activity.
 */
package com.baidu.bdgame.sdk.pay;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.widget.AmazingListView;

/**
 * 消费记录controller
 */
public class OrderDetailController extends ViewController implements View.OnClickListener {

    /**
     * Set in onCreateView before refreshTitle, which depends on it to inflate the title bar.
     */
    protected LayoutInflater inflater;
    private OrderDetailAdapter adapter;
    private AmazingListView orderList;

    private FrameLayout titleFrame;
    /**
     * Replaced on every refreshTitle call because the bar holding these views is inflated again.
     */
    private TextView titleView;
    private ImageView backView;
    private ImageView closeView;
    private TextView emptyView;

    public OrderDetailController(ViewControllerManager parent) {
        super(parent);
    }

    @Override
    protected View onCreateView(Activity parent) {
        // Inflated without a parent; this view is returned as the controller's content.
        View bindBaiduPanel = LayoutInflater.from(parent).inflate(
                ResourceUtils.getLayoutId(getContext(), "bdp_view_controller_pay_order_detail"), null);
        inflater = LayoutInflater.from(getContext());
        titleFrame = (FrameLayout) bindBaiduPanel.findViewById(ResourceUtils.getId(
                getContext(), "bdp_paycenter_title_frame"));
        orderList = (AmazingListView) bindBaiduPanel.findViewById(ResourceUtils.getId(
                getContext(), "alsv_order"));
        emptyView = (TextView) bindBaiduPanel.findViewById(ResourceUtils.getId(getContext(),
                "txt_empty"));
        // Must follow the lookups above, since it uses titleFrame and inflater.
        refreshTitle();
        return bindBaiduPanel;
    }

    @Override
    protected void onInitView(Activity parent, View contentView) {
        // 添加 adapter
        adapter = new OrderDetailAdapter(getContext());
        orderList.setAdapter(adapter);
        // Registered before loadFirstPage so that the first empty-state report is not missed.
        adapter.setListener(new VisibilityListener() {

            @Override
            public void onVisibilityChanged(boolean isEmpty) {
                // Both views are set in each branch, so only one of them is ever left visible.
                if (isEmpty) {
                    emptyView.setVisibility(View.VISIBLE);
                    orderList.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    orderList.setVisibility(View.VISIBLE);
                }
            }
        });
        adapter.loadFirstPage();

        super.onInitView(parent, contentView);
    }

    @Override
    protected void onScreenOrientationChanged() {
        // Only the title bar is rebuilt on rotation; the adapter and its loaded pages are kept.
        refreshTitle();
        super.onScreenOrientationChanged();
    }

    private void refreshTitle() {
        int titleLayoutId;
        // getOrientation returning 1 selects the _land title layout; every other value uses the
        // default layout.
        if (DeviceInfo.getOrientation(getContext()) == 1) {
            titleLayoutId = ResourceUtils.getLayoutId(getContext(),
                    "bdp_paycenter_title_land");
        } else {
            titleLayoutId = ResourceUtils.getLayoutId(getContext(),
                    "bdp_paycenter_title");
        }
        // Removing the old bar first keeps repeated rebuilds from adding several title bars.
        titleFrame.removeAllViews();
        titleFrame.addView(inflater.inflate(titleLayoutId, null),
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.FILL_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT));
        // These lookups target the new bar, replacing references to the views that were just
        // removed.
        titleView = (TextView) titleFrame.findViewById(ResourceUtils.getId(
                getContext(), "bdp_paycenter_tv_title"));
        backView = (ImageView) titleFrame.findViewById(ResourceUtils.getId(
                getContext(), "bdp_paycenter_btn_back"));
        closeView = (ImageView) titleFrame.findViewById(ResourceUtils.getId(
                getContext(), "bdp_paycenter_iv_close"));
        titleView
                .setText(ResourceUtils
                        .getString(
                                getContext(),
                                "bdp_paycenter_order_list_title_consume"));

        // Set again after each rebuild because the buttons are new view instances.
        backView.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Matches by reference against the current buttons; either one closes the activity.
        if (view == backView || view == closeView) {
            finishActivityFromController();
        }
    }

}
