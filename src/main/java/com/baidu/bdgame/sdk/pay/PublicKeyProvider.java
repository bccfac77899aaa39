/*
 * Supplies the RSA public key, built once from a hex modulus and cached until resetPublicKey. The
 * modulus comes from the string stored through LoginTypeChecker when one is present, otherwise
 * from the built-in constant.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

import java.security.interfaces.RSAPublicKey;

class PublicKeyProvider {

  private static final String RSA_MODULUS =
      "B38B9F5D42DEF0BDEF067D3009B1E92475E130399C9DC7CC31F0361D6581D0245CB3AE5664D9337D9370C5CC842D9362F4F51A259DDF928080457A40E682A2BB";
  private static final String RSA_EXPONENT = "10001";

  private RSAPublicKey rsaPublicKey;

  RSAPublicKey getPublicKey(Context context) {
    if (rsaPublicKey != null) {
      return rsaPublicKey;
    }
    String keyValue = loadKeyString(context);
    if (TextUtils.isEmpty(keyValue)) {
      keyValue = RSA_MODULUS;
    }
    rsaPublicKey = RsaUtils.createPublicKeyFromHex(keyValue, RSA_EXPONENT);
    return rsaPublicKey;
  }

  /**
   * Clearing the cache makes the next getPublicKey rebuild the key from the newly stored string.
   */
  void resetPublicKey(Context context, String keyValue) {
    this.rsaPublicKey = null;
    LoginTypeChecker.setAccountName(context, keyValue);
  }

  private static String loadKeyString(Context context) {
    String keyValue = LoginTypeChecker.getAccountName(context);
    return keyValue;
  }
}
