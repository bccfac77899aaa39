/*
 * Shows the order detail screen by hosting an OrderDetailController inside a ViewControllerManager
 * that owns the blank container layout. onCreate inflates the layout, builds the manager over the
 * container, pushes the controller with the launching intent's extras, then pads the container by
 * orientation. Later rotations pad it again and tell the manager. Back presses and activity
 * results go to the manager first, so the controller stack decides navigation.
 */
package com.baidu.platformsdk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;

import com.baidu.bdgame.sdk.pay.DeviceInfo;
import com.baidu.bdgame.sdk.pay.OrderDetailController;
import com.baidu.bdgame.sdk.pay.ResourceHelper;
import com.baidu.platformsdk.controller.ViewControllerManager;

/**
 * 订单查询页面展示Activity
 */
@SuppressLint("NewApi")
public class OrderDetailActivity extends LoginWatchActivity {

    private ViewGroup contentContainer;
    private ViewControllerManager controllerManager;

    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(ResourceHelper.getDrawableId(getBaseContext(), "bdp_transparent"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setFinishOnTouchOutside(false);
        }
        setContentView(ResourceHelper.getLayoutId(this, "bdp_paycenter_blank"));
        contentContainer = (ViewGroup) findViewById(ResourceHelper.getId(this, "bdp_paycenter_main"));
        // The container must be looked up before this, since the manager draws into it and
        // unregisterWatcher pads it afterwards.
        controllerManager = ViewControllerManager.newInstance(this, contentContainer);
        // getExtras is null when the intent carries no extras, and that null is handed to the
        // controller as it is.
        final Bundle bundle = getIntent().getExtras();
        controllerManager.showNext(new OrderDetailController(controllerManager), bundle);
        unregisterWatcher();
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    }

    private void unregisterWatcher() {
        final int orientation = DeviceInfo.getOrientation(getBaseContext());
        final int dividerPadding = DeviceInfo.dpToPx(getBaseContext(), 0);
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Vertical padding is half the horizontal one by integer division, so an odd pixel
            // count such as 5 gives 2.
            contentContainer.setPadding(dividerPadding, dividerPadding / 2, dividerPadding, dividerPadding / 2);
        } else if (orientation == 0) {
            contentContainer.setPadding(dividerPadding / 2, dividerPadding, dividerPadding / 2, dividerPadding);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final int dividerPadding = DeviceInfo.dpToPx(getBaseContext(), 0);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            contentContainer.setPadding(dividerPadding, dividerPadding / 2, dividerPadding, dividerPadding / 2);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            contentContainer.setPadding(dividerPadding / 2, dividerPadding, dividerPadding / 2, dividerPadding);
        }
        controllerManager.onActivityScreenOrientationChanged();
    }

    public void onBackPressed() {
        // Only when the manager reports it did not handle the press does the default handling
        // finish the activity.
        if (!controllerManager.onBackPressed()) {
            super.onBackPressed();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the manager, and super is not called.
        controllerManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public ViewControllerManager getControllerManager() {
        // Null until onCreate has run.
        return controllerManager;
    }


}
