/*
 * Carries the cooperator's payment request between components as a Parcelable: order serial,
 * product name, ratio, total price in cents, extension text and in-game user id. The serial setter
 * trims surrounding whitespace, and isCooperatorOrderSerialValid checks the trimmed value; no
 * other field is validated here. readFromParcel rebuilds an instance through the setters, in the
 * exact order writeToParcel wrote the fields.
 */
package com.baidu.platformsdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 商户定单信息
 */
public class PayOrderInfo implements Parcelable{
	// 商户订单号
	private String cooperatorOrderSerial;
	// 所购商品名称
	private String productName;
	// 代币比率
	private int ratio;
	// 商品总价
	private long totalPriceCent;
	// 扩展信息
	private String extInfo;
	// 游戏内用户Id
	private String cpUid;
	
	/**
     * 获取商户订单号
     */
    public String getCooperatorOrderSerial() {
        return cooperatorOrderSerial;
    }
    
    /**
     * 校验商户订单号是否合法
     */
    public boolean isCooperatorOrderSerialValid() {
    	// A null or empty serial is invalid.
    	if (TextUtils.isEmpty(cooperatorOrderSerial)) return false;
    	// The limit is 128 chars, so a 129-char serial fails.
    	if (cooperatorOrderSerial.length() > 128) return false;
    	for (int i = 0; i < cooperatorOrderSerial.length(); ++i) {
    		char ch = cooperatorOrderSerial.charAt(i);
    		// Character.isLetterOrDigit also accepts non-ASCII letters and digits; "Ab-12_c"
    		// passes, while "A.1" fails at the dot.
    		if (Character.isLetterOrDigit(ch)) continue;
    		else if (ch == '-') continue;
    		else if (ch == '_') continue;
    		return false;
    	}
    	return true;
    }
    
    /**
     * 设置开发者订单号，会去掉首尾空白
     * @param cooperatorOrderSerial 开发者订单号
     */
    public void setCooperatorOrderSerial(String cooperatorOrderSerial) {
        // A null argument stays null; otherwise " AB-1 " is stored as "AB-1", so validation never
        // sees surrounding spaces.
        this.cooperatorOrderSerial = cooperatorOrderSerial;
        if (cooperatorOrderSerial != null) {
        	this.cooperatorOrderSerial = cooperatorOrderSerial.trim();
        }
    }
    
    public String getProductName() {
        return productName;
    }
    
    public void setProductName(String productName) {
        this.productName = productName;   
    }
    
    /**
     * 获取设置的比率
     */
    public int getRatio() {
        return ratio;
    }

    /**
     * 设置充值比率
     * @param ratio 充值比率
     */
    public void setRatio(int ratio) {
        // Stored as given, with no range check, so zero or negative values are kept.
        this.ratio = ratio;
    }
    
    public long getTotalPriceCent() {
        return totalPriceCent;
    }
    
    public void setTotalPriceCent(long totalPriceCent) {
        // No range check here either; zero or a negative price is stored unchanged.
        this.totalPriceCent = totalPriceCent;   
    }
    
    public String getExtInfo() {
        return extInfo;
    }
    
    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;   
    }
    
    public String getCpUid() {
        return cpUid;
    }

    public void setCpUid(String cpUid) {
        this.cpUid = cpUid;
    }
    
    @Override
    public int describeContents() {
	    return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	// This order is the read order in readFromParcel; both must change together.
    	dest.writeString(cooperatorOrderSerial);
        dest.writeString(productName);
        dest.writeInt(ratio);
        dest.writeLong(totalPriceCent);
        dest.writeString(extInfo);
        dest.writeString(cpUid);
    }
    
    public static final Creator<PayOrderInfo> CREATOR = new Creator<PayOrderInfo>() {
	    public PayOrderInfo readFromParcel(Parcel source) {
	    	PayOrderInfo data = new PayOrderInfo();
	    	// Goes through the trimming setter, so the serial is trimmed again on read.
	    	data.setCooperatorOrderSerial(source.readString());
            data.setProductName(source.readString());
            data.setRatio(source.readInt());
            data.setTotalPriceCent(source.readLong());
            data.setExtInfo(source.readString());
            data.setCpUid(source.readString());
            return data;
	    }
	    
	    public PayOrderInfo[] createArray(int size) {
		    return new PayOrderInfo[size];
	    }

	    @Override
	    public PayOrderInfo[] newArray(int size) {
		    return createArray(size);
	    }

	    @Override
	    public PayOrderInfo createFromParcel(Parcel source) {
		    return readFromParcel(source);
	    }
    };
}
