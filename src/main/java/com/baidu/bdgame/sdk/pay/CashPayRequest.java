/*
 * Builds cash payment requests in five flavours. Each factory makes an anonymous subclass that
 * overrides configureMoney with a fixed ratio and type, and sets the request code, request type
 * and success tip. The base request writes the common body, and this class adds PayPassword when
 * one was given. On success, parseResponse reads the order serial and the account money string. It
 * packs the money as a PayOrder2 whose amount and channel come from the cent value with trailing
 * zeros removed.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CashPayRequest extends PaymentBaseRequest<CashPayResult> {

	/**
	 * Set only by newPasswordPay; it stays null for every other factory, so PayPassword is left
	 * out of their bodies.
	 */
	private String payPassword;

	/**
	 * Hook that parseResponse calls on a fresh PayOrder2 before amount and channel are set. This
	 * base version does nothing; each factory overrides it with ratio 1.0 and a type of 0, 1 or 2.
	 */
	protected void configureMoney(PayOrder2 info) {
	}

	private CashPayRequest(Context ctx, PayProduct<?> paymentInfo, PayOrder3 merchOrderInfo) {
		super(ctx, paymentInfo, merchOrderInfo);
	}

	public static CashPayRequest newDirectPay(Context ctx, PayProduct<?> paymentInfo, PayOrder3 merchOrderInfo) {
		CashPayRequest request = new CashPayRequest(ctx, paymentInfo, merchOrderInfo) {
			@Override
			protected void configureMoney(PayOrder2 info) {
				info.setRatio(1.0f);
				info.setType(0);
			}
		};
		request.setRequestCode((short) 350);
		request.setRequestType(4);
		request.setSuccessTip(11);
		return request;
	}

	public static CashPayRequest newBalancePay(Context ctx, PayProduct<?> paymentInfo, PayOrder3 merchOrderInfo) {
        CashPayRequest request = new CashPayRequest(ctx, paymentInfo, merchOrderInfo) {
            @Override
            protected void configureMoney(PayOrder2 info) {
                info.setRatio(1.0f);
                info.setType(0);
            }
        };
        request.setRequestCode((short) 376);
        request.setRequestType(4);
        request.setSuccessTip(11);
        return request;
	}

	public static CashPayRequest newAccountPay(Context ctx, PayProduct<?> paymentInfo, PayOrder3 merchOrderInfo) {
		CashPayRequest request = new CashPayRequest(ctx, paymentInfo, merchOrderInfo) {
			@Override
			protected void configureMoney(PayOrder2 info) {
				info.setRatio(1.0f);
				info.setType(2);
			}
		};
		request.setRequestCode((short) 365);
		request.setRequestType(4);
		request.setSuccessTip(10);
		return request;
	}

	public static CashPayRequest newPasswordPay(Context ctx, String password, PayProduct<?> paymentInfo,
                                                PayOrder3 merchOrderInfo) {
		CashPayRequest request = new CashPayRequest(ctx, paymentInfo, merchOrderInfo) {
			@Override
			protected void configureMoney(PayOrder2 info) {
				info.setRatio(1.0f);
				info.setType(2);
			}
		};
		request.setRequestCode((short) 368);
		request.setRequestType(4);
		request.setSuccessTip(10);
		request.payPassword = password;
		return request;
	}

	public static CashPayRequest newCardPay(Context ctx, PayProduct<?> paymentInfo, PayOrder3 merchOrderInfo) {
		CashPayRequest request = new CashPayRequest(ctx, paymentInfo, merchOrderInfo) {
			@Override
			protected void configureMoney(PayOrder2 info) {
				info.setRatio(1.0f);
				info.setType(1);
			}
		};
		request.setRequestCode((short) 366);
		request.setRequestType(4);
		request.setSuccessTip(1);
		return request;
	}

	@Override
	protected JSONObject buildRequestBody(RequestContext contractor) throws JSONException {
		JSONObject json = super.buildRequestBody(contractor);
		// Skipped when the password is null or empty, so no empty PayPassword key is sent.
		if (!TextUtils.isEmpty(payPassword)) {
			json.put("PayPassword", payPassword);
		}
		return json;
	}

    @Override
	protected boolean parseResponse(RequestContext contractor, int compose, Pair<String, CashPayResult> result, JSONObject json) {
		if (compose != 0) {
			return true;
		}
		String orderId = JsonUtils.getString(json, "CashOrderSerial");
		if (TextUtils.isEmpty(orderId)) {
			result.first = missingFieldError("CashOrderSerial");
			return false;
		}
		String sMoney = JsonUtils.getString(json, "AccountMoney");
		if (TextUtils.isEmpty(sMoney)) {
			result.first = missingFieldError("AccountMoney");
			return false;
		}
		// Trimmed so surrounding spaces do not make Double.parseDouble fail.
		sMoney = sMoney.trim();
		CashPayResult cashResult = new CashPayResult();
		cashResult.setCashOrderSerial(orderId);
		PayOrder2 money = new PayOrder2();
		configureMoney(money);

		// 从元转至分，计算倍数，并约分
		try {
			// The loop strips factors of ten from the value returned by AmountUtils.yuanToCent,
			// dividing muti by ten each time and stopping once muti reaches 1. For example, 1230
			// gives amount 123 and muti 10, 1200 gives amount 12 and muti 1, and 0 keeps muti 100.
			// An unparsable string lands in the catch and reports AccountMoney as invalid.
			long amount = AmountUtils.yuanToCent(Double.parseDouble(sMoney));
			int muti = 100;
			while (amount != 0 && amount % 10 == 0) {
				amount /= 10;
				muti /= 10;
				if (muti == 1) {
					break;
				}
			}
			money.setAmount(amount);
			money.setChannel(muti);
		} catch (Exception e) {
			result.first = invalidFieldError("AccountMoney");
			return false;
		}

		cashResult.setMoney(money);
		result.second = cashResult;
		return true;
	}

}
