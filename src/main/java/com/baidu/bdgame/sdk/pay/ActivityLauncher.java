package com.baidu.bdgame.sdk.pay;

import android.app.Activity;
import android.content.Intent;

/**
 * A screen that AssistActivity opens for its caller, and the way its result goes back.
 */
public interface ActivityLauncher {

    /**
     * Opens the screen from the given AssistActivity.
     */
    void start(Activity activity);

    /**
     * Returns true when the result belonged to the screen opened by start and has been passed on.
     */
    boolean handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
