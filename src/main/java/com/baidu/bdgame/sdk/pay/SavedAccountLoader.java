/*
 * Loads saved credentials for auto login, returning null when the SIM has changed or when either
 * stored value is missing.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

public class SavedAccountLoader {

    public static AccountCredentials load(Context context) {
        String curImsi = DeviceInfo.getImsi(context);
        String simNum = AccountPrefs.getSimNum(context);
        // Rejects only a known mismatch: if the current IMSI or the stored simNum is null, the
        // check is skipped.
        if (null != curImsi && null != simNum && !curImsi.equals(simNum)) {
            return null;
        }

        String userName = AccountPrefs.getUserName(context);
        String autoLoginSign = AccountPrefs.getAutoLoginSign(context);
        // The name and the sign are both required; an empty value counts as missing.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(autoLoginSign)) {
            return null;
        }
        AccountCredentials credentials = new AccountCredentials();
        credentials.setUserName(userName);
        credentials.setAutoLoginSign(autoLoginSign);
        return credentials;
    }
}
