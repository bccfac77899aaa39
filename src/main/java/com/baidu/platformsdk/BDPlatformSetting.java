/*
 * Parcelable holder for the SDK start parameters: app id, app key, orientation and server domain.
 * writeToParcel and CREATOR must keep the same field order (id, key, domain flag, orientation).
 * The domain is written as 1 for debug and 0 otherwise.
 */
package com.baidu.platformsdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * sdk启动参数
 * 
 */
public final class BDPlatformSetting implements Parcelable {
	public static enum Domain {
		// 线上
		DOMAIN_ONLINE,

		// 调试
		DOMAIN_DEBUG,
	}

	private int appID;

	private String appKey;

	/**
	 * Defaults to 0; setOrientation keeps it within 0, 1 and 4.
	 */
	private int orientation = 0;

	private Domain domain = Domain.DOMAIN_ONLINE;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(appID);
		dest.writeString(appKey);
		dest.writeInt(domain == Domain.DOMAIN_DEBUG ? 1 : 0);
		dest.writeInt(orientation);
	}

	public static final Parcelable.Creator<BDPlatformSetting> CREATOR = new Creator<BDPlatformSetting>() {

		@Override
		public BDPlatformSetting createFromParcel(Parcel source) {
			BDPlatformSetting result = new BDPlatformSetting();
			result.setAppID(source.readInt());
			result.setAppKey(source.readString());
			// Any value other than 1 becomes online, so an unknown flag falls back to the default
			// domain.
			result.setDomain(source.readInt() == 1 ? Domain.DOMAIN_DEBUG : Domain.DOMAIN_ONLINE);
			result.setOrientation(source.readInt());
			return result;
		}

		@Override
		public BDPlatformSetting[] newArray(int size) {
			return new BDPlatformSetting[size];
		}
		
	};

	public Domain getDomain() {
		return domain;
	}

	public void setDomain(Domain domain) {
		this.domain = domain;
	}

	public int getAppID() {
		return appID;
	}

	public void setAppID(int appID) {
		this.appID = appID;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		// 只接受0、1、4，其他值忽略
		switch (orientation) {
		case 0:
		case 1:
		case 4:
			// Other values, such as 2, leave the previous orientation in place, so a parcel
			// carrying 2 yields 0 on the fresh object.
			this.orientation = orientation;
			break;
		}
	}

}
