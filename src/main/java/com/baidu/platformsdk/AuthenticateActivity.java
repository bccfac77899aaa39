/*
 * Hosts the account-verification flow: it presets a result code of 0, inflates a blank container,
 * sizes the window by orientation and runs an AuthFlow inside a ViewControllerManager. An intent
 * extra chooses between the flow's start and startSilently. When the flow reports, its outcome
 * becomes the Activity result and the Activity finishes. Back presses go to the controller manager
 * first.
 */
package com.baidu.platformsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.baidu.bdgame.sdk.pay.AuthFlow;
import com.baidu.bdgame.sdk.pay.DensityUtils;
import com.baidu.bdgame.sdk.pay.ResourceUtils;
import com.baidu.platformsdk.controller.ViewControllerManager;

/**
 * 账号验证流程的activity
 */
@SuppressLint("NewApi")
public class AuthenticateActivity extends LoginWatchActivity {

    /**
     * Boolean intent extra; when absent it defaults to true, which runs flow.start().
     */
    public static final String EXTRA_IS_CHECK_WAY_LOGIN = "intent_key_is_check_way_login";

    private ViewControllerManager viewControllerManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Presets code 0 with a null description, so leaving before the flow reports, for example
        // with back, still returns RESULT_OK with code 0.
        setResultData(0, 0, null);
        if (Build.VERSION.SDK_INT >= 11) {
            setFinishOnTouchOutside(false);
        }

        View view = LayoutInflater.from(this).inflate(ResourceUtils.getLayoutId(this, "bdp_blank"), null);
        setContentView(view);

        adjustWindowLayout(getResources().getConfiguration());

        viewControllerManager = ViewControllerManager.newInstance(this, ((ViewGroup) view));

        boolean isCheckWayLogin = getIntent().getBooleanExtra(EXTRA_IS_CHECK_WAY_LOGIN, true);

        AuthFlow flow = new AuthFlow(viewControllerManager, new AuthFlow.Callback() {

            @Override
            public void onResult(boolean success, int errorCode, String message) {
                // Success passes status 0, which stores code 0; failure stores errorCode, so
                // (false, -5, msg) yields code -5 with msg.
                setResultData(success ? 0 : 1, errorCode, message);
                finish();
            }
        });

        if (isCheckWayLogin) {
            flow.start();
        } else {
            flow.startSilently();
        }

    }

    /**
     * In landscape the width is the screen width minus twice the land padding, e.g. 1920 − 2×120 =
     * 1680 px; in portrait it is the full width. Any other orientation leaves the window
     * unchanged.
     */
    private void adjustWindowLayout(Configuration config) {
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            int width = DensityUtils.getScreenWidth(this)
                    - this.getResources().getDimensionPixelSize(ResourceUtils.getDimenId(this, "bdp_account_activity_land_padding")) * 2;
            if (params == null) {
                params = new WindowManager.LayoutParams(width, WindowManager.LayoutParams.MATCH_PARENT);
            } else {
                params.width = width;
            }
            getWindow().setAttributes(params);
        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            if (params == null) {
                params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT);
            } else {
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
            }
            getWindow().setAttributes(params);
        }
    }

    /**
     * When resultStatus is 0 the stored code is 0 whatever resultCode is; the outer result is
     * always RESULT_OK, so callers read the outcome only from the extras.
     */
    private void setResultData(int resultStatus, int resultCode, String resultDesc) {
        Intent result = new Intent();
        result.putExtra("intent_key_callback_result_code",
                (resultStatus == 0) ? resultStatus : resultCode);
        result.putExtra("intent_key_callback_result_desc", resultDesc);
        setResult(Activity.RESULT_OK, result);
    }

    @Override
    public void onBackPressed() {
        if (!viewControllerManager.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected ViewControllerManager getControllerManager() {
        return this.viewControllerManager;
    }

}
