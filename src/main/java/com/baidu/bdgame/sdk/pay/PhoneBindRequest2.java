/*
 * Phone-binding request using type 4 and ID 10. The three factories differ only in security type:
 * "1" with a code, "2" with the value given as userId, or none at all. build sets the shared
 * fields. buildRequestBody sends SecurityType "0" with no SecurityCode when no type was given, and
 * otherwise sends both fields. A response counts as "ok" only for result code 0.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneBindRequest2 extends BaseRequest<Void> {

	private static final short REQUEST_CODE = 10;

	private String accessToken;

	private String phoneNo;

	/**
	 * Null means no security step; the body then reports type "0".
	 */
	private String securityType = null;

	private String securityCode;

	private PhoneBindRequest2(Context context, String apiUrl,
			RequestContext requestContext) {
		super(context, apiUrl, requestContext);
	}

	public static PhoneBindRequest2 createWithSecurityType1(Context context,
			String accessToken, String phoneNo, String code) {

		return build(context, accessToken, phoneNo, "1", code);

	}

	public static PhoneBindRequest2 createWithSecurityType2(Context context,
			String accessToken, String phoneNo, String userId) {

		// The userId argument is sent as SecurityCode under type "2".
		return build(context, accessToken, phoneNo, "2", userId);

	}

	public static PhoneBindRequest2 createWithoutSecurity(Context context,
			String accessToken, String phoneNo) {

		return build(context, accessToken, phoneNo, null, null);

	}

	private static PhoneBindRequest2 build(Context context, String accessToken,
			String phoneNo, String securityType, String securityId) {

		PhoneBindRequest2 request = new PhoneBindRequest2(context,
				SdkConstants.gameApiUrl, RequestContext.getInstance());
		request.setRequestType(4);
		request.setRequestId(REQUEST_CODE);
		request.accessToken = accessToken;
		request.phoneNo = phoneNo;
		request.securityType = securityType;
		request.securityCode = securityId;

		return request;

	}

	@Override
	protected JSONObject buildRequestBody(RequestContext requestContext) throws JSONException {

		JSONObject json = new JSONObject();
		json.put("AccessToken", accessToken);
		json.put("PhoneNo", phoneNo);

		// Only the type is tested. For types "1" and "2", the code is put even when it is null,
		// and org.json's put removes the key in that case.
		if (securityType == null) {

			json.put("SecurityType", "0");

		} else {

			json.put("SecurityType", securityType);
			json.put("SecurityCode", securityCode);

		}
		return json;

	}

	@Override
	protected boolean parseResponse(RequestContext requestContext, int resultCode,
			Pair<String, Void> result, JSONObject content) {

		super.parseResponse(requestContext, resultCode, result, content);

		if (resultCode == 0) {

			// A nonzero code keeps the base class's message, and true is returned either way.
			result.first = "ok";

		}

		return true;

	}
	
	

	@Override
	protected String getUrl() {
		// A non-empty configured game API URL overrides the base URL.
		if (!TextUtils.isEmpty(SdkConstants.gameApiUrl)) {
			return SdkConstants.gameApiUrl;
		}
		return super.getUrl();
	}

}
