package com.baidu.bdgame.sdk.pay;

import android.content.Context;

/**
 * A task that first readies the passport sign-in (PassportPlatform), under the name the phone
 * registration uses.
 */
public abstract class PlatformTask extends PassportPlatform {
    public PlatformTask(Context context) {
        super(context);
    }
}
