/*
 * Holds a cooperator order's serial, price in cents, status and status text, and moves it between
 * components as a Parcelable. The enum is written as a fixed int code rather than its ordinal and
 * read back through the same table. Because of this, the field order in writeToParcel and in
 * readFromParcel must stay identical.
 */
package com.baidu.platformsdk;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderStatus implements Parcelable {
	private String cpOrderSerial;
	private long orderPriceCent;
	private Status orderStatus;
	private String statusDesc;
	
	public static enum Status {
		Unknown,
		Submit,
		Success,
		Fail
	}
	
	public String getCpOrderSerial() {
		return cpOrderSerial;
	}

	public void setCpOrderSerial(String cpOrderSerial) {
		this.cpOrderSerial = cpOrderSerial;
	}

	public long getOrderPriceCent() {
		return orderPriceCent;
	}

	public void setOrderPriceCent(long orderPriceCent) {
		this.orderPriceCent = orderPriceCent;
	}

	public Status getOrderStatus() {
		return orderStatus;
	}

	public void setStatus(Status orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getStatusDesc() {
		return statusDesc;
	}

	public void setStatusDesc(String statusDesc) {
		this.statusDesc = statusDesc;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Wire codes for Status; a parcel written with one table cannot be read correctly with a
	 * different one.
	 */
	private static final int UNKNOWN_CODE = -1;
	private static final int SUBMIT_CODE = 0;
	private static final int SUCCESS_CODE = 1;
	private static final int FAIL_CODE = 2;
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(cpOrderSerial);
		dest.writeLong(orderPriceCent);
		
		// A null status and Unknown both write -1, so a null status reads back as Unknown.
		int statusValue = UNKNOWN_CODE;
		if (orderStatus == Status.Submit) {
			statusValue = SUBMIT_CODE;
		} else if (orderStatus == Status.Success) {
			statusValue = SUCCESS_CODE;
		} else if (orderStatus == Status.Fail) {
			statusValue = FAIL_CODE;
		}
		dest.writeInt(statusValue);
		dest.writeString(statusDesc);
	}
	public static final Creator<OrderStatus> CREATOR = new Creator<OrderStatus>() {
		public OrderStatus readFromParcel(Parcel source) {
			OrderStatus data = new OrderStatus();
			data.setCpOrderSerial(source.readString());
			data.setOrderPriceCent(source.readLong());
			
			// Any code outside 0..2, including -1, yields Unknown.
			Status status = Status.Unknown;
			int statusValue = source.readInt();
			if (statusValue == SUBMIT_CODE) {
				status = Status.Submit;
			} else if (statusValue == SUCCESS_CODE) {
				status = Status.Success;
			} else if (statusValue == FAIL_CODE) {
				status = Status.Fail;
			}
			data.setStatus(status);
			data.setStatusDesc(source.readString());
			return data;
		}
		public OrderStatus[] createArray(int size) {
			return new OrderStatus[size];
		}
		@Override
		public OrderStatus[] newArray(int size) {
			// Delegates to createArray; every slot of the new array is null.
			return createArray(size);
		}
		@Override
		public OrderStatus createFromParcel(Parcel source) {
			return readFromParcel(source);
		}
	};
}
