/*
 * Holds the order fields from the server's order response. OrderRequest.parseResponse fills it,
 * and the QQ wallet flow copies them into the QQ pay call.
 */
package com.baidu.bdgame.sdk.pay;

/**
 * 支付请求订单模型
 * 
 */
public class PayOrder {
    /** 订单号 */
    private String serialNumber;

    /** token ID */
    private String tokenId;

    /** APP ID */
    private String appId;

    /** 随机串 */
    private String nonce;

    /** 公众账号 */
    private String pubAcc;

    /** 商户号 */
    private String bargainorId;

    /**
     * 请求签名
     */
    private String sig;

    /** 签名类型 */
    private String sigType;

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * performPay refuses the order and reports a failure when this value is empty.
     */
    public String getTokenId() {
        return tokenId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    /**
     * May be null or empty, since OrderRequest accepts a response without PubAcc.
     */
    public String getPubAcc() {
        return pubAcc;
    }

    public void setPubAcc(String pubAcc) {
        this.pubAcc = pubAcc;
    }

    public String getBargainorId() {
        return bargainorId;
    }

    public void setBargainorId(String bargainorId) {
        this.bargainorId = bargainorId;
    }

    public String getSig() {
        return sig;
    }

    public void setSig(String sig) {
        this.sig = sig;
    }

    public String getSigType() {
        return sigType;
    }

    public void setSigType(String sigType) {
        this.sigType = sigType;
    }

}
