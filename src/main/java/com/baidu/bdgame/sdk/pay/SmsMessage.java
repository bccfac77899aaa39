/*
 * Parcelable holder for a phone number and the message text, written and read in that order.
 */
package com.baidu.bdgame.sdk.pay;

import android.os.Parcel;
import android.os.Parcelable;

public class SmsMessage implements Parcelable {

	private String phoneNo;

	private String content;

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// The order must match createFromParcel: phoneNo first, then content.
		dest.writeString(phoneNo);
		dest.writeString(content);

	}

	public static final Parcelable.Creator<SmsMessage> CREATOR = new Parcelable.Creator<SmsMessage>() {

		@Override
		public SmsMessage createFromParcel(Parcel source) {
			SmsMessage message = new SmsMessage();

			message.setPhoneNo(source.readString());
			message.setContent(source.readString());

			return message;
		}

		@Override
		public SmsMessage[] newArray(int size) {
			return new SmsMessage[size];
		}
	};

	/**
	 * Builds, for example, "SMS {phoneNo:123, content:hi}"; a null field prints as "null" because
	 * StringBuilder appends it that way.
	 */
	@Override
	public String toString() {

		StringBuilder sb = new StringBuilder();

		sb.append("SMS {");
		sb.append("phoneNo:").append(phoneNo).append(", ");
		sb.append("content:").append(content).append("");
		sb.append("}");

		return sb.toString();

	}

}
