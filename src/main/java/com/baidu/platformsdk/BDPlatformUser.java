/*
 * Parcelable record of a signed-in user: its type, uid, guest and third-party flags, OAuth token
 * and uid, display name, BDUSS and account name. writeToParcel and createFromParcel use one fixed
 * order: type index, uid, guest, token, display name, third-party flag, OAuth uid, BDUSS, account
 * name. A field added on one side must be added at the same position on the other. The type is
 * written as an int from 0 to 3.
 */
package com.baidu.platformsdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * sdk用户对象
 * 
 */
public final class BDPlatformUser implements Parcelable {

	/**
	 * Declaration order matches the parcel indices 0–3 used below.
	 */
	public static enum UserType {
		Unknown, Baidu, Bridetra, _91;
	};

	// 用户类型
	private UserType userType;

	// 用户id
	private String uid;

	// bduss、登录账号名、OAuth Uid
	private String baiduBDUSS;

	private String baiduAccountName;

	private String baiduOAuthUid;

	// 是否是游客
	private boolean guest;

	private boolean thirdPartyUser;

	// OAuth的AccessToken
	private String baiduOAuthAccessToken;

	// 显示名称
	private String displayName;

	/**
	 * Returns an empty string instead of null, unlike the other getters, so callers can use it
	 * without a null check.
	 */
	public String getBaiduBDUSS() {
		if (baiduBDUSS == null) {
			return "";
		}
		return baiduBDUSS;
	}

	public void setBaiduBDUSS(String baiduBDUSS) {
		this.baiduBDUSS = baiduBDUSS;
	}

	public String getBaiduAccountName() {
		return baiduAccountName;
	}
	
	public void setBaiduAccountName(String baiduAccountName) {
		this.baiduAccountName = baiduAccountName;
	}

	/**
	 * 获取用户类型
	 */
	public UserType getUserType() {
		return userType;
	}

	public void setUserType(UserType userType) {
		this.userType = userType;
	}

	/**
	 * 获取用户ID
	 */
	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * 获取OAuth的accessToken
	 */
	public String getBaiduOAuthAccessToken() {
		return baiduOAuthAccessToken;
	}

	public void setBaiduOAuthAccessToken(String baiduOAuthAccessToken) {
		this.baiduOAuthAccessToken = baiduOAuthAccessToken;
	}

	/**
	 * 是否游客
	 */
	public boolean isGuest() {
		return guest;
	}

	public void setGuest(boolean guest) {
		this.guest = guest;
	}

	public boolean isThirdPartyUser() {
		return thirdPartyUser;
	}
	
	public void setThirdPartyUser(boolean thirdPartyUser) {
		this.thirdPartyUser = thirdPartyUser;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getBaiduOAuthUid() {
		return baiduOAuthUid;
	}

	public void setBaiduOAuthUid(String baiduOAuthUid) {
		this.baiduOAuthUid = baiduOAuthUid;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// userType must be set before parceling, since a switch on a null enum throws
		// NullPointerException.
		int typeIndex = 0;
		switch (userType) {
		case Unknown:
			typeIndex = 0;
			break;
		case Baidu:
			typeIndex = 1;
			break;
		case Bridetra:
			typeIndex = 2;
			break;
		case _91:
			typeIndex = 3;
			break;
		}

		dest.writeInt(typeIndex);
		dest.writeString(uid);
		// Booleans are written as ints, 1 for true and 0 for false.
		dest.writeInt(guest ? 1 : 0);
		dest.writeString(baiduOAuthAccessToken);
		dest.writeString(displayName);
		dest.writeInt(thirdPartyUser ? 1 : 0);
		dest.writeString(baiduOAuthUid);
		dest.writeString(baiduBDUSS);
		dest.writeString(baiduAccountName);
	}

	public static final Parcelable.Creator<BDPlatformUser> CREATOR = new Creator<BDPlatformUser>() {

		@Override
		public BDPlatformUser createFromParcel(Parcel source) {
			BDPlatformUser result = new BDPlatformUser();
			int index = source.readInt();
			switch (index) {
			case 0:
				result.setUserType(UserType.Unknown);
				break;
			case 1:
				result.setUserType(UserType.Baidu);
				break;
			case 2:
				result.setUserType(UserType.Bridetra);
				break;
			case 3:
				result.setUserType(UserType._91);
				break;
			// Indices outside 0–3 become Unknown instead of failing.
			default:
				result.setUserType(UserType.Unknown);
			}

			result.setUid(source.readString());
			result.setGuest(source.readInt() == 1);
			result.setBaiduOAuthAccessToken(source.readString());
			result.setDisplayName(source.readString());
			result.setThirdPartyUser(source.readInt() == 1);
			result.setBaiduOAuthUid(source.readString());
			// A null read here is stored as null; getBaiduBDUSS then returns it as an empty
			// string.
			result.setBaiduBDUSS(source.readString());
			result.setBaiduAccountName(source.readString());
			return result;
		}

		@Override
		public BDPlatformUser[] newArray(int size) {
			return new BDPlatformUser[size];
		}
	};
}
