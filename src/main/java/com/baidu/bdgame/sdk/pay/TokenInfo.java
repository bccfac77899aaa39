/*
 * Parcelable with two strings, key and secret. The extra getters expose the same two fields under
 * other names: getTitle and getAccount return key, and getContent, getMessage and getPassword
 * return secret. Setting either field changes every getter that reads it.
 */
package com.baidu.bdgame.sdk.pay;

import android.os.Parcel;
import android.os.Parcelable;

public class TokenInfo implements Parcelable {

	private String key;

	private String secret;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	/**
	 * The login requests keep an alert's title as the key and its text as the secret; the screens
	 * read them under these names.
	 */
	public String getTitle() {
		return key;
	}

	public String getAccount() {
		return key;
	}

	public String getContent() {
		return secret;
	}

	public String getMessage() {
		return secret;
	}

	public String getPassword() {
		return secret;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// Order must match createFromParcel: key first, then secret.
		dest.writeString(key);
		dest.writeString(secret);

	}

	public static final Parcelable.Creator<TokenInfo> CREATOR = new Parcelable.Creator<TokenInfo>() {

		@Override
		public TokenInfo createFromParcel(Parcel source) {
			TokenInfo info = new TokenInfo();

			info.setKey(source.readString());
			info.setSecret(source.readString());

			return info;
		}

		@Override
		public TokenInfo[] newArray(int size) {
			return new TokenInfo[size];
		}
	};
	
}
