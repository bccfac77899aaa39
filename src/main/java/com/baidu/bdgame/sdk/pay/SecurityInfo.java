/*
 * Parcelable pair of a security type code and its text. The three constants name the values 0, 1
 * and 2, and SecurityInfoRequest builds instances with TYPE_PRIMARY. Both parcel directions use
 * the order type, then info.
 */
package com.baidu.bdgame.sdk.pay;

import android.os.Parcel;
import android.os.Parcelable;

public class SecurityInfo implements Parcelable {

    public static final int TYPE_NONE = 0;

    public static final int TYPE_PRIMARY = 1;

    public static final int TYPE_SECONDARY = 2;

    /**
     * Not checked against the constants, so any int round-trips through a parcel.
     */
    private int type;

    private String info;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(type);
        // Must stay in the same position as the readString in createFromParcel.
        dest.writeString(info);

    }

    public static final Creator<SecurityInfo> CREATOR = new Creator<SecurityInfo>() {

        @Override
        public SecurityInfo createFromParcel(Parcel source) {
            SecurityInfo securityInfo = new SecurityInfo();

            securityInfo.setType(source.readInt());
            securityInfo.setInfo(source.readString());

            return securityInfo;
        }

        @Override
        public SecurityInfo[] newArray(int size) {
            return new SecurityInfo[size];
        }
    };

}
