/*
 * Holds a user's account id, phone and display name, and picks one of them for display with
 * getMaskedName. It is built from an account record and passed between components as a Parcelable.
 */
package com.baidu.bdgame.sdk.pay;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class UserInfo implements Parcelable {

	private String accountId;

	private String phone;

	private String displayName;

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * 依次取显示名、手机号、账号；若为手机号格式则打码后返回
	 */
	public String getMaskedName() {
		String result = "";
		if (!TextUtils.isEmpty(displayName)) {
			result = displayName;
		} else {
			if (!TextUtils.isEmpty(phone)) {
				result = phone;
			} else {
				if (!TextUtils.isEmpty(accountId)) {
					result = accountId;
				}
			}
		}

		// Only the chosen string is checked, so a display name that looks like a phone number is
		// masked too. When all three fields are empty, the empty string is checked.
		if (PhoneUtils.isValidPhone(result)) {
			return PhoneUtils.maskPhone(result);
		}

		return result;
	}

	private UserInfo() {}

	/**
	 * Maps getBaiduAccountName to the account id, getUserName to the phone and getExtraInfo to the
	 * display name.
	 */
	public static UserInfo fromAccountInfo(UserAccount account) {
		UserInfo userInfo = new UserInfo();
		userInfo.setAccountId(account.getBaiduAccountName());
		userInfo.setPhone(account.getUserName());
		userInfo.setDisplayName(account.getExtraInfo());
		return userInfo;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match createFromParcel: accountId, phone, displayName. Changing one
		// side alone swaps fields after unparcelling.
		dest.writeString(accountId);
		dest.writeString(phone);
		dest.writeString(displayName);
	}

	public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {

		@Override
		public UserInfo[] newArray(int size) {
			return new UserInfo[size];
		}

		@Override
		public UserInfo createFromParcel(Parcel parcel) {
			UserInfo userInfo = new UserInfo();
			userInfo.setAccountId(parcel.readString());
			userInfo.setPhone(parcel.readString());
			userInfo.setDisplayName(parcel.readString());
			return userInfo;
		}
	};

}
