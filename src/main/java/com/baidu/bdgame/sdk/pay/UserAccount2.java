package com.baidu.bdgame.sdk.pay;

import android.content.Context;

import com.baidu.platformsdk.BDPlatformUser;

/**
 * The logged-in account (UserAccount) as the platform core and PayResult read it.
 */
public interface UserAccount2 {

	String getUid();

	String getAccountId();

	String getBaiduAccountName();

	String getUserName();

	String getExtraInfo();

	boolean isAutoLogin();

	boolean isVerified();

	AccountToken getCredential();

	BDPlatformUser toPlatformUser(Context context);
}
