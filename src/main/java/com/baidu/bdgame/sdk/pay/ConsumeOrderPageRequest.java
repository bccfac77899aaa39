/*
 * Fetches one page of consumption orders. create stores the query values, buildRequestBody sends
 * them as JSON, and parseResponse turns a successful reply into a ConsumeOrderPage. Each order
 * item must carry nine non-empty string fields. The first one missing fails the whole page with
 * that field's name, so no partial list is returned.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsumeOrderPageRequest extends BaseRequest<ConsumeOrderPage> {

	private String accessToken;
	private String orderType;
	private String orderTime;
	/**
	 * Sent as JSON numbers, unlike OrderPageRequest, which sends page size and index as strings.
	 */
	private int pageSize;
	private int pageIndex;
	
	private static final short REQUEST_CODE = 303;

	/**
	 * create passes the active API URL and the default request context here.
	 */
	protected ConsumeOrderPageRequest(Context ctx, String endpoint, RequestContext contractor) {
		super(ctx, endpoint, contractor);
	}
	
	public static ConsumeOrderPageRequest create(Context ctx, String accessToken, String orderType, String orderTime, int pageSize,
			int pageIndex) {
		ConsumeOrderPageRequest request = new ConsumeOrderPageRequest(ctx, SdkConstants.activeApiUrl, RequestContext.getDefault());
		request.setRequestType(4);
		request.setRequestCode(REQUEST_CODE);
		request.accessToken = accessToken;
		request.orderType = orderType;
		request.orderTime = orderTime;
		request.pageSize = pageSize;
		request.pageIndex = pageIndex;
		return request;
	}

	@Override
	protected JSONObject buildRequestBody(RequestContext contractor) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("AccessToken", accessToken);
		json.put("OrderType", orderType);
		json.put("OrderTime", orderTime);
		json.put("PageSize", pageSize);
		json.put("PageIndex", pageIndex);
		return json;
	}

	@Override
	protected boolean parseResponse(RequestContext contractor, int compose, Pair<String, ConsumeOrderPage> result, JSONObject json) {
		// A non-zero status returns true without parsing and leaves result untouched.
		if (compose != 0) {
			return true;
		}
		// intValue later drops any fractional part, so a Number of 3.7 gives 3 pages.
		Number totalPage = JsonUtils.getNumber(json, "TotalPage");
		if (totalPage == null) {
			result.first = missingFieldError("TotalPage");
			return false;
		}
		// An empty OrderList array is accepted and yields a page with an empty list.
		JSONArray array = JsonUtils.getJSONArray(json, "OrderList");
		if (array == null) {
			result.first = missingFieldError("OrderList");
			return false;
		}
		List<ConsumeOrder> list = new ArrayList<ConsumeOrder>();
		if (array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				try {
					// getJSONObject throws JSONException when an element is not an object, and the
					// catch below reports that as an invalid OrderList.
					JSONObject item = array.getJSONObject(i);
					
					String appName = JsonUtils.getString(item, "AppName");
					if (TextUtils.isEmpty(appName)) {
						result.first = missingFieldError("AppName");
						return false;
					}
					
					String type = JsonUtils.getString(item, "OrderType");
					if (TextUtils.isEmpty(type)) {
						result.first = missingFieldError("OrderType");
						return false;
					}
					
					String id = JsonUtils.getString(item, "CashOrderSerial");
					if (TextUtils.isEmpty(id)) {
						result.first = missingFieldError("CashOrderSerial");
						return false;
					}
					
					String name = JsonUtils.getString(item, "ItemName");
					if (TextUtils.isEmpty(name)) {
						result.first = missingFieldError("ItemName");
						return false;
					}
					
					String money = JsonUtils.getString(item, "Amount");
					if (TextUtils.isEmpty(money)) {
						result.first = missingFieldError("Amount");
						return false;
					}
					
					String time = JsonUtils.getString(item, "StartDateTime");
					if (TextUtils.isEmpty(time)) {
						result.first = missingFieldError("StartDateTime");
						return false;
					}

					String status = JsonUtils.getString(item, "OrderStatus");
					if (TextUtils.isEmpty(status)) {
						result.first = missingFieldError("OrderStatus");
						return false;
					}
					
					String msg = JsonUtils.getString(item, "StateMsg");
					if (TextUtils.isEmpty(msg)) {
						result.first = missingFieldError("StateMsg");
						return false;
					}
					
					String paychannel = JsonUtils.getString(item, "PayName");
					if (TextUtils.isEmpty(paychannel)) {
						result.first = missingFieldError("PayName");
						return false;
					}
					
					// Values go to ConsumeOrder in this order: app name, order type, serial, item
					// name, amount, start time, status, state message, pay name.
					list.add(new ConsumeOrder(appName, type, id, name, money, time, status, msg, paychannel));
				} catch (JSONException e) {
					result.first = invalidFieldError("OrderList");
					return false;
				}
			}
		}
		result.second = new ConsumeOrderPage(list, totalPage.intValue());
		return true;
	}

	@Override
	protected String getUrl() {
		String url = SdkConstants.activeApiUrl;
		if (!TextUtils.isEmpty(url)) {
			return url;
		}
		return super.getUrl();
	}
}
