/*
 * Parcelable holder for a login's uid, token, type and a nested TokenInfo. Parcel reads by
 * position, so writeToParcel and createFromParcel must keep the same order: uid, token, type, then
 * token info. A new field must be added at the same place in both.
 */
package com.baidu.bdgame.sdk.pay;

import android.os.Parcel;
import android.os.Parcelable;

public class LoginInfo implements Parcelable {

	private String uid;

	private String token;

	private int type;

	private TokenInfo tokenInfo;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public TokenInfo getTokenInfo() {
		return tokenInfo;
	}

	public void setTokenInfo(TokenInfo tokenInfo) {
		this.tokenInfo = tokenInfo;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uid);
		dest.writeString(token);
		dest.writeInt(type);
		// The nested object is written with its class name and is read back with TokenInfo's class
		// loader; a null tokenInfo round-trips as null.
		dest.writeParcelable(tokenInfo, flags);
	}

	public static final Parcelable.Creator<LoginInfo> CREATOR = new Creator<LoginInfo>() {

		@Override
		public LoginInfo createFromParcel(Parcel source) {
			LoginInfo loginInfo = new LoginInfo();

			loginInfo.setUid(source.readString());
			loginInfo.setToken(source.readString());
			loginInfo.setType(source.readInt());
			loginInfo.setTokenInfo((TokenInfo) source
					.readParcelable(TokenInfo.class.getClassLoader()));

			return loginInfo;
		}

		@Override
		public LoginInfo[] newArray(int size) {
			return new LoginInfo[size];
		}
	};

}
