package com.baidu.bdgame.sdk.pay;

import android.content.Context;

/**
 * A task that first readies the passport sign-in (PassportPlatform), under the name the login
 * panels use.
 */
public abstract class AccountRequestCallback extends PassportPlatform {
    public AccountRequestCallback(Context context) {
        super(context);
    }
}
