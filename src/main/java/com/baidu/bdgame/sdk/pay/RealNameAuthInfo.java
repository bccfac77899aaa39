/*
 * Carries real-name verification state from the auth requests into storage as a JSON string.
 * fromJson and toJson round-trip five fields: the version, IsRealNameAuth, IsEnterCashier,
 * RealNameAuthUrl and AuthInfo. The OAuth id, real name and ID card exist only in memory. Neither
 * method throws: fromJson returns null for empty input or a parse failure, and toJson returns null
 * when IsRealNameAuth is empty.
 */
package com.baidu.bdgame.sdk.pay;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameAuthInfo {
	private int realNameAuthVer;
	private String isRealNameAuth;
	private String baiduOauthId;
	private String authInfo;
	private String realName;
	private String idCard;
	
	public static RealNameAuthInfo fromJson(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			JSONObject object = new JSONObject(json);
			RealNameAuthInfo info = new RealNameAuthInfo();
			// optInt and optString return 0 and "" for absent keys, so missing fields become
			// defaults; only text that fails to parse returns null.
			info.realNameAuthVer = object.optInt("realNameAuthVer");
			info.isRealNameAuth = object.optString("IsRealNameAuth");
			info.isEnterCashier = object.optString("IsEnterCashier");
			info.realNameAuthUrl = object.optString("RealNameAuthUrl");
			info.authInfo = object.optString("AuthInfo");
			return info;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public String toJson() {
		// Because of this check, an object parsed from JSON that lacked IsRealNameAuth cannot be
		// serialized back.
		if (TextUtils.isEmpty(isRealNameAuth)) {
			return null;
		}
		try {
			JSONObject object = new JSONObject();
			// With org.json, putting a null value removes the key, so null strings are left out of
			// the output rather than written as null.
			object.put("realNameAuthVer", realNameAuthVer);
			object.put("IsRealNameAuth", isRealNameAuth);
			object.put("IsEnterCashier", isEnterCashier);
			object.put("RealNameAuthUrl", realNameAuthUrl);
			object.put("AuthInfo", authInfo);
			return object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

    private String isEnterCashier;
    private String realNameAuthUrl;

    public String getIsEnterCashier() {
        return isEnterCashier;
    }

    public void setIsEnterCashier(String isEnterCashier) {
        this.isEnterCashier = isEnterCashier;
    }

    public String getRealNameAuthUrl() {
        return realNameAuthUrl;
    }

    public void setRealNameAuthUrl(String realNameAuthUrl) {
        this.realNameAuthUrl = realNameAuthUrl;
    }

	public int getRealNameAuthVer() {
		return realNameAuthVer;
	}

	public void setRealNameAuthVer(int realNameAuthVer) {
		this.realNameAuthVer = realNameAuthVer;
	}

	public String getIsRealNameAuth() {
		return isRealNameAuth;
	}

	public void setIsRealNameAuth(String isRealNameAuth) {
		this.isRealNameAuth = isRealNameAuth;
	}

	public String getBaiduOauthId() {
		return baiduOauthId;
	}

	public void setBaiduOauthId(String bauduOauthId) {
		this.baiduOauthId = bauduOauthId;
	}

	public String getAuthInfo() {
		return authInfo;
	}

	public void setAuthInfo(String authInfo) {
		this.authInfo = authInfo;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getIdCard() {
		return idCard;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}
}
