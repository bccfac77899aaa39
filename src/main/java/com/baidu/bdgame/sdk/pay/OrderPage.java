/*
 * One page of orders plus the total page count, sent between Android components as a Parcelable.
 * writeToParcel writes the list before the count, and CREATOR reads them in that same order, which
 * both sides must keep.
 */
package com.baidu.bdgame.sdk.pay;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class OrderPage implements Parcelable {

	private List<BaiduOrder> orderList;
	private int totalPage;
	
	public OrderPage() {
	}
	
	public OrderPage(List<BaiduOrder> list, int totalPage) {
		this.orderList = list;
		this.totalPage = totalPage;
	}
	
	public List<BaiduOrder> getOrderList() {
		return orderList;
	}
	
	public void setOrderList(List<BaiduOrder> list) {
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
		builder.append("BaiduBeanOrderPage {");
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
		// Parcel.writeList needs each element to be a type Parcel can write; the raw cast only
		// satisfies the generic signature.
		dest.writeList((List) orderList);
		dest.writeInt(totalPage);
	}

	public static final Parcelable.Creator<OrderPage> CREATOR = new Parcelable.Creator<OrderPage>() {
        @Override
        public OrderPage[] newArray(int size) {
            return new OrderPage[size];
        }

        @Override
        public OrderPage createFromParcel(Parcel source) {
            OrderPage page = new OrderPage();
            // The element class loader lets Parcel rebuild the order objects; the list comes back
            // as an ArrayList.
            page.orderList = source.readArrayList(BaiduOrder.class.getClassLoader());
            page.totalPage = source.readInt();
            return page;
        }
    };
	
}
