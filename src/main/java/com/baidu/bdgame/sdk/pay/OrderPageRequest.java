/*
 * Fetches one page of orders. create stores the query values, buildRequestBody sends them with
 * page size and index as strings, and parseResponse builds an OrderPage. Each item needs a numeric
 * OrderType and non-empty OrderSerial, Amount, StartDateTime and Channel values. The first one
 * missing fails the whole page, while OrderMoney and ItemName are optional.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderPageRequest extends BaseRequest<OrderPage> {

	private String accessToken;
	private String orderType;
	private String orderTime;
	/**
	 * Kept as strings and sent as JSON strings, unlike the int fields in ConsumeOrderPageRequest.
	 */
	private String pageSize;
	private String pageIndex;

	private static final short REQUEST_CODE = 302;

	protected OrderPageRequest(Context ctx, String endpoint, RequestContext contractor) {
		super(ctx, endpoint, contractor);
	}
	
	public static OrderPageRequest create(Context ctx, String accessToken, String orderType, String orderTime,
                                          String pageSize, String pageIndex) {
		OrderPageRequest request = new OrderPageRequest(ctx, SdkConstants.activeApiUrl, RequestContext.getDefault());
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
	protected boolean parseResponse(RequestContext contractor, int compose, Pair<String, OrderPage> result, JSONObject json) {
		// A non-zero status returns true without parsing and leaves result untouched.
		if (compose != 0) {
			return true;
		}
		Number totalPage = JsonUtils.getNumber(json, "TotalPage");
		if (totalPage == null) {
			result.first = missingFieldError("TotalPage");
			return false;
		}
		// An empty array passes and gives a page with an empty list.
		JSONArray array = JsonUtils.getJSONArray(json, "OrderList");
		if (array == null) {
			result.first = missingFieldError("OrderList");
			return false;
		}
		List<BaiduOrder> list = new ArrayList<BaiduOrder>();
		if (array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				try {
					JSONObject item = array.getJSONObject(i);

					Number orderType = JsonUtils.getNumber(item, "OrderType");
					if (orderType == null) {
						result.first = missingFieldError("OrderType");
						return false;
					}
					// intValue drops any fractional part, so a Number of 2.5 gives type 2.
					int t = orderType.intValue();

					String id = JsonUtils.getString(item, "OrderSerial");
					if (TextUtils.isEmpty(id)) {
						result.first = missingFieldError("OrderSerial");
						return false;
					}
					
					String price = JsonUtils.getString(item, "Amount");
					if (TextUtils.isEmpty(price)) {
						result.first = missingFieldError("Amount");
						return false;
					}

					String time = JsonUtils.getString(item, "StartDateTime");
					if (TextUtils.isEmpty(time)) {
						result.first = missingFieldError("StartDateTime");
						return false;
					}
					
					String type = JsonUtils.getString(item, "Channel");
					if (TextUtils.isEmpty(type)) {
						result.first = missingFieldError("Channel");
						return false;
					}
					
					// Not checked: whatever JsonUtils.getString returns for a missing key goes
					// straight into the order.
					String orderMoney = JsonUtils.getString(item, "OrderMoney");
					String itemName = JsonUtils.getString(item, "ItemName");

					list.add(new BaiduOrder(t, id, price, time, type, orderMoney, itemName));
				} catch (JSONException e) {
					result.first = invalidFieldError("OrderList");
					return false;
				}
			}
		}
		result.second = new OrderPage(list, totalPage.intValue());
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
