/*
 * Holds the handshake's session key, which is copied into request headers, and its secret, which
 * is used for session encryption and decryption.
 */
package com.baidu.bdgame.sdk.pay;

public class RequestListener {

  private byte[] sessionKey;

  private byte[] sessionSecret;

  public byte[] getSessionKey() {
    return sessionKey;
  }

  public void setSessionKey(byte[] sessionKey) {
    // BaseRequest copies the first 32 bytes of this key, so it needs at least that many.
    this.sessionKey = sessionKey;
  }

  public byte[] getSessionSecret() {
    return sessionSecret;
  }

  public void setSessionSecret(byte[] sessionSecret) {
    this.sessionSecret = sessionSecret;
  }


}
