package com.baidu.bdgame.sdk.pay;

import android.os.Parcelable;

/**
 * The account the password screens work on (UserInfoView), as the platform core passes it on.
 */
public interface PasswordAccount extends Parcelable {

	boolean isNormalType();
}
