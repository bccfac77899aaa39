/*
 * Returns false, after saving the account's credential with the current time, only when debug
 * logging is on and a non-null account has an empty bduss and is unverified; otherwise returns
 * true.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

public class AccountBindChecker {

    public static boolean checkBound(Context context, UserAccount suggestAccount) {
        if (SdkSettings.getInstance().getEnableDebugLog() && suggestAccount != null
                && TextUtils.isEmpty(suggestAccount.getBduss()) && !suggestAccount.isVerified()) {
            LoginManager.getInstance().saveRecord(context, suggestAccount.getCredential(), Clock.now());
            return false;
        } else {
            return true;
        }
    }

}
