/*
 * Shows a screen listing bean records through BeanDetailAdapter inside an AmazingListView.
 * onCreateView inflates the page, finds the title frame, the list and the empty-text view, then
 * builds the title bar. onInitView attaches the adapter, routes its empty-state reports so that
 * either the list or the empty text is shown, and starts loading the first page. The title bar is
 * inflated again on each orientation change, which replaces its child views and their click
 * listeners. The back and close buttons both finish the hosting activity.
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
 * Baidu bean detail controller.
 */
public class BeanDetailController extends ViewController implements View.OnClickListener {

    /**
     * Assigned in onCreateView before refreshTitle runs, because refreshTitle inflates the title
     * bar with it.
     */
    protected LayoutInflater inflater;
    private BeanDetailAdapter adapter;
    private AmazingListView beanList;

    private FrameLayout titleFrame;
    /**
     * These three references are reassigned on every refreshTitle call, since the bar that holds
     * them is rebuilt.
     */
    private TextView titleView;
    private ImageView backView;
    private ImageView closeView;
    private TextView emptyView;

    public BeanDetailController(ViewControllerManager parent) {
        super(parent);
    }

    @Override
    protected View onCreateView(Activity parent) {
        // Inflated with a null root; the returned view becomes this controller's content.
        View baiduBeanDetailView = LayoutInflater.from(parent).inflate(
                ResourceUtils.getLayoutId(getContext(),
                        "bdp_view_controller_pay_baidu_bean_detail"), null);
        inflater = LayoutInflater.from(getContext());
        titleFrame = (FrameLayout) baiduBeanDetailView.findViewById(ResourceUtils.getId(
                getContext(), "bdp_paycenter_title_frame"));
        beanList = (AmazingListView) baiduBeanDetailView.findViewById(ResourceUtils.getId(
                getContext(), "alsv_baidu_bean"));
        emptyView = (TextView) baiduBeanDetailView.findViewById(ResourceUtils.getId(getContext(),
                "txt_empty"));
        // Needs titleFrame and inflater from the lines above, so it must stay after them.
        refreshTitle();
        return baiduBeanDetailView;
    }

    @Override
    protected void onInitView(Activity parent, View contentView) {
        // 添加adapter
        adapter = new BeanDetailAdapter(getContext());
        beanList.setAdapter(adapter);
        adapter.setVisibilityListener(new VisibilityListener() {

            @Override
            public void onVisibilityChanged(boolean isEmpty) {
                // Each branch sets both views, so exactly one of the empty text and the list is
                // visible.
                if (isEmpty) {
                    emptyView.setVisibility(View.VISIBLE);
                    beanList.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    beanList.setVisibility(View.VISIBLE);
                }
            }
        });
        // The visibility listener is set before this call so that an empty-state report from the
        // first load can reach the views.
        adapter.loadFirstPage();

        super.onInitView(parent, contentView);
    }

    @Override
    protected void onScreenOrientationChanged() {
        // The title layout depends on orientation, so only the bar is rebuilt; the list and its
        // adapter stay as they are.
        refreshTitle();
        super.onScreenOrientationChanged();
    }

    private void refreshTitle() {
        int titleLayoutId;
        // A value of 1 from getOrientation selects the _land title layout; any other value selects
        // the default one.
        if (DeviceInfo.getOrientation(getContext()) == 1) {
            titleLayoutId = ResourceUtils.getLayoutId(getContext(),
                    "bdp_paycenter_title_land");
        } else {
            titleLayoutId = ResourceUtils.getLayoutId(getContext(),
                    "bdp_paycenter_title");
        }
        // Clears the previous bar so that repeated calls on orientation changes do not stack title
        // bars.
        titleFrame.removeAllViews();
        titleFrame.addView(inflater.inflate(titleLayoutId, null),
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.FILL_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT));
        // Looked up inside the newly inflated bar, replacing the references to the discarded
        // views.
        titleView = (TextView) titleFrame.findViewById(ResourceUtils.getId(
                getContext(), "bdp_paycenter_tv_title"));
        backView = (ImageView) titleFrame.findViewById(ResourceUtils.getId(
                getContext(), "bdp_paycenter_btn_back"));
        closeView = (ImageView) titleFrame.findViewById(ResourceUtils.getId(
                getContext(), "bdp_paycenter_iv_close"));
        titleView
                .setText(ResourceUtils
                        .getString(getContext(),
                                "bdp_paycenter_order_list_title_baidu_bean"));

        // Listeners must be set again after each rebuild because the button views are new.
        backView.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Compares references with the current title buttons; both buttons end the activity.
        if (view == backView || view == closeView) {
            finishActivityFromController();
        }
    }

}
