package com.baidu.platformsdk.pay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.bdgame.sdk.pay.ResourceHelper;

/**
 * The pay center's loading strip: a spinner with a tip while content loads, an error line with a
 * retry button, and a timed overlay shown for an order before the page goes on (redirect or exit).
 */
public class PayCenterLoadingView extends LinearLayout {

    public interface OnRetryListener {
        void onRetry();
    }

    /**
     * Told when the timed order overlay ends.
     */
    public interface OnOverlayEndListener {
        void onOverlayEnd();
    }

    /**
     * How long the order overlay stays before its listener is told.
     */
    private static final long OVERLAY_MILLIS = 3000;

    private ProgressBar progressBar;
    private TextView tipView;
    private Button retryButton;
    private boolean errorShowing;
    private OnRetryListener retryListener;
    private OnOverlayEndListener overlayListener;

    private final Runnable overlayEnd = new Runnable() {
        @Override
        public void run() {
            hideLoading();
            if (overlayListener != null) {
                overlayListener.onOverlayEnd();
            }
        }
    };

    public PayCenterLoadingView(Context context) {
        super(context);
        init(context);
    }

    public PayCenterLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        tipView = new TextView(context);
        tipView.setGravity(Gravity.CENTER);
        addView(tipView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        retryButton = new Button(context);
        retryButton.setText(ResourceHelper.getStringId(context, "bdp_paycenter_loading_retry"));
        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                errorShowing = false;
                if (retryListener != null) {
                    retryListener.onRetry();
                }
            }
        });
        addView(retryButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        retryButton.setVisibility(GONE);
    }

    /**
     * Shows the spinner with the loading tip.
     */
    public void showLoading() {
        errorShowing = false;
        setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
        retryButton.setVisibility(GONE);
        tipView.setText(ResourceHelper.getStringId(getContext(), "bdp_paycenter_loading_tips"));
    }

    public void finishLoading() {
        setVisibility(GONE);
    }

    /**
     * Shows the error line and the retry button in place of the spinner.
     */
    public void showError() {
        errorShowing = true;
        setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        retryButton.setVisibility(VISIBLE);
        tipView.setText(ResourceHelper.getStringId(getContext(), "bdp_paycenter_loading_error"));
    }

    public boolean isErrorShowing() {
        return errorShowing;
    }

    public void setOnRetryListener(OnRetryListener listener) {
        retryListener = listener;
    }

    public void hideLoading() {
        removeCallbacks(overlayEnd);
        finishLoading();
    }

    /**
     * Shows the spinner over the page for the order, and tells its listener after a while.
     */
    public void showOrderOverlay(String orderId) {
        showLoading();
        tipView.setText(getContext().getString(
                ResourceHelper.getStringId(getContext(), "bdp_paycenter_loading_order"), orderId));
        removeCallbacks(overlayEnd);
        postDelayed(overlayEnd, OVERLAY_MILLIS);
    }

    /**
     * Replaces the overlay's tip text.
     */
    public void setOverlayTip(String tipText) {
        tipView.setText(tipText);
    }

    public void setOnOverlayEndListener(OnOverlayEndListener listener) {
        overlayListener = listener;
    }
}
