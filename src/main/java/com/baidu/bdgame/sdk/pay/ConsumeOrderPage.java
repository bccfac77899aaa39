/*
 * One page of consumption orders plus the total page count, passed between Android components as a
 * Parcelable. writeToParcel writes the list and then the count, and CREATOR reads them back in
 * that same order. Any new field must be added at the same position on both sides.
 */
package com.baidu.bdgame.sdk.pay;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ConsumeOrderPage implements Parcelable {

	private List<ConsumeOrder> orderList;
	private int totalPage;
	
	public ConsumeOrderPage() {
	}
	
	public ConsumeOrderPage(List<ConsumeOrder> list, int totalPage) {
		this.orderList = list;
		this.totalPage = totalPage;
	}
	
	public List<ConsumeOrder> getOrderList() {
		return orderList;
	}
	
	public void setOrderList(List<ConsumeOrder> list) {
		this.orderList = list;
	}
	
	public int getTotalPage() {
		return totalPage;
	}
	
	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ConsumeOrderPage {");
		builder.append("orderList:").append(orderList);
		builder.append(", totalPage:").append(totalPage);
		builder.append("}");
		return builder.toString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

    @SuppressWarnings("rawtypes")
    @Override
	public void writeToParcel(Parcel dest, int flags) {
		// The raw cast only satisfies Parcel.writeList's signature. Each element must still be a
		// type Parcel can write, such as a Parcelable.
		dest.writeList((List) orderList);
		dest.writeInt(totalPage);
	}

	public static final Parcelable.Creator<ConsumeOrderPage> CREATOR = new Parcelable.Creator<ConsumeOrderPage>() {
        @Override
        public ConsumeOrderPage[] newArray(int size) {
            return new ConsumeOrderPage[size];
        }

        @Override
        public ConsumeOrderPage createFromParcel(Parcel source) {
            ConsumeOrderPage page = new ConsumeOrderPage();
            // The element class loader lets Parcel rebuild the ConsumeOrder items; readArrayList
            // returns them in a new ArrayList.
            page.orderList = source.readArrayList(ConsumeOrder.class.getClassLoader());
            page.totalPage = source.readInt();
            return page;
        }
    };
	
}
