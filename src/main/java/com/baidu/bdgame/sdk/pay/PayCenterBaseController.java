/*
 * Base screen for the pay-center pages. It inflates a shared frame with a title bar that depends
 * on orientation, shows a loading bar, and builds a page body once data arrives. Data comes from
 * the owning PayCenterViewController: if it already has data when the view initialises, it is
 * asked to deliver content again; otherwise the onInitData hook runs. onLoadData then calls
 * loadContent, which runs the subclass hooks in a fixed order and hides the loading bar. The
 * contentBuilt flag keeps that build to one run until reload clears it.
 */
package com.baidu.bdgame.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.BDPlatformSetting;
import com.baidu.platformsdk.controller.OrientationViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.widget.PayCenterLoadingView;
import com.baidu.platformsdk.pay.widget.ScreenSizeObRelativeLayout;

public abstract class PayCenterBaseController extends OrientationViewController {
    protected Activity activity;
    protected Context context;
    protected Handler handler;
    protected ImageView backButton;
    protected ImageView closeButton;
    protected PayCenterLoadingView loadingBar;
    protected LayoutInflater inflater;
    protected View rootView;
    private LinearLayout contentLayout;
    private ScreenSizeObRelativeLayout mainFrame;
    private FrameLayout titleFrame;
    private TextView titleView;
    private PayCenterViewController controller;
    /**
     * Read when the title bar is inflated in onCreateView and when the body layout is picked, so
     * setLandscape must run before the view is created if it is to affect the title bar.
     */
    private boolean landscape;
    /**
     * Kept so that a title set before titleView is bound is not lost; bindViews applies it through
     * updateTitle.
     */
    private String title;

    public PayCenterBaseController(ViewControllerManager viewManager, PayCenterViewController controller) {
        super(viewManager, controller);
        activity = viewManager.getActivity();
        context = activity;
        handler = new Handler(activity.getMainLooper());
        this.controller = controller;
    }

    @Override
    protected View onCreateView(Activity context) {
        inflater = LayoutInflater.from(activity);
        rootView = inflater.inflate(ResourceUtils.getLayoutId(
                context, "bdp_paycenter_main_frame"), null);
        mainFrame = (ScreenSizeObRelativeLayout) rootView.findViewById(
                ResourceUtils.getId(activity, "bdp_paycenter_layout_main_frame"));
        titleFrame = (FrameLayout) rootView.findViewById(
                ResourceUtils.getId(activity, "bdp_paycenter_title_frame"));
        int titleLayoutId;
        if (landscape) {
            titleLayoutId = ResourceUtils.getLayoutId(activity, "bdp_paycenter_title_land");
        } else {
            titleLayoutId = ResourceUtils.getLayoutId(activity, "bdp_paycenter_title");
        }
        // The title bar is inflated on its own and added into titleFrame at full width, so
        // landscape and portrait can use different title layouts inside the same frame.
        View titleBar = inflater.inflate(titleLayoutId, null);
        titleFrame.addView(titleBar,
            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return rootView;
    }

    @Override
    protected void onInitView(Activity context, View layer) {
        // Views must be bound first, because loadContent later uses loadingBar and contentLayout;
        // the loading bar also starts showing here.
        bindViews();
        // When the controller already holds data, for example because this screen is created after
        // a load finished, it is asked to push content again instead of waiting for a new load.
        if (controller.isDataLoaded()) {
            controller.onLoadContent();
        } else {
            onInitData();
        }
    }

    protected void onInitData() {}

    /**
     * 刷新内容区域内容,即在contentLayout中添加内容
     */
    private void buildContent() {
        // Order matters. The old body is removed and the subclass prepares its data. The body
        // layout is then inflated into contentLayout, and only after that can bindContent find
        // views inside that body. onContentBuilt runs last, on a fully bound tree.
        clearContent();
        prepareContent();
        addContentView();
        bindContent(contentLayout);
        onContentBuilt();
    }

    private void bindViews() {
        loadingBar = (PayCenterLoadingView) rootView.findViewById(
                ResourceUtils.getId(activity, "bdp_paycenter_loading_bar"));
        contentLayout = (LinearLayout) rootView.findViewById(
                ResourceUtils.getId(activity, "bdp_paycenter_layout_content"));
        titleView = (TextView)rootView.findViewById(ResourceUtils.getId(activity, "bdp_paycenter_tv_title"));
        updateTitle();
        backButton = (ImageView)rootView.findViewById(ResourceUtils.getId(activity, "bdp_paycenter_btn_back"));
        closeButton = (ImageView)rootView.findViewById(
                ResourceUtils.getId(activity, "bdp_paycenter_iv_close"));
        ClickHandler clickHandler = new ClickHandler();
        backButton.setOnClickListener(clickHandler);
        closeButton.setOnClickListener(clickHandler);
        // Stays visible until loadContent hides it after the first build.
        loadingBar.showLoading();
    }

    private void updateTitle() {
        String text = "";
        if(!TextUtils.isEmpty(title)) {
            text = title;
        }
        // In the debug domain the title gets a (DEBUG) suffix, so an empty or null title shows
        // just the suffix.
        if (SdkConstants.domain == BDPlatformSetting.Domain.DOMAIN_DEBUG) {
            text += "(DEBUG)";
        }
        // setTitle may run from a subclass constructor before views exist; bindViews calls this
        // again to apply the stored title.
        if(titleView != null) {
            titleView.setText(text);
        }
    }

    private void addContentView() {
        // The portrait or landscape body is chosen by useLandscapeBody, which subclasses may
        // override separately from the title orientation.
        ViewGroup contentLayout = (ViewGroup)inflater.inflate(
                useLandscapeBody() ? getLandscapeLayoutId() : getPortraitLayoutId(), null);
        this.contentLayout.addView(contentLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void clearContent() {
        contentLayout.removeAllViews();
    }

    private boolean contentBuilt = false;

    protected boolean isContentBuilt() {
        return contentBuilt;
    }

    /**
     * Synchronized so that two calls cannot both see contentBuilt as false and build twice; later
     * calls do nothing until reload clears the flag.
     */
    protected synchronized void loadContent() {
        if (!contentBuilt) {
    		buildContent();
    		loadingBar.hideLoading();
    		contentBuilt = true;
    	}
    }

    /**
     * Called on orientation changes: if data has arrived but no body is built yet, the controller
     * is asked to deliver content again.
     */
    protected void refreshIfNeeded() {
        if (controller.isDataLoaded() && !contentBuilt) {
            controller.onLoadContent();
        }
    }

    @Override
    protected <T> void onLoadData(T data) {
        super.onLoadData(data);
        loadContent();
    }

    /**
     * 子类通过此方法实现刷新
     */
    protected void reload() {
        // Clearing the flag makes loadContent rebuild a body that was already built; the loading
        // bar is hidden again but is not reshown first.
        contentBuilt = false;
        loadContent();
    }

    protected abstract void onContentBuilt();
    protected abstract void prepareContent();

    protected abstract int getLandscapeLayoutId();
    protected abstract int getPortraitLayoutId();
    protected abstract void bindContent(ViewGroup contentLayout);

    /**
     * Blocks repeat taps: the view is unclickable for 1000 ms and is then re-enabled through the
     * main-thread handler.
     */
    protected void disableClickBriefly(final View v) {
        v.setClickable(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setClickable(true);
            }
        }, 1000l);
    }

    protected void preventClick(View v) {
        disableClickBriefly(v);
    }

    /**
     * Hides the soft keyboard; the view is the one that was tapped.
     */
    protected void hideSoftInput(View v) {
        getViewControllerManager().hideSoftInput();
    }

    class ClickHandler implements View.OnClickListener {
        private ClickHandler() {}

        @Override
        public void onClick(View v) {
            // Close always asks for confirmation; back goes to onBackClicked, which asks only when
            // shouldConfirmBack returns true.
            if(v == closeButton) {
                controller.showBackDialog();
            } else if(v == backButton) {
                onBackClicked();
            }
        }
    }

    public void onBackClicked() {
        // The keyboard is hidden before either branch, so it does not stay open over the dialog or
        // the previous screen.
        getViewControllerManager().hideSoftInput();
        if (shouldConfirmBack()) {
            controller.showBackDialog();
        } else {
            getViewControllerManager().onBackPressed();
        }
    }

    /**
     * Subclasses return true to make the back button show the give-up dialog instead of leaving at
     * once.
     */
    protected boolean shouldConfirmBack() {
        return false;
    }

    @Override
    protected void onEnterNewScreenOrientation() {
        super.onEnterNewScreenOrientation();
        refreshIfNeeded();
    }

    /**
     * mainFrame is assigned in onCreateView, so this must be called after the view is created. The
     * wrapper logs each change and reposts it to the main-thread handler before calling the given
     * listener. A null listener leaves any earlier listener in place.
     */
    protected void setInputModeListener(final ScreenSizeObRelativeLayout.OnImeChangeListener listener) {
        if (listener != null) {
            mainFrame.setOnImeChangeListener(new ScreenSizeObRelativeLayout.OnImeChangeListener() {
                @Override
                public void onImeChanged(final boolean show) {
                    Logger.verbose(getClass().getSimpleName(), "onInputModeOpen " + show);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onImeChanged(show);
                            }
                        }
                    });
                }
            });
        }
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    protected boolean isLandscape() {
        return landscape;
    }

    /**
     * Whether the landscape body is inflated; by default the orientation set with setLandscape.
     */
    protected boolean useLandscapeBody() {
        return landscape;
    }

    /**
     * Works before onCreateView, since updateTitle checks titleView for null and bindViews applies
     * the stored title later.
     */
    protected void setTitle(String title) {
        this.title = title;
        updateTitle();
    }
}
