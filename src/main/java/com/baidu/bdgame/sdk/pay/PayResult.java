/*
 * Describes a payment outcome and can be passed through a Parcel. fromResponse builds it by
 * copying fields from a UserAccount2 and its credential. The state field drives isSuccess,
 * isFailed and isPending. writeToParcel and CREATOR must read and write the fields in the same
 * order.
 */
package com.baidu.bdgame.sdk.pay;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 支付结果实体
 */
public class PayResult implements Parcelable {

    /**
     * Taken from the response's getBaiduAccountName in fromResponse.
     */
    private String orderId;

    /** 状态：0 未完成，1 成功，2 失败 */
    private int state;

    private String tokenId;

    /** 支付失败是否已经确认 */
    private boolean confirmed;

    /** 支付流程是否可用 */
    private boolean enabled;

    /** 附加信息 */
    private String extra;

    /**
     * The constructor is private, so instances come only from fromResponse or from CREATOR.
     */
    private PayResult() {
    }

    /**
     * Each field is copied from a differently named source getter; state is taken from the
     * credential. Both response and its credential must be non-null.
     */
    public static PayResult fromResponse(UserAccount2 response) {
        PayResult rs = new PayResult();
        rs.setOrderId(response.getBaiduAccountName());
        rs.setConfirmed(response.isAutoLogin());
        rs.setTokenId(response.getUserName());
        rs.setEnabled(response.isVerified());
        rs.setState(response.getCredential().getState());
        rs.setExtra(response.getExtraInfo());
        return rs;

    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * 判断支付是否失败
     * 
     */
    public boolean isFailed() {
        return 2 == state;
    }

    /**
     * 判断支付是否成功
     * 
     */
    public boolean isSuccess() {
        return 1 == state;
    }

    /**
     * 判断支付是否未完成
     * 
     */
    public boolean isPending() {
        return 0 == state;
    }

    /**
     * 设置支付状态, see {@link #isSuccess()} {@link #isPending()} and
     * {@link #isFailed()}
     * 
     */
    private void setState(int state) {
        this.state = state;
    }

    /**
     * 设置订单编号
     * 
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * 设置用户编号
     * 
     */
    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    /**
     * 支付失败是否已经确认，仅在支付失败时可能为 true
     * 
     */
    public boolean isConfirmed() {
        // The stored flag is hidden unless the state is 2. For example, state 1 with confirmed set
        // to true still returns false.
        if (!isFailed()) {
            return false;
        }
        return confirmed;
    }

    /**
     * 设置是否确认支付成功或失败
     * 
     */
    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    /**
     * 判断支付流程是否可用
     * 
     */
    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is state, orderId, tokenId, confirmed, enabled, extra. createFromParcel
        // reads in exactly this order, so both must change together.
        dest.writeInt(state);
        dest.writeString(orderId);
        dest.writeString(tokenId);
        // The booleans are written as the ints 1 and 0.
        dest.writeInt(confirmed ? 1 : 0);
        dest.writeInt(enabled ? 1 : 0);
        dest.writeString(extra);
    }

    public static final Creator<PayResult> CREATOR = new Creator<PayResult>() {

        @Override
        public PayResult createFromParcel(Parcel source) {
            PayResult result = new PayResult();
            result.state = source.readInt();
            result.orderId = source.readString();
            result.tokenId = source.readString();
            // Any value other than 1 reads back as false.
            result.confirmed = source.readInt() == 1;
            result.enabled = source.readInt() == 1;
            result.extra = source.readString();
            return result;
        }

        @Override
        public PayResult[] newArray(int size) {
            return new PayResult[size];
        }
    };
}
