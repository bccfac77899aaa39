/*
 * Hosts one ActivityLauncher handed over through the static pendingActivity slot.
 * setPendingActivity fills the slot, onCreate takes the task and clears the slot before starting
 * it, and each onActivityResult goes to the task, which finishes the Activity once it reports the
 * result as handled.
 */
package com.baidu.platformsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;

import com.baidu.bdgame.sdk.pay.ActivityLauncher;
import com.baidu.bdgame.sdk.pay.ScreenOrientation;

/**
 * 执行待处理任务并转发其Activity结果的辅助Activity
 */
public final class AssistActivity extends Activity {

    private ActivityLauncher activityTask;

    /**
     * Holds at most one task; a second setPendingActivity before launch replaces the first.
     */
    private static ActivityLauncher pendingActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ScreenOrientation.applyOrientation(this);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With nothing pending, for example on a second launch after the slot was consumed, there
        // is no task to run.
        if (pendingActivity == null) {
            finish();
            return;
        }

        activityTask = pendingActivity;
        pendingActivity = null;
        activityTask.start(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (activityTask.handleActivityResult(this, requestCode, resultCode, data)) {
            finish();
        }
    }

    public static void setPendingActivity(ActivityLauncher pendingActivity) {
        AssistActivity.pendingActivity = pendingActivity;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 拦截所有触摸事件
        return true;
    }
}
