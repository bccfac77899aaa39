/*
 * Substitutes the current access token into a url's ACCESSTOKEN_PLACEHOLDER, after a scheme check
 * that returns null for urls without a scheme or with a javascript scheme.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

public class TokenUrlHelper {

    private static final String TOKEN_PLACEHOLDER = "ACCESSTOKEN_PLACEHOLDER";

    private TokenUrlHelper() {

    }

    public static final String replaceAccessToken(Context ctx, String url) {
        if (!isJavascriptUrl(url)) {
            return null;
        }
        try {
            if (url.indexOf(TOKEN_PLACEHOLDER) == -1) {
                return url;
            }
            // Every occurrence is replaced; a null token leaves "" in its place, and an exception
            // keeps the url as it was.
            String accessToken = PlatformSdk2.getInstance().getAccessToken(ctx);
            url = url.replace(TOKEN_PLACEHOLDER, accessToken == null ? "" :accessToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    // 返回 true 表示链接带有协议且协议不是 javascript
    public static boolean isJavascriptUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        int lastIndex = url.indexOf(":");
        if (lastIndex == -1) {
            return false;
        }

        String scheme = url.substring(0, lastIndex).toLowerCase(SdkConstants.LOCALE);
        // Characters outside the class are removed, so " JavaScript:x" reduces to "javascript" and
        // the method returns false.
        scheme = scheme.replaceAll("[^a-z0-9/+/-/.]", "");
        return !scheme.trim().equalsIgnoreCase("javascript");
    }
}
