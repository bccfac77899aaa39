package com.bridetra.platform.store;

import com.bridetra.platform.bean.UserInfoEntity;

/**
 * A user record of the user database: UserInfoEntity under the name the database reads into,
 * where the 91 account's id and token are called uid91 and token91.
 */
public class LoginUserInfo extends UserInfoEntity {

	public void setUid91(String uid91) {
		setBaidu91UserId(uid91);
	}

	public void setToken91(String token91) {
		setBaidu91Token(token91);
	}
}
