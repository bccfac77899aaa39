/*
 * Converts between yuan amounts and integer cents, formats cent values for display, and does
 * decimal arithmetic on Doubles through BigDecimal. The order-based helpers all start from
 * calculateCents, so remainingCents, hasEnough and formatCalculatedCents share its truncation.
 */
package com.baidu.bdgame.sdk.pay;

import android.annotation.SuppressLint;
import android.content.Context;

import java.math.BigDecimal;
import java.util.List;

@SuppressLint("DefaultLocale")
public class AmountUtils {

	public static final int CENTS_PER_YUAN = 100;
	
	private AmountUtils() {}
	
	/**
	 * Computed in floating point and cast to long, which truncates toward zero rather than
	 * rounding.
	 */
	public static long calculateCents(PayOrder2 order) {
		// 100: 元转分
		return (long) (order.getAmount() * order.getRatio() * 100.0F / order.getChannel());
	}
	
	/**
	 * Negative when paidCent exceeds the calculated amount; for example, 1000 calculated and 1200
	 * paid gives -200.
	 */
	public static long remainingCents(PayOrder2 order, long paidCent) {
		long calculateCent = AmountUtils.calculateCents(order);
		long remaining = calculateCent - paidCent;
		return remaining;
	}
	
	/**
	 * Building each BigDecimal from the Double's string keeps its short decimal form, so 0.3 minus
	 * 0.1 gives 0.2 instead of the 0.19999999999999998 of plain double subtraction. A null
	 * argument throws NullPointerException.
	 */
	public static Double subtract2(Double d1, Double d2) {
		BigDecimal minuend = new BigDecimal(d1.toString());     
        BigDecimal subtrahend = new BigDecimal(d2.toString());     
        return minuend.subtract(subtrahend).doubleValue();     
	}
	
	public static boolean hasEnough(PayOrder2 order, long cents) {
		long remaining = calculateCents(order) - cents;
		return remaining >= 0;
	}
	
	/**
	 * The sign is dropped and trailing zeros are trimmed: 1250 gives "12.5", 1234 gives "12.34"
	 * and 500 gives "5". The decimal separator follows the default locale.
	 */
	public static String formatCent(long cents) {
		long absCent = Math.abs(cents);
		if (absCent % 100 != 0) {
			if (absCent % 10 == 0) {
				return String.format("%.1f", absCent / 100f);
			}
			return String.format("%.2f", absCent / 100f);
		} else {
			return String.format("%d", (int) (absCent / 100));
		}
	}
	
	public static String[] formatCentList(List<Long> centList) {
		if (centList == null) {
			return new String[0];
		}
		String[] centStrs = new String[centList.size()];
		for (int i = 0; i < centList.size(); i++) {
			centStrs[i] = formatCent(centList.get(i));
		}
		return centStrs;
	}
	
	public static String formatCentDisplay(long cents) {
		return formatCent(cents);
	}
	
	/**
	 * Rounds up to whole yuan: 1201 cents gives "13".
	 */
	public static String formatYuanCeil(long cents) {
		return String.valueOf((int) Math.ceil(cents / 100.0));
	}
	
	/**
	 * Integer division truncates toward zero: 1299 gives "12" and -150 gives "-1".
	 */
	public static String formatYuanFloor(long cents) {
		return String.valueOf(cents / 100);
	}
	
	public static String formatCalculatedCents(PayOrder2 order) {
		return formatCentDisplay(calculateCents(order));
	}
	
	/**
	 * Rounds to the nearest cent, whereas floatToCent truncates.
	 */
	public static long yuanToCent(double yuanAmount) {
		return Math.round(yuanAmount * CENTS_PER_YUAN);
	}	
	
	public static int[] toIntArray(List<Integer> list) {
		if (list == null) {
			return new int[0];
		}
		int[] ints = new int[list.size()];
		for (int i = 0; i < list.size(); i++) {
			ints[i] = list.get(i);
		}
		return ints;
	}

	public static boolean isGreaterThan(float yuanAmount, long cent) {
		return yuanAmount * CENTS_PER_YUAN > cent;
	}

	public static boolean isLessThan(float yuanAmount, long cent) {
		return yuanAmount * CENTS_PER_YUAN < cent;
	}

	public static long floatToCent(float yuanAmount) {
		return (long) (yuanAmount * CENTS_PER_YUAN);
	}

	/**
	 * Returns the smaller of amount and 10000000; for example, 20000000 becomes 10000000.
	 */
	public static long clampAmount(long amount) {
		long maxAmount = 10000000;
		return maxAmount > amount ? amount : maxAmount;
	}

	/**
	 * True when the truncated cent value passes 10000000, the same cap clampAmount uses.
	 */
	public static boolean exceedsLimit(float yuanAmount) {
		long maxAmount = 10000000;
		return maxAmount < floatToCent(yuanAmount);
	}
	
	/**
	 * Shows the resource-named tip only on the failing branch, for zero or negative amounts.
	 */
	public static boolean checkPositive(Context context, int amount) {
		if (amount > 0) {
			return true;
		} else {
			ToastUtils.showTip(context, "bdp_paycenter_tips_input_need_over_zero");
			return false;
		}
	}
	
	public static Double add2(Double d1, Double d2) {
		BigDecimal minuend = new BigDecimal(d1.toString());     
        BigDecimal subtrahend = new BigDecimal(d2.toString());     
        return minuend.add(subtrahend).doubleValue();     
	}
	
	public static Double multiply2(Double d1, Double d2) {
		BigDecimal minuend = new BigDecimal(d1.toString());     
        BigDecimal subtrahend = new BigDecimal(d2.toString());     
        return minuend.multiply(subtrahend).doubleValue();     
	}
}
