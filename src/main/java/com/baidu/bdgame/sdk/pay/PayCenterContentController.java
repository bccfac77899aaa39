/*
 * Pay-center page whose body has two slots, a content area and a list area, each filled from its
 * own inflated layout, plus a footer that the subclass fills. It also shows order overlays on the
 * loading bar. Part 0 shows a loading overlay that reports back to the controller when it ends;
 * part 1 shows a back tip and then finishes the activity. A loading request made before this view
 * existed is picked up once in onInitData through the controller's pending flag.
 */
package com.baidu.bdgame.sdk.pay;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.widget.PayCenterLoadingView;

public abstract class PayCenterContentController extends PayCenterBaseController {
    private int contentLayoutId;
    private int listLayoutId;
    private PayCenterViewController controller;

    public PayCenterContentController(ViewControllerManager manager,
                                      PayCenterViewController controller) {
        super(manager, controller);
        this.controller = controller;
        // Set in the constructor while the title view is not yet bound, so updateTitle only stores
        // it for bindViews.
        setTitle(ResourceUtils2.getStringByName(activity, "bdp_paycenter_title"));
    }

    @Override
    protected void bindContent(ViewGroup contentLayout) {
        // Both slot containers are looked up inside the inflated body, so the body layout must
        // contain these ids.
        LinearLayout paycontent = (LinearLayout) contentLayout.findViewById(
                ResourceUtils.getId(activity, "bdp_paycenter_layout_paycontent"));
        addContent(paycontent, contentLayout);
        LinearLayout list = (LinearLayout) contentLayout.findViewById(
                ResourceUtils.getId(activity, "bdp_paycenter_layout_list"));
        addList(list, contentLayout);
        fillFooter(contentLayout);
    }

    /**
     * Inflates the layout set by setContentLayoutId, lets the subclass fill it, then adds it to
     * the slot. The id must be set before the body is built, because inflating id 0 fails.
     */
    private void addContent(LinearLayout container, ViewGroup contentLayout) {
        ViewGroup contentView = (ViewGroup) inflater.inflate(
                contentLayoutId, null);
        if (contentView != null) {
            fillContent(contentView);
            container.addView(contentView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Works the same way as addContent, using the layout set by setListLayoutId.
     */
    private void addList(LinearLayout container, ViewGroup contentLayout) {
        ViewGroup listView = (ViewGroup) inflater.inflate(
                listLayoutId, null);
        if (listView != null) {
            fillList(listView);
            container.addView(listView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    protected abstract void fillContent(ViewGroup contentView);

    protected abstract void fillList(ViewGroup listView);

    protected abstract void fillFooter(ViewGroup contentLayout);

    public void setContentLayoutId(int contentLayoutId) {
        this.contentLayoutId = contentLayoutId;
    }

    public void setListLayoutId(int listLayoutId) {
        this.listLayoutId = listLayoutId;
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        // consumePendingRefresh clears the flag, so the overlay appears once even if onInitData
        // runs again.
        if (controller.consumePendingRefresh()) {
            showRedirectLoading();
        }
    }

    @Override
    protected void onPartOperationUnCurrShowViewCtrl(int part) {
        // Routes to onPartOperation so that the overlay is set up by this path as well.
        super.onPartOperationUnCurrShowViewCtrl(part);
        onPartOperation(part);
    }

    @Override
    protected void onPartOperation(int part) {
        super.onPartOperation(part);
        // 0 and 1 match REQUEST_LOADING_BEFORE_REDIRECT and REQUEST_BACK_TIP_BEFORE_EXIT in
        // PayCenterViewController; other values add nothing here.
        if(part == 0) {
            showRedirectLoading();
        } else if(part == 1) {
            showBackTip();
        }
    }

    private void showRedirectLoading() {
        // Uses the order id stored by requestLoading; when the overlay ends, onLoadingFinished
        // lets the controller continue.
        loadingBar.showOrderOverlay(controller.getOrderId());
        loadingBar.setOnOverlayEndListener(new PayCenterLoadingView.OnOverlayEndListener() {
            @Override
            public void onOverlayEnd() {
                controller.onLoadingFinished();
            }
        });
    }

    private void showBackTip() {
        loadingBar.showOrderOverlay(controller.getOrderId());
        // Adds the back tip text to the overlay; when the overlay ends, the controller finishes
        // the activity.
        loadingBar.setOverlayTip(
            ResourceUtils2.getStringByName(activity,
            "bdp_paycenter_tips_back"));
        loadingBar.setOnOverlayEndListener(new PayCenterLoadingView.OnOverlayEndListener() {
            @Override
            public void onOverlayEnd() {
                controller.finishActivityFromController();
            }
        });
    }
}
