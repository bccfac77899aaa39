package com.baidu.bdgame.sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens the target screen with the extras AssistActivity was started with, and hands the result
 * code, description and data the screen sets (intent_key_callback_result_*) to the callback. The
 * callback may be null for screens whose result nobody waits for.
 */
public class ActivityResultHandler<T> implements ActivityLauncher {

    private static final int REQUEST_CODE = 1;

    private final ResultCallback4<T> callback;
    private final Class<? extends Activity> target;

    public ActivityResultHandler(ResultCallback4<T> callback, Class<? extends Activity> target) {
        this.callback = callback;
        this.target = target;
    }

    @Override
    public void start(Activity activity) {
        Intent intent = new Intent(activity, target);
        Bundle extras = activity.getIntent().getExtras();
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        if (callback != null) {
            // A screen that sets no result data (closed before it set any) counts as failed.
            if (data == null) {
                callback.onResult(PlatformSdk2.CODE_FAILED, null, null);
            } else {
                callback.onResult(data.getIntExtra("intent_key_callback_result_code", PlatformSdk2.CODE_FAILED),
                        data.getStringExtra("intent_key_callback_result_desc"),
                        (T) data.getParcelableExtra("intent_key_callback_extradata"));
            }
        }
        return true;
    }
}
