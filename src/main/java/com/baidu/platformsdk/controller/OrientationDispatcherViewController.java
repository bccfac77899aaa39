/*
 * Shows one of two child controllers, a portrait one and a landscape one, inside a FrameLayout,
 * and forwards lifecycle, back-key, refresh and partial-operation calls to them. Subclasses supply
 * the children by overriding the two factory methods. Each child is created the first time its
 * orientation is shown and is then kept, so rotating back re-adds the existing view instead of
 * rebuilding it. currentHolder tracks the child whose view was last placed in the container.
 * onInitView must run before onResume because it creates the first child.
 */
package com.baidu.platformsdk.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.bdgame.sdk.pay.DeviceInfo;

/**
 * 旋转屏幕适配
 */
public class OrientationDispatcherViewController extends ViewController {

    /**
     * Pairs a child controller with the view it created, so the view can be re-added after
     * rotation without calling onCreateView again.
     */
    static class ControllerHolder {
        public View view;
        public OrientationViewController controller;
    }
    private ControllerHolder currentHolder;
    private ControllerHolder portraitHolder;
    private ControllerHolder landscapeHolder;
    private FrameLayout container;

    public OrientationDispatcherViewController(ViewControllerManager viewControllerManager) {
        super(viewControllerManager);
    }

    @Override
    protected View onCreateView(Activity activity){
        container = new FrameLayout(activity);
        return container;
    }

    /**
     * Builds the child, replaces the container's content with its view, and only then calls
     * onInitView, so the child initialises with its view already attached; any earlier landscape
     * holder is replaced. showPortrait follows the same steps.
     */
    private void showLandscape(ViewControllerManager viewControllerManager) {
        OrientationViewController landscapeViewController = onCreateLandscapeViewController(viewControllerManager);
        View landscapeView = landscapeViewController.onCreateView(getActivity());
        landscapeHolder = new ControllerHolder();
        landscapeHolder.controller = landscapeViewController;
        landscapeHolder.view = landscapeView;
        container.removeAllViews();
        container.addView(landscapeView);
        currentHolder = landscapeHolder;
        landscapeViewController.onInitView(getActivity(), landscapeView);
    }

    private void showPortrait(ViewControllerManager viewControllerManager) {
        OrientationViewController portraitViewController = onCreatePortraitViewController(viewControllerManager);
        View portraitView = portraitViewController.onCreateView(getActivity());
        portraitHolder = new ControllerHolder();
        portraitHolder.controller = portraitViewController;
        portraitHolder.view = portraitView;
        container.removeAllViews();
        container.addView(portraitView);
        currentHolder = portraitHolder;
        portraitViewController.onInitView(getActivity(), portraitView);
    }

    /**
     * The base versions return null, so a subclass must override the factory for every orientation
     * it can enter.
     */
    protected OrientationViewController onCreateLandscapeViewController(ViewControllerManager viewControllerManager) {
        return null;
    }

    protected OrientationViewController onCreatePortraitViewController(ViewControllerManager viewControllerManager) {
        return null;
    }


    @Override
    protected void onInitView(Activity activity, View containerView) {
        // 0为竖屏
        if (DeviceInfo.getOrientation(activity) == 0) {
            showPortrait(getViewControllerManager());
        } else {
            showLandscape(getViewControllerManager());
        }
    }

    @Override
    protected void onActivityResult(int resultCode, Intent data) {}

    @Override
    protected void onResume(boolean isFirst, Bundle bundle){
        // Passes the first-resume flag on to the current child but always passes a null bundle, so
        // the children never receive backShowArgs.
        if (isFirst) {
            currentHolder.controller.onResume(true, null);
        } else {
            currentHolder.controller.onResume(false, null);
        }
    }

    @Override
    protected void onScreenOrientationChanged(){
        // 1为横屏
        if (DeviceInfo.getOrientation(getActivity()) == 1) {
            // 1.隐藏竖屏界面
            if (portraitHolder != null){
                portraitHolder.controller.onPause();
                portraitHolder.controller.onExitOldScreenOrientation();
            }
            // 2.创建
            if (landscapeHolder == null) {
                showLandscape(getViewControllerManager());
                // A newly created child gets onInitView and then onResume(true). A reused child is
                // not resumed here; instead, onResumeWrapper calls onResume(false) on this
                // dispatcher right after the rotation callback, and that call reaches the child.
                landscapeHolder.controller.onResume(true, null);
            } else {
                if (currentHolder != landscapeHolder) {
                    currentHolder = landscapeHolder;
                    container.removeAllViews();
                    container.addView(currentHolder.view);
                }
            }
            currentHolder.controller.onEnterNewScreenOrientation();
        } else {
            // 1.隐藏当前正在显示的
            if (landscapeHolder != null) {
                landscapeHolder.controller.onPause();
                landscapeHolder.controller.onExitOldScreenOrientation();
            }
            // 2.创建
            if (portraitHolder == null) {
                showPortrait(getViewControllerManager());
                portraitHolder.controller.onResume(true, null);
            } else {
                if (currentHolder != portraitHolder) {
                    currentHolder = portraitHolder;
                    container.removeAllViews();
                    container.addView(currentHolder.view);
                }
            }
            // 3.显示
            currentHolder.controller.onEnterNewScreenOrientation();
        }
    }

    /**
     * 刷新所有Controller
     */
    protected final <T> void startRefresh(T data){

        // Every child that exists gets the data: the hidden one first, then the current one.
        // Example: with landscape current and a portrait child already built, the first test
        // passes, so portrait loads and then landscape loads. With only one child built, both
        // tests fail and only the current child loads.
        if (currentHolder != portraitHolder && portraitHolder != null) {
            portraitHolder.controller.onLoadData(data);
        } else if (currentHolder != landscapeHolder && landscapeHolder != null) {
            landscapeHolder.controller.onLoadData(data);
        }
        currentHolder.controller.onLoadData(data);
    }

    /**
     * 分发部分刷新界面逻辑操作
     */
    protected final void onPartOperation(int partOptype){
        // Uses the same order as startRefresh, but the hidden child is called through
        // onPartOperationUnCurrShowViewCtrl so it can tell it is not on screen.
        if (currentHolder != portraitHolder && portraitHolder != null) {
            portraitHolder.controller.onPartOperationUnCurrShowViewCtrl(partOptype);
        } else if (currentHolder != landscapeHolder && landscapeHolder != null) {
            landscapeHolder.controller.onPartOperationUnCurrShowViewCtrl(partOptype);
        }
        currentHolder.controller.onPartOperation(partOptype);
    }

    @Override
    protected void onPause() {
        if (currentHolder != null) {
            currentHolder.controller.onPause();
        }
    }

    @Override
    protected void onDestory() {
        // super runs first, discarding this controller's callbacks and unregistering its
        // receivers; then both children are destroyed and released.
        super.onDestory();
        if (portraitHolder != null) {
            portraitHolder.controller.onDestory();
            portraitHolder = null;
        }

        if (landscapeHolder != null) {
            landscapeHolder.controller.onDestory();
            landscapeHolder = null;
        }
    }

    @Override
    public boolean onBackPressed() {
        if (currentHolder != null) {
            // The current child decides; the base answer is used only while no child exists yet.
            return currentHolder.controller.onBackPressed();
        }
        return super.onBackPressed();
    }
}
