/*
 * Base class for one SDK screen, built on a ViewControllerManager that supplies the activity and
 * performs navigation. Subclasses override onCreateView and onInitView to build the screen, and
 * onResume, onPause, onScreenOrientationChanged and onDestory for the lifecycle. onResumeWrapper
 * decides between a first and a later resume and reports rotation first. The base also hands out
 * activity request codes and matches their results, keeps PayQuery callbacks and broadcast
 * receivers so onDestory can discard and unregister them, forwards navigation and result helpers
 * to the manager or activity, and owns a loading dialog.
 */
package com.baidu.platformsdk.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.baidu.bdgame.sdk.pay.DeviceInfo;
import com.baidu.bdgame.sdk.pay.PayQuery;
import com.baidu.bdgame.sdk.pay.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class ViewController  {

    /**
     * 视图管理器 */
    public ViewControllerManager manager;
    /**
     * 传递参数
     */
    private Bundle bundle;
    /**
     * Activity请求Code
     * */
    private static int requestCodeSeed = 0;
    /**
     * Code of this controller's outstanding request, or 0 when there is none. Codes come from the
     * static requestCodeSeed, so they rise across every controller in the process: if one
     * controller takes 1, the next request from any controller gets 2.
     */
    private int pendingRequestCode = 0;
    /**
     * 销毁时需作废的回调 */
    private List<PayQuery<?>> discardCallbacks;
    /**
     * 已注册的广播列表
     */
    private List<BroadcastReceiver> broadcastReceivers;
    /**
     * Stays -1 until a first foreground resume records the orientation; onResumeWrapper compares
     * against it to detect rotation.
     */
    private int screenOrientation = -1;
    private boolean canGoBack = false;
    private LoadingDialog loadingDialog;

    public ViewController(ViewControllerManager viewControllerManager) {
        manager = viewControllerManager;
        // Built with the manager's activity, so the manager must already have an activity when any
        // controller is constructed.
        loadingDialog = new LoadingDialog(getActivity());
        discardCallbacks = new ArrayList<PayQuery<?>>();
        //保存已注册广播，用于onDestroy时统一注销
        broadcastReceivers  = new ArrayList<BroadcastReceiver>();
    }

    protected boolean canGoBack() {
        return canGoBack;
    }

    /**
     * Package-private, so only code in this package can change the flag that canGoBack returns.
     */
    void setCanGoBack(boolean b) {
        canGoBack = b;
    }

    protected final Bundle getBundle() {
        return bundle;
    }

    protected final void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    protected View onCreateView(Activity activity) {
        return  null;
    }

    /**
     * init view
     */
    protected void onInitView(Activity activity, View containerView) {

    }


    protected void onActivityResult(int resultCode, Intent data) {}

    /**
     * 走onResume()此逻辑
     */
    final void onResumeWrapper(ViewControllerManager.StackEntry entry,
                               boolean appFirstForeground,
                               Bundle backShowArgs) {
        // On a first foreground resume, the orientation is only recorded and no rotation callback
        // fires.
        if (appFirstForeground) {
            screenOrientation = DeviceInfo.getOrientation(getActivity());
            onResume(true, backShowArgs);
        } else {
            // 屏幕方向有变化时先通知旋转
            int currOirention = DeviceInfo.getOrientation(getActivity());
            // Rotation is reported before onResume(false), so a subclass can adapt to the new
            // orientation before resuming. Because the field starts at -1, a later resume that was
            // never preceded by a first one also counts as a rotation.
            if (currOirention != screenOrientation) {
                onScreenOrientationChanged();
                screenOrientation = currOirention;
            }
            onResume(false, backShowArgs);
        }
    }

    /**
     * 切换并激活某个界面
     */
    protected void onResume(boolean appFirstForeground, Bundle backShowArgs) {

    }

    /**
     * 界面旋转时
     */
    protected void onScreenOrientationChanged() {

    }

    protected void onPause() {

    }

    /**
     * 销毁Controller清除引用
     */
    protected void onDestory() {
        // PayQuery回调数据
        for (int i = 0; i < discardCallbacks.size(); i++) {
            PayQuery<?> pq = discardCallbacks.get(i);
            if (pq != null)
                pq.discard();
        }
        discardCallbacks.clear();
        
        // 注销持有的广播
        for (int i = 0; i < broadcastReceivers.size(); i++) {
            BroadcastReceiver br = broadcastReceivers.get(i);
            if (br != null)
                getActivity().unregisterReceiver(br);
        }
        // Both lists are emptied, so a second call finds nothing left to discard or unregister.
        broadcastReceivers.clear();
    }

    /**
     * 返回视图管理器
     */
    public final ViewControllerManager getViewControllerManager() {
        return manager;
    }

    /**
     * 代理方法startActivityForResult
     */
    public void startActivityForResultFromController(Intent intent) {
        // Each call takes a fresh code and overwrites any earlier pending one, so only the latest
        // request's result is accepted by this controller.
        ++requestCodeSeed;
        pendingRequestCode = requestCodeSeed;
        manager.getActivity().startActivityForResult(intent, pendingRequestCode);
    }

    /**
     * 代理方法onActivityResult
     * @return true表示此requestCode发起自当前Controller
     */
    final boolean onActivityResultFromController(int requestCode, int resultCode, Intent data) {
        // Returns false for codes this controller did not issue, leaving its state untouched.
        // Clearing the code to 0 before onActivityResult means a repeated delivery of the same
        // code is refused.
        if (pendingRequestCode != requestCode)
            return false;
        pendingRequestCode = 0;
        onActivityResult(resultCode, data);
        return true;
    }

    /**
     * 持有PayQuery
     */
    final void appendDiscardCallback(PayQuery<?> pq) {
        discardCallbacks.add(pq);
    }

    /**
     * 注册广播receiver，并放入列表，onDestroy时统一unregist
     */
    final Intent registerBroadcastReceiver(BroadcastReceiver receiver, IntentFilter intentFilter) {

        // Added to the list before registering, so onDestory unregisters it even if it is never
        // removed explicitly.
        broadcastReceivers.add(receiver);
        return getActivity().registerReceiver(receiver, intentFilter);
    }

    /**
     * 注销广播receiver，并从列表删除
     */
    final void unregisterBroadcastReceiver(BroadcastReceiver receiver) {
        broadcastReceivers.remove(receiver);
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * 关闭SDKActivity
     */
    public final void finishActivityFromController() {
        manager.finishActivity();
    }

    /**
     * 进入下一个页面，堆Controller入栈
     */
    public final void showNextFromController(ViewController controller, Bundle bundle) {
        manager.showNext(controller, bundle);
    }

    /**
     * 进入下一个页面，不入栈
     */
    public final void showNextWithoutStackFromController(ViewController controller, Bundle bundle) {
        manager.showNextWithoutStack(controller, bundle);
    }

    /**
     * 返回上一页面
     */
    public final boolean showPrevious(Bundle initArgs) {
        return manager.backToPrevious(initArgs);
    }

    /**
     * 返回上n页面
     */
    public final boolean showPrevious(int count, Bundle initArgs) {
        return manager.popAndResume(count, initArgs);
    }

    /**
     * 设置Activity返回给上层的结果
     */
    public
    final <T extends Parcelable> void setActivityCallbackResult(int code, String desc, T extraData) {
        Intent intent = new Intent();
        intent.putExtra("intent_key_callback_result_code", code);
        intent.putExtra("intent_key_callback_result_desc", desc);
        intent.putExtra("intent_key_callback_extradata", extraData);
        
        // The activity result is always RESULT_OK; the actual outcome travels in the code, desc
        // and extra-data extras.
        getActivity().setResult(Activity.RESULT_OK, intent);
    }
    
    /**
     * Activity返回结果码，并关闭Activity
     */
    public final <T extends Parcelable> void setFinishActivityCallbackResult(int code, String desc, T extraData) {
        // The result is set before finishing so that it is in place when the activity closes.
        setActivityCallbackResult(code, desc, extraData);
        finishActivityFromController();
    }

    /**
     * getApplicationContext
     */
    public final Context getContext() {
        // Returns the application context, not the activity.
        return manager.getActivity().getApplicationContext();
    }

    /**
     * getActivity
     */
    public final Activity getActivity() {
        return manager.getActivity();
    }

    public boolean onBackPressed() {
        return false;
    }

    /**
     * 显示LOADING
     */
    public final void loadStatusShow(String loadingText) {
        loadingDialog.show(loadingText);
    }

    public final void loadStatusShow(int loadingTextResId) {
        loadingDialog.show(loadingTextResId);
    }

    /**
     * 隐藏LOADING
     */
    public final void loadStatusHide() {
        loadingDialog.dismiss();
    }
}
