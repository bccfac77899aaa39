/*
 * Parent controller of the pay-center screens. It owns a main-thread handler, the shared order and
 * back-confirmation dialogs, the current order id, and two flags that child screens read. Child
 * screens call isDataLoaded and consumePendingRefresh to decide whether to build content or show a
 * redirect overlay. requestLoading and requestBackTip store the order id and dispatch part 0 or 1
 * through onPartOperation. Dialog shows and dismisses are posted to the handler so they run on the
 * main thread.
 */
package com.baidu.bdgame.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.baidu.platformsdk.controller.OrientationDispatcherViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;

public abstract class PayCenterViewController extends OrientationDispatcherViewController {
    /**
     * Part codes passed to onPartOperation; PayCenterContentController shows the loading overlay
     * for 0 and the back tip for 1.
     */
    public static final int REQUEST_LOADING_BEFORE_REDIRECT = 0;
    public static final int REQUEST_BACK_TIP_BEFORE_EXIT = 1;
    protected Context context;
    private Activity activity;
    private Handler handler;
    private PayCenterOrderDialog infoDialog;
    private PayCenterTipDialog backDialog;
    private String orderId;
    /**
     * Set by requestLoading and cleared by consumePendingRefresh, so a child created later still
     * learns that a loading overlay was requested.
     */
    private boolean pendingRefresh = false;

    public PayCenterViewController(ViewControllerManager viewManager) {
        super(viewManager);
        activity = viewManager.getActivity();
        context = activity;
        initHandler();
    }

    private void initHandler() {
        handler = new Handler(getContext().getMainLooper());
    }

    public void post(Runnable r) {
        handler.post(r);
    }

    public void postDelayedTask(Runnable r, long delay) {
        handler.postDelayed(r, delay);
    }

    public void showPayLoading() {
        String msg = ResourceUtils2.getStringByName(
                activity, "bdp_dialog_loading_paycenter_tips");
        loadStatusShow(msg);
    }

    public void showLoading(String msg) {
        loadStatusShow(msg);
    }

    /**
     * Posted so that a caller on another thread can hide the status on the main thread.
     */
    public void hideLoading() {
        post(new Runnable() {
            @Override
            public void run() {
                loadStatusHide();
            }
        });
    }

    public void hideLoadingDelayed(long delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadStatusHide();
            }
        }, delay);
    }

    /**
     * The dialog is created once and reused, and an empty argument skips its setter, so values
     * from an earlier call stay shown. The listeners are always replaced, and the show is posted
     * to the main thread.
     */
    protected void showOrderDialog(PayCenterOrderDialog.CardType cardType,
                                String cardAmount, String goodsPrice, String baiduBeanSave,
                                String exchangeTip, View.OnClickListener ensureListener,
                                View.OnClickListener cancelListener){
        if(infoDialog == null) {
            infoDialog = new PayCenterOrderDialog.PayOrderDialogBuilder(getActivity()).build();
        }
        if(!TextUtils.isEmpty(cardAmount)) {
            infoDialog.setCardAmount(cardType, cardAmount);
        }
        if(!TextUtils.isEmpty(goodsPrice)) {
            infoDialog.setPrice(goodsPrice);
        }
        if(!TextUtils.isEmpty(baiduBeanSave)) {
            infoDialog.setSaveAmount(baiduBeanSave);
        }
        if(!TextUtils.isEmpty(exchangeTip)) {
            infoDialog.setExchangeTip(exchangeTip);
        }
        infoDialog.setEnsureListener(ensureListener);
        infoDialog.setCancelListener(cancelListener);
        handler.post(new Runnable() {
            @Override
            public void run() {
                infoDialog.show();
            }
        });
    }

    /**
     * Same as showOrderDialog, but it fills the failed-save text, which shares the save line with
     * the save amount.
     */
    protected void showExchangeDialog(PayCenterOrderDialog.CardType cardType,
                                      String cardAmount, String goodsPrice, String baiduBeanFailSave,
                                      String exchangeTip, View.OnClickListener ensureListener,
                                      View.OnClickListener cancelListener) {
        if (infoDialog == null) {
            infoDialog = new PayCenterOrderDialog.PayOrderDialogBuilder(getActivity()).build();
        }
        if (!TextUtils.isEmpty(cardAmount)) {
            infoDialog.setCardAmount(cardType, cardAmount);
        }
        if (!TextUtils.isEmpty(goodsPrice)) {
            infoDialog.setPrice(goodsPrice);
        }
        if (!TextUtils.isEmpty(baiduBeanFailSave)) {
            infoDialog.setFailSaveAmount(baiduBeanFailSave);
        }
        if (!TextUtils.isEmpty(exchangeTip)) {
            infoDialog.setExchangeTip(exchangeTip);
        }
        infoDialog.setEnsureListener(ensureListener);
        infoDialog.setCancelListener(cancelListener);
        handler.post(new Runnable() {
            @Override
            public void run() {
                infoDialog.show();
            }
        });
    }

    /**
     * The null check runs inside the posted runnable, so nothing happens if no dialog was ever
     * created.
     */
    protected void dismissInfoDialog() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (infoDialog != null) {
                    infoDialog.dismiss();
                }
            }
        });
    }

    private boolean dataLoaded = false;

    public final boolean isDataLoaded() {
        return dataLoaded;
    }

    /**
     * The flag is set only after startRefresh returns, so isDataLoaded reads false while that call
     * runs.
     */
    protected synchronized <T> void onDataLoaded(T data) {
        startRefresh(data);
        dataLoaded = true;
    }

    protected abstract void onLoadContent();

    /**
     * Created on first use and then reused. Confirming finishes the activity before dismissing;
     * cancelling only dismisses.
     */
    public void showBackDialog() {
        if (backDialog == null) {
            backDialog = new PayCenterTipDialog.PayTipDialogBuilder(activity)
                    .withEnsureListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finishActivityFromController();
                            backDialog.dismiss();
                        }
                    })
                    .withCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            backDialog.dismiss();
                        }
                    }).build();
        }
        backDialog.show();
    }

    @Override
    protected void onScreenOrientationChanged() {
        super.onScreenOrientationChanged();
        // Dialog widths depend on orientation, so any open dialog is resized here.
        if(infoDialog != null && infoDialog.isShowing()) {
            infoDialog.applyDialogWidth();
        }
        if(backDialog != null && backDialog.isShowing()) {
            backDialog.applyDialogWidth();
        }
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * Reads and clears the flag: after requestLoading the first call returns true, and later calls
     * return false until the next request.
     */
    public boolean consumePendingRefresh() {
        boolean requestLoading = pendingRefresh;
        pendingRefresh = false;
        return requestLoading;
    }

    public void requestLoading(String orderId) {
        pendingRefresh = true;
        this.orderId = orderId;
        onPartOperation(REQUEST_LOADING_BEFORE_REDIRECT);
    }

    /**
     * Unlike requestLoading this sets no pending flag, so a child that initialises later does not
     * show the back tip.
     */
    public void requestBackTip(String orderId) {
        this.orderId = orderId;
        onPartOperation(REQUEST_BACK_TIP_BEFORE_EXIT);
    }

    /**
     * Called when the redirect loading overlay ends; it does nothing here and is left for
     * subclasses to override.
     */
    public void onLoadingFinished() {
    }
}
