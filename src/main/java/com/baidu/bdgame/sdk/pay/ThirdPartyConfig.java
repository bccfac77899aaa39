/*
 * Parcelable holder for a partner login's type, URL and callback. The login view receives it from
 * the partner config query and hands it to ThirdPartyLoginActivity. writeToParcel and the CREATOR
 * must keep the same field order.
 */
package com.baidu.bdgame.sdk.pay;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This model presents third-party configuration.
 */
public class ThirdPartyConfig implements Parcelable {
	
	private String type;
	private String url;
	private String callback;
	
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public String getUrl() {
		return url;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	public String getCallback() {
		return callback;
	}
	
	public void setCallback(String callback) {
		this.callback = callback;
	}
	
	@Override
	public String toString() {
		return "ThirdPartyConfig {type:" + type + ", url:" + url + ", callback:" + callback + "}";
	}

	@Override
	public int describeContents() {
		// Returns 0 because only strings are written and no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
    	// The write order type, url, callback must match the read order in createFromParcel; null
    	// strings are written and read back as null.
    	dest.writeString(type);
    	dest.writeString(url);
    	dest.writeString(callback);
	}
	
	public static final Parcelable.Creator<ThirdPartyConfig> CREATOR = 
			new Parcelable.Creator<ThirdPartyConfig>() {
		public ThirdPartyConfig createFromParcel(Parcel source) {
			// Rebuilds the fields through the setters in the same order they were written.
			ThirdPartyConfig data = new ThirdPartyConfig();
			data.setType(source.readString());
			data.setUrl(source.readString());
			data.setCallback(source.readString());
			
			return data;
		}
		public ThirdPartyConfig[] newArray(int size) {
			return new ThirdPartyConfig[size];
		}
	};

}
