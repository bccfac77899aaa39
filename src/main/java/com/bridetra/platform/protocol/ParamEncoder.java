package com.bridetra.platform.protocol;

import android.content.Context;

import com.bridetra.platform.DKPlatformInternal;
import com.bridetra.platform.DkPlatformSettings;
import com.bridetra.platform.DkProtocolKeys;
import com.bridetra.platform.util.PreferenceHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON text of the DK requests (sent as the POST body) and of the results handed to
 * the game's IDKSDKCallBack. Every request carries the public parameters: app id and key, SDK
 * version, and the DK user and session of the last session reply.
 */
public class ParamEncoder {

	private static ParamEncoder instance;

	protected ParamEncoder() {
	}

	public static synchronized ParamEncoder getInstance() {
		if (instance == null) {
			instance = new ParamEncoder();
		}
		return instance;
	}

	public String getPublicParameter() {
		return publicParams().toString();
	}

	// 悬浮窗会话请求
	public String buildSessionParams(String uid, String userType,
			String accessToken, int orient) {
		JSONObject json = publicParams();
		put(json, "uid", uid);
		put(json, "usertype", userType);
		put(json, "accesstoken", accessToken);
		put(json, "orient", orient);
		return json.toString();
	}

	public String buildAnnouncementParams() {
		return publicParams().toString();
	}

	public String buildLogoParams(int orient) {
		JSONObject json = publicParams();
		put(json, "orient", orient);
		return json.toString();
	}

	public String buildAdParams() {
		return publicParams().toString();
	}

	public String buildBackAdParams() {
		return publicParams().toString();
	}

	// 统计事件
	public String encodeEvent(String event) {
		JSONObject json = publicParams();
		put(json, "event", event);
		return json.toString();
	}

	public String encodeEventDetail(String event, String earned, String pay) {
		JSONObject json = publicParams();
		put(json, "event", event);
		put(json, "earned", earned);
		put(json, "pay", pay);
		return json.toString();
	}

	// 初始化结果：{"init_state":n}
	public String buildInitResult(int code) {
		JSONObject json = new JSONObject();
		put(json, DkProtocolKeys.FUNCTION_INIT_STATE_CODE, code);
		return json.toString();
	}

	// 结果：{"state_code":n}
	public String buildResult(int code) {
		JSONObject json = new JSONObject();
		put(json, DkProtocolKeys.FUNCTION_STATE_CODE, code);
		return json.toString();
	}

	/**
	 * {"state_code":n} with the user's id, name and session id where given (null ones are left
	 * out).
	 */
	public String encode(int code, String userId, String userName,
			String sessionId) {
		JSONObject json = new JSONObject();
		put(json, DkProtocolKeys.FUNCTION_STATE_CODE, code);
		put(json, DkProtocolKeys.USER_ID, userId);
		put(json, DkProtocolKeys.USER_NAME, userName);
		put(json, DkProtocolKeys.USER_SESSIONID, sessionId);
		return json.toString();
	}

	public String buildCallbackResult(int code, String userId,
			String userName, String sessionId) {
		return encode(code, userId, userName, sessionId);
	}

	private JSONObject publicParams() {
		JSONObject json = new JSONObject();
		DKPlatformInternal platform = DKPlatformInternal.getInstance();
		DkPlatformSettings settings = platform.getSettings();
		if (settings != null) {
			put(json, "appid", settings.getAppid());
			put(json, "appkey", settings.getAppkey());
		}
		put(json, "version", platform.getSdkVersion());
		Context context = platform.getContext();
		if (context != null) {
			put(json, "userid", PreferenceHelper.getInstance(context).getString("dkuserid"));
			put(json, "sessionid", PreferenceHelper.getInstance(context).getString("91sessionId"));
		}
		return json;
	}

	// JSONObject.put fails only for a null key or a non-finite number, neither of which is
	// passed here; a null value leaves the key out.
	private static void put(JSONObject json, String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
		}
	}
}
