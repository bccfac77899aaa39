/*
 * Base class for a child screen managed by OrientationDispatcherViewController, one child per
 * orientation. Starting activities and the back-navigation check are delegated to the dispatcher,
 * so request codes live on the dispatcher rather than on the child. The other hooks are empty
 * defaults for subclasses, including the ones the dispatcher calls on rotation, on refresh and for
 * partial operations.
 */
package com.baidu.platformsdk.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class OrientationViewController extends ViewController {

    private OrientationDispatcherViewController dispatcher;

    public OrientationViewController(ViewControllerManager viewControllerManager, OrientationDispatcherViewController dispatcher) {
        super(viewControllerManager);
        this.dispatcher = dispatcher;
    }

    protected final void onScreenChange(View originalView, int oldScreenOrientation, int newScreenOrientation) {}
    protected void onExitOldScreenOrientation() {}
    protected void onEnterNewScreenOrientation() {}

    @Override
    public void startActivityForResultFromController(Intent intent) {
        // Routing through the dispatcher stores the request code on the dispatcher, so the
        // dispatcher matches the result, which is why this class's own onActivityResult is final
        // and empty.
        dispatcher.startActivityForResultFromController(intent);
    }
    
    @Override
    protected View onCreateView(Activity activity) {
        return super.onCreateView(activity);
    }

    @Override
    protected void onInitView(Activity activity, View containerView) {

    }

    @Override
    protected boolean canGoBack() {
        return dispatcher.canGoBack();
    }

    @Override
    protected final void onActivityResult(int resultCode, Intent data) {

    }

    @Override
    protected void onResume(boolean isFirst, Bundle bundle) {
        super.onResume(isFirst, bundle);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestory() {
        super.onDestory();
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    protected <T> void onLoadData(T data) {

    }

    /**
     * 部分刷新
     */
    protected void onPartOperation(int partOptype){

    }

    /**
     * 响应OrientationDispatcher的部分刷新分发方法
     */
    protected void onPartOperationUnCurrShowViewCtrl(int partOptype){

    }
}
