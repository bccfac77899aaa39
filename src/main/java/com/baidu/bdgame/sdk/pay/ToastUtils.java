/*
 * Helpers for colouring part of a TextView and for showing short toasts whose text is looked up by
 * string resource name. Every named tip goes through showTip and then showToast.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtils extends ToastHelper {

	/**
	 * With SPAN_EXCLUSIVE_INCLUSIVE, the colour extends to text later inserted at end, not at
	 * start. start and end must lie within text, or setSpan throws.
	 */
	public static void setColorSpan(TextView textView, String text, int span, int start, int end) {

		SpannableString sp = new SpannableString(text);
		ForegroundColorSpan styleSpan = new ForegroundColorSpan(span);
		sp.setSpan(styleSpan, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		textView.setText(sp);
	}
	
	/**
	 * Mirror of setColorSpan: the colour extends to text inserted at start instead of at end.
	 */
	public static void setColorSpanExclusive(TextView textView, String text, int span, int start, int end) {
		SpannableString sp = new SpannableString(text);
		ForegroundColorSpan styleSpan = new ForegroundColorSpan(span);
		sp.setSpan(styleSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		textView.setText(sp);
	}
	
	public static void showNullInputTip(Context context) {
		showTip(context, "bdp_paycenter_tip_input_null");
	}
	
	public static void showInvalidAmountTip(Context context) {
		showTip(context, "bdp_paycenter_tip_input_error_amount");
	}
	
	public static void showNetworkErrorTip(Context context) {
		showTip(context, "bdp_paycenter_tip_payment_network_error");
	}
	
	public static void showChannelErrorTip(Context context) {
		showTip(context, "bdp_paycenter_tips_paychannel_error");
	}
	
	/**
	 * Shows the channel's own error text; id is a string resource name.
	 */
	public static void showChannelErrorTip(Context context, String id) {
		showTip(context, id);
	}

	public static void showUnorderedTip(Context context) {
		showTip(context, "bdp_paycenter_tips_un_order");
	}
	
	public static void showRequestFailTip(Context context) {
		showTip(context, "bdp_paycenter_tips_request_fali");
	}
	
	/**
	 * id is a string resource name, not an integer id; ResourceUtils turns it into text before the
	 * toast shows it.
	 */
	public static void showTip(Context context, String id) {
		String text = ResourceUtils.getString(context, id);
		showToast(context, text);
	}
	
	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Logs the paid and total cents under the caller's simple class name; nothing is shown to the
	 * user.
	 */
	public static void logOrder(Class<?> clazz, PayOrder3 order) {
		Logger.verbose(clazz.getSimpleName(), "requestOrder .. ");
		Logger.verbose(clazz.getSimpleName(), "ChannelPayCent :" + order.getPaidCent());
		Logger.verbose(clazz.getSimpleName(), "TotalPriceCent :" + order.getTotalPriceCent());
	}
	
	public static void showOnlyNumberTip(Context context) {
		showTip(context, "bdp_paycenter_pay_money_only_number");
	}
	
}
