/*
 * Turns a JSON payment configuration into a list of PayChannel objects, one for each recognised
 * entry of its "PaymentChannel" array. parseChannels looks up each entry's "ID" in a static
 * registry of ChannelParser subclasses, and the chosen parser's parseEntry reads the entry's name,
 * optional ActionType priority and "Channel" array of items. Each item passes through
 * parseCommonFields, shared by every parser, and then through the subclass's matchChannel, which
 * checks the item's own "ID" and attaches a payload and tag. Entries or items that fail a check
 * are logged and dropped, and static helpers turn comma separated strings into sorted numeric
 * lists.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentChannelParser {

	/**
	 * Never returns null: a missing array gives an empty list, and a JSONException while reading
	 * an element ends the loop and returns the channels collected so far. Entries keep the order
	 * of the JSON array.
	 */
	public List<PayChannel> parseChannels(Context context, JSONObject jsonObject) {
		List<PayChannel> channels = new ArrayList<PayChannel>();
		try {
			JSONArray channelArray = jsonObject.optJSONArray("PaymentChannel");
			if (channelArray == null) {
				Logger.warn(PaymentChannelParser.class.getSimpleName(), "PaymentChannel absent");
				return channels;

			}
			// Each entry is checked on its own, so an entry with no ID, an unknown ID or a null
			// result from its parser is skipped without affecting the others.
			for (int i = 0; i < channelArray.length(); ++i) {
				JSONObject channelObject = (JSONObject) channelArray.get(i);
				String channelId = JsonUtils.getString(channelObject, "ID");
				if (TextUtils.isEmpty(channelId)) {
					Logger.warn(PaymentChannelParser.class.getSimpleName(), "ID absent:" + channelObject.toString());
					continue;
				}
				// The entry's "ID" only picks the parser; for example "AliPay" selects
				// AliPayParser, which in turn accepts items whose own ID is "AliKuai" or
				// "AliFast".
				ChannelParser parser = parsers.get(channelId);
				if (parser == null) {
					Logger.warn(PaymentChannelParser.class.getSimpleName(), "Parser absent:" + channelId);
					continue;
				}
				PayChannel channel = parser.parseEntry(context, channelId, channelObject);
				if (channel != null) {
					channels.add(channel);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return channels;
	}

	/**
	 * Registry shared by all instances and read by parseChannels; keys must match the outer entry
	 * IDs exactly, since HashMap lookup is case sensitive. The static block fills it once, when
	 * the class is initialised.
	 */
	private static Map<String, ChannelParser> parsers = new HashMap<String, ChannelParser>();
	static {
		parsers.put("AliPay", new AliPayParser());
		parsers.put("TencentPay", new TencentPayParser());
		parsers.put("Mo9Pay", new Mo9PayParser());
		parsers.put("RechargeCardPay", new RechargeCardPayParser());
		parsers.put("BaiduPay", new BaiduPayParser());
		parsers.put("Bean91Pay", new Bean91PayParser());
		parsers.put("KubiPay", new KubiPayParser());
		parsers.put("BaiduBeanPay", new BaiduBeanPayParser());
		parsers.put("GameCardPay", new GameCardPayParser());
		parsers.put("BankCardPay", new BankCardPayParser());
		parsers.put("QuickPay", new QuickPayParser());
		parsers.put("QQWalletPay", new QQWalletPayParser());
		parsers.put("YiBaoCashCardPay", new YiBaoCashCardPayParser());
		parsers.put("WeixinWallet", new WeixinWalletParser());
	}

	/**
	 * T is the payload type a subclass attaches to each PayProduct; the map holds raw
	 * ChannelParser values, so parseEntry's PayChannel result is the same type for every subclass.
	 */
	static abstract class ChannelParser<T> {

		/**
		 * Returns null unless the entry has a name and at least one item survives
		 * parseChannelItem, so callers never see a channel with an empty product list.
		 */
		PayChannel parseEntry(Context context, String channelId, JSONObject channelObject) {
			PayChannel channel = new PayChannel();
			channel.setChannelId(channelId);
			String channelName = JsonUtils.getString(channelObject, "Name");
			if (TextUtils.isEmpty(channelName)) {
				Logger.warn(ChannelParser.class.getSimpleName(), "Name absent:" + channelObject.toString());
				return null;
			}
			channel.setChannelName(channelName);
			// ActionType is optional and becomes the channel priority; for example "2" is kept,
			// "7" is stored as 0 with a warning, and "abc" only logs, leaving the priority unset.
			String strPriority = JsonUtils.getString(channelObject, "ActionType");
			if (!TextUtils.isEmpty(strPriority)) {
				try {
					int priority = Integer.parseInt(strPriority);
					switch (priority) {
						case 0:
						case 1:
						case 2:
						case 3:
							channel.setPriority(priority);
							break;
						default:
							channel.setPriority(0);
							Logger.warn(ChannelParser.class.getSimpleName(), "ActionType format mismatch:"
									+ channelObject.toString());
					}
				} catch (Exception e) {
					Logger.warn(ChannelParser.class.getSimpleName(), "ActionType format mismatch:"
							+ channelObject.toString());
				}
				
			}
			

			// Unlike ActionType, the "Channel" array is required; its absence drops the whole
			// entry.
			JSONArray products = channelObject.optJSONArray("Channel");
			if (products == null) {
				Logger.warn(ChannelParser.class.getSimpleName(), "Channel absent:" + channelObject.toString());
				return null;
			}
			List<PayProduct<?>> items = new ArrayList<PayProduct<?>>(1);
			// A JSONException on one item, such as a non-object element, logs and skips that item
			// and the loop goes on with the next.
			for (int j = 0; j < products.length(); ++j) {
				try {
					JSONObject productObject = products.getJSONObject(j);
					PayProduct<T> product = parseChannelItem(context, productObject);
					if (product != null) {
						items.add(product);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Logger.warn(ChannelParser.class.getSimpleName(), "Channel mismatch:" + channelObject.toString());
				}
			}

			// Reached when the array was empty or every item was rejected, for example because
			// none had an ID this parser's matchChannel accepts.
			if (items.size() <= 0) {
				Logger.warn(ChannelParser.class.getSimpleName(), "Channel absent:" + channelObject.toString());
				return null;
			}
			channel.setProducts(items);
			return channel;
		}

		/**
		 * Fills the fields every product type shares and returns false on the first required field
		 * that is missing or malformed; the product is then discarded by parseChannelItem, so
		 * partly filled products never escape.
		 */
		boolean parseCommonFields(Context context, JSONObject channelItem, PayProduct<?> product) {

			// ID and Name are read with optString and are not checked, so an item without them
			// still passes; the ID stored here is what matchChannel later tests.
			String id = channelItem.optString("ID");
			product.setName(id);
			
			String name = channelItem.optString("Name");
			product.setDescription(name);

			String linkUrl = JsonUtils.getString(channelItem, "PayID");
			if (TextUtils.isEmpty(linkUrl)) {
				Logger.warn(PaymentChannelParser.class.getSimpleName(), "PayID absent:" + channelItem.toString());
				return false;
			}
			product.setLinkUrl(linkUrl);

			String iconUrl = JsonUtils.getString(channelItem, "PayType");
			if (TextUtils.isEmpty(iconUrl)) {
				Logger.warn(PaymentChannelParser.class.getSimpleName(), "PayType absent:" + channelItem.toString());
				return false;
			}
			product.setIconUrl(iconUrl);

			// AmountLimit is optional, since parseAmountRange treats an empty value as the full
			// range from 0 to Long.MAX_VALUE; only a malformed value rejects the item.
			String amountRange = JsonUtils.getString(channelItem, "AmountLimit");
			Pair<Boolean, Pair<Long, Long>> parsedRange = parseAmountRange(amountRange);
			// The helpers return the Boolean.TRUE or Boolean.FALSE constants themselves, which is
			// why an identity comparison with Boolean.FALSE is enough here.
			if (parsedRange.first == Boolean.FALSE) {
				Logger.warn(PaymentChannelParser.class.getSimpleName(), "AmountLimit format error:" + amountRange);
				return false;
			}

			// The lower and upper bounds of AmountLimit are stored as the product's start and end
			// time; RechargeCardPay and GameCardPay later overwrite the end time with their
			// largest amount.
			product.setStartTime(parsedRange.second.first);
			product.setEndTime(parsedRange.second.second);

			// QueryTime is optional, but when present it must be a whole number after trimming,
			// for example " 30 " gives 30 while "30s" rejects the item.
			String strQueryTime = JsonUtils.getString(channelItem, "QueryTime");
			if (!TextUtils.isEmpty(strQueryTime)) {
				strQueryTime = strQueryTime.trim();
				try {
					product.setStatus(Integer.parseInt(strQueryTime));
				} catch (Exception e) {
					e.printStackTrace();
					Logger.warn(PaymentChannelParser.class.getSimpleName(), "QueryTime format error:" + strQueryTime);
					return false;
				}
			}

			String hintText = JsonUtils.getString(channelItem, "HintText");
			if (!TextUtils.isEmpty(hintText)) {
				product.setRemark(hintText);
			} else {
				product.setRemark("");
			}

			// The trim lets a whitespace-only AmountList count as absent; a present list must
			// parse fully, otherwise the item is rejected.
			String amountList = JsonUtils.getString(channelItem, "AmountList");
			if (amountList != null) {
				amountList = amountList.trim();
			}
			if (!TextUtils.isEmpty(amountList)) {
				Pair<Boolean, List<Long>> parsedList = parseLongList(amountList);
				if (parsedList.first == Boolean.FALSE) {
					Logger.warn(PaymentChannelParser.class.getSimpleName(), "AmountList format error:" + amountList);
					return false;
				}
				product.setAmounts(parsedList.second);
			}

			return true;
		}

		/**
		 * Common fields are parsed before matchChannel, so subclasses can rely on getName()
		 * already holding the item ID.
		 */
		PayProduct<T> parseChannelItem(Context context, JSONObject channelItem) {
			PayProduct<T> product = new PayProduct<T>();
			if (!parseCommonFields(context, channelItem, product)) {
				return null;
			}

			if (matchChannel(context, product.getName(), channelItem, product)) {
				return product;
			}
			return null;
		}

		/**
		 * Default rejects every item; a subclass that does not override it yields no products and
		 * therefore no channel.
		 */
		boolean matchChannel(Context context, String channelId, JSONObject channelItem, PayProduct<T> product){
			return false;
		}

	}

	/**
	 * Accepts two item IDs and tags both with "AliPay"; items with any other ID are dropped.
	 */
	static class AliPayParser extends ChannelParser<DefaultHolder> {

		@Override
		boolean matchChannel(Context context, String channelId, JSONObject channelItem, PayProduct<DefaultHolder> product) {
			if ("AliKuai".equals(channelId)) {
				product.setPayload(DefaultHolder.DEFAULT);
				product.setTag("AliPay");
				return true;
			} else if("AliFast".equals(channelId)){
				product.setPayload(DefaultHolder.DEFAULT);
				product.setTag("AliPay");
				return true;
			}
			return false;
		}

	}

	static class TencentPayParser extends ChannelParser<DefaultHolder> {

		@Override
		boolean matchChannel(Context context, String channelId, JSONObject channelItem, PayProduct<DefaultHolder> product) {
			if ("TencentWap".equals(channelId)) {
				product.setPayload(DefaultHolder.DEFAULT);
				product.setTag("TencentPay");
				return true;
			}

			return false;
		}

	}

	static class Mo9PayParser extends ChannelParser<DefaultHolder> {

		@Override
		boolean matchChannel(Context context, String channelId, JSONObject channelItem, PayProduct<DefaultHolder> product) {
			if ("Mo9Credit".equals(channelId)) {
				product.setPayload(DefaultHolder.DEFAULT);
				product.setTag("Mo9Pay");
				return true;
			}
			return false;
		}

	}

	/**
	 * Builds a CardPayChannel payload; unlike the common fields, BankID and a non-empty AmountList
	 * are required here.
	 */
	static class RechargeCardPayParser extends ChannelParser<CardPayChannel> {

		@Override
		boolean matchChannel(Context context, String channelId, JSONObject channelItem, PayProduct<CardPayChannel> product) {
			
			if(!"RechargeCard".equals(channelId)){
				return false;
			}
			
			CardPayChannel cardChannel = new CardPayChannel();
			String bankId = JsonUtils.getString(channelItem, "BankID");
			if(TextUtils.isEmpty(bankId)){
				Logger.warn(RechargeCardPayParser.class.getSimpleName(), "BankID absent:" + channelItem.toString());
				return false;
			}
			cardChannel.setName(bankId);
			
			// AmountList is parsed again here even though parseCommonFields may already have
			// stored it on the product, because the card payload keeps its own copy.
			String amountList = JsonUtils.getString(channelItem, "AmountList");
			if(amountList != null){
				amountList = amountList.trim();
			}
			if(TextUtils.isEmpty(amountList)){
				Logger.warn(RechargeCardPayParser.class.getSimpleName(), "AmountList absent:" + channelItem.toString());
				return false;
			}else{
				Pair<Boolean, List<Long>> parsedList = parseLongList(amountList);
				if (parsedList.first == Boolean.FALSE || parsedList.second.size() <= 0) {
					Logger.warn(RechargeCardPayParser.class.getSimpleName(), "AmountList format error:" + amountList);
					return false;
				}
				cardChannel.setAmounts(parsedList.second);
				// parseLongList sorts ascending, so the last element is the largest amount; for
				// example "100,30,50" ends with the value converted from 100, which replaces the
				// end time set from AmountLimit.
				product.setEndTime(parsedList.second.get(parsedList.second.size()-1));
			}
			
			// Both length limits are optional; when present each must be a list of whole numbers,
			// sorted before being stored.
			String cardNoLenStr = JsonUtils.getString(channelItem, "CardNoLengthLimit");
			if(cardNoLenStr != null){
				cardNoLenStr = cardNoLenStr.trim();
			}
			if(!TextUtils.isEmpty(cardNoLenStr)){
				Pair<Boolean, List<Integer>> parsedList = parseIntList(cardNoLenStr);
				if (parsedList.first == Boolean.FALSE || parsedList.second.size() <= 0) {
					Logger.warn(RechargeCardPayParser.class.getSimpleName(), "CardNoLengthLimit format error:" + cardNoLenStr);
					return false;
				}
				cardChannel.setNumberLengths(parsedList.second);
			}
			
			String cardPswLenStr = JsonUtils.getString(channelItem, "CardPswLengthLimit");
			if(cardPswLenStr != null){
				cardPswLenStr = cardPswLenStr.trim();
			}
			if(!TextUtils.isEmpty(cardPswLenStr)){
				Pair<Boolean, List<Integer>> parsedList = parseIntList(cardPswLenStr);
				if (parsedList.first == Boolean.FALSE || parsedList.second.size() <= 0) {
					Logger.warn(RechargeCardPayParser.class.getSimpleName(), "CardPswLengthLimit format error:" + cardPswLenStr);
					return false;
				}
				cardChannel.setPasswordLengths(parsedList.second);
			}
			// Payload and tag are set only after every check has passed, so a rejected item
			// carries no partial payload.
			product.setPayload(cardChannel);
			product.setTag("RechargeCardPay");
			return true;
		}

	}
	
	// Parses a comma separated list of integers into a sorted list; first is FALSE on a bad item.
	private static Pair<Boolean, List<Integer>> parseIntList(String str) {
		// Items are split on commas and not trimmed one by one, so "16,19" parses to [16, 19] but
		// "16, 19" fails because " 19" is not a valid integer.
		String[] strs;
		str = str.trim();
		List<Integer> result = new ArrayList<Integer>(1);
		// String.split drops trailing empty strings, so "12,16," still parses, while "12,,16"
		// fails on the empty middle item and an empty input fails on its single empty item.
		strs = str.split(",");
		for (int i = 0; i < strs.length; ++i) {
			try {
				result.add(Integer.parseInt(strs[i]));
			} catch (Exception e) {
				e.printStackTrace();
				return new Pair<Boolean, List<Integer>>(Boolean.FALSE, null);
			}
		}
		// Sorting keeps duplicates; for example "19,16,16" becomes [16, 16, 19].
		Collections.sort(result);
		return new Pair<Boolean, List<Integer>>(Boolean.TRUE, result);
	}

	// Parses "min,max"; either side may be empty and then defaults to 0 or Long.MAX_VALUE.
	private static Pair<Boolean, Pair<Long, Long>> parseAmountRange(String str) {
		if (str != null) {
			str = str.trim();
		}
		// An empty or missing limit is valid and means no restriction, unlike the helpers for
		// lists, which reject empty input.
		if (TextUtils.isEmpty(str)) {
			return new Pair<Boolean, Pair<Long, Long>>(Boolean.TRUE, new Pair<Long, Long>(0L, Long.MAX_VALUE));
		}

		// A value with no comma is rejected; with several commas the part after the first one,
		// such as "2,3" in "1,2,3", fails to parse and the whole range is rejected.
		int cutIndex = str.indexOf(",");
		if (cutIndex == -1) {
			return new Pair<Boolean, Pair<Long, Long>>(Boolean.FALSE, null);
		}
		long min = 0L;
		// For example "10," gives a converted minimum from 10 with the maximum left at
		// Long.MAX_VALUE, and ",50" gives a minimum of 0.
		String strMin = str.substring(0, cutIndex);
		if (!TextUtils.isEmpty(strMin)) {
			strMin = strMin.trim();
			try {
				min = AmountUtils.yuanToCent(Double.parseDouble(strMin));
			} catch (Exception e) {
				e.printStackTrace();
				return new Pair<Boolean, Pair<Long, Long>>(Boolean.FALSE, null);
			}
		}
		long max = Long.MAX_VALUE;
		String strMax = str.substring(cutIndex + 1);
		if (!TextUtils.isEmpty(strMax)) {
			strMax = strMax.trim();
			try {
				max = AmountUtils.yuanToCent(Double.parseDouble(strMax));
			} catch (Exception e) {
				e.printStackTrace();
				return new Pair<Boolean, Pair<Long, Long>>(Boolean.FALSE, null);
			}
		}

		// The minimum is not checked against the maximum, so a range such as "50,10" is returned
		// as it is.
		return new Pair<Boolean, Pair<Long, Long>>(Boolean.TRUE, new Pair<Long, Long>(min, max));
	}

	// Parses a comma separated list of amounts into a sorted list of converted values.
	private static Pair<Boolean, List<Long>> parseLongList(String str) {
		// Double.parseDouble ignores surrounding whitespace, so "1, 2.5" parses here even though
		// the same spacing fails in parseIntList.
		str = str.trim();
		List<Long> result = new ArrayList<Long>(1);
		String[] itemStrs = str.split(",");
		for (int i = 0; i < itemStrs.length; ++i) {
			try {
				result.add(AmountUtils.yuanToCent(Double.parseDouble(itemStrs[i])));
			} catch (Exception e) {
				e.printStackTrace();
				return new Pair<Boolean, List<Long>>(Boolean.FALSE, null);
			}
		}
		// Callers rely on this ascending order when they take the last element as the largest
		// amount.
		Collections.sort(result);
		return new Pair<Boolean, List<Long>>(Boolean.TRUE, result);
	}

	/**
	 * Item ID and tag are both "BaiduPay"; the payload carries no data beyond
	 * DefaultHolder.DEFAULT.
	 */
	static class BaiduPayParser extends ChannelParser<DefaultHolder> {

		@Override
		boolean matchChannel(Context context, String channelId, JSONObject channelItem, PayProduct<DefaultHolder> product) {
			if("BaiduPay".equals(channelId)){
				product.setPayload(DefaultHolder.DEFAULT);
				product.setTag("BaiduPay");
				return true;
			}
			
			return false;
		}

	}

	/**
	 * Accepts only items whose ID is "Bean91" and tags them "Bean91Pay".
	 */
	static class Bean91PayParser extends ChannelParser<DefaultHolder> {

		@Override
		boolean matchChannel(Context context, String channelId, JSONObject channelItem, PayProduct<DefaultHolder> product) {
			if("Bean91".equals(channelId)){
				product.setPayload(DefaultHolder.DEFAULT);
				product.setTag("Bean91Pay");
				return true;
			}
			return false;
		}

	}

	/**
	 * Accepts only items whose ID is "Kubi" and tags them "KubiPay".
	 */
	static class KubiPayParser extends ChannelParser<DefaultHolder> {

		@Override
		boolean matchChannel(Context context, String channelId, JSONObject channelItem, PayProduct<DefaultHolder> product) {
			if("Kubi".equals(channelId)){
				product.setPayload(DefaultHolder.DEFAULT);
				product.setTag("KubiPay");
				return true;
			}
			return false;
		}

	}

	/**
	 * Accepts only items whose ID is "BaiduBean" and tags them "BaiduBeanPay".
	 */
	static class BaiduBeanPayParser extends ChannelParser<DefaultHolder> {

		@Override
		boolean matchChannel(Context context, String channelId, JSONObject channelItem, PayProduct<DefaultHolder> product) {
			if("BaiduBean".equals(channelId)){
				product.setPayload(DefaultHolder.DEFAULT);
				product.setTag("BaiduBeanPay");
				return true;
			}
			return false;
		}

	}

	/**
	 * Builds a PayChannelInfo payload; BankID, AmountList and Ratio are required, while the two
	 * length limits are optional.
	 */
	static class GameCardPayParser extends ChannelParser<PayChannelInfo> {

		@Override
		boolean matchChannel(Context context, String channelId, JSONObject channelItem,
				PayProduct<PayChannelInfo> product) {
			
			if(!"GameCard".equals(channelId)){
				return false;
			}
			
			PayChannelInfo payChannel = new PayChannelInfo();
			String bankId = JsonUtils.getString(channelItem, "BankID");
			if(TextUtils.isEmpty(bankId)){
				Logger.warn(GameCardPayParser.class.getSimpleName(), "BankID absent:" + channelItem.toString());
				return false;
			}
			payChannel.setName(bankId);
			
			String amountList = JsonUtils.getString(channelItem, "AmountList");
			// This AmountList is not trimmed first, but a whitespace-only value still fails
			// because parseLongList trims it to an empty string that cannot be parsed.
			if(TextUtils.isEmpty(amountList)){
				Logger.warn(GameCardPayParser.class.getSimpleName(), "AmountList absent:" + channelItem.toString());
				return false;
			}else{
				Pair<Boolean, List<Long>> parsedList = parseLongList(amountList);
				if (parsedList.first == Boolean.FALSE || parsedList.second.size() <= 0) {
					Logger.warn(GameCardPayParser.class.getSimpleName(), "AmountList format error:" + amountList);
					return false;
				}
				payChannel.setMoneyList(parsedList.second);
				// As in RechargeCardPayParser, the largest amount becomes the end time.
				product.setEndTime(parsedList.second.get(parsedList.second.size()-1));
			}
			
			// Ratio must parse as a double, for example "0.9"; a missing or non-numeric value
			// rejects the item.
			String money = JsonUtils.getString(channelItem, "Ratio");
			if(TextUtils.isEmpty(money)){
				Logger.warn(GameCardPayParser.class.getSimpleName(), "Ratio absent:" + channelItem.toString());
				return false;
			}else{
				try {
					payChannel.setMoney(Double.parseDouble(money));
				} catch (Exception e) {
					e.printStackTrace();
					Logger.warn(GameCardPayParser.class.getSimpleName(), "Ratio format error:" + money);
					return false;
				}
			}
			
			// Here CardNoLengthLimit is stored as card types and CardPswLengthLimit as card
			// lengths.
			String cardTypesStr = JsonUtils.getString(channelItem, "CardNoLengthLimit");
			if(cardTypesStr != null){
				cardTypesStr = cardTypesStr.trim();
			}
			if(!TextUtils.isEmpty(cardTypesStr)){
				Pair<Boolean, List<Integer>> parsedList = parseIntList(cardTypesStr);
				if (parsedList.first == Boolean.FALSE || parsedList.second.size() <=0 ) {
					Logger.warn(GameCardPayParser.class.getSimpleName(), "CardNoLengthLimit format error:" + cardTypesStr);
					return false;
				}
				payChannel.setCardTypes(parsedList.second);
			}
			
			String cardLengthsStr = JsonUtils.getString(channelItem, "CardPswLengthLimit");
			if(cardLengthsStr != null){
				cardLengthsStr = cardLengthsStr.trim();
			}
			if(!TextUtils.isEmpty(cardLengthsStr)){
				Pair<Boolean, List<Integer>> parsedList = parseIntList(cardLengthsStr);
				if (parsedList.first == Boolean.FALSE) {
					Logger.warn(GameCardPayParser.class.getSimpleName(), "CardPswLengthLimit format error:" + cardLengthsStr);
					return false;
				}
				payChannel.setCardLengths(parsedList.second);
			}
			product.setPayload(payChannel);
			product.setTag("GameCardPay");
			return true;
		}

	}
	
	/**
	 * Accepts only items whose ID is "BankCard" and tags them "BankCardPay".
	 */
	static class BankCardPayParser extends ChannelParser<DefaultHolder> {

		@Override
		boolean matchChannel(Context context, String channelId, JSONObject channelItem, PayProduct<DefaultHolder> product) {
			if("BankCard".equals(channelId)){
				product.setPayload(DefaultHolder.DEFAULT);
				product.setTag("BankCardPay");
				return true;
			}
			
			return false;
		}

	}
	
	/**
	 * Items with ID "CreditCard" get an IdLists payload from up to three optional limits; any
	 * limit that is absent leaves its list unset and does not reject the item.
	 */
	static class QuickPayParser extends ChannelParser<IdLists> {

		@Override
		boolean matchChannel(Context context, String channelId, JSONObject channelItem, PayProduct<IdLists> product) {
			if("CreditCard".equals(channelId)){
				IdLists idLists = new IdLists();
				String cardNoLenStr = JsonUtils.getString(channelItem, "CardNoLengthLimit");
				if(cardNoLenStr != null){
					cardNoLenStr = cardNoLenStr.trim();
				}
				if(!TextUtils.isEmpty(cardNoLenStr)){
					Pair<Boolean, List<Integer>> parsedList = parseIntList(cardNoLenStr);
					if (parsedList.first == Boolean.FALSE || parsedList.second.size() <= 0) {
						Logger.warn(QuickPayParser.class.getSimpleName(), "CardNoLengthLimit format error:" + cardNoLenStr);
						return false;
					}
					idLists.setPrimaryIds(parsedList.second);
				}
				
				// CardValidLengthLimit fills the secondary IDs; its format error is logged under
				// the CardNoLengthLimit label.
				String validLenStr = JsonUtils.getString(channelItem, "CardValidLengthLimit");
				if(validLenStr != null){
					validLenStr = validLenStr.trim();
				}
				if(!TextUtils.isEmpty(validLenStr)){
					Pair<Boolean, List<Integer>> parsedList = parseIntList(validLenStr);
					if (parsedList.first == Boolean.FALSE || parsedList.second.size() <= 0) {
						Logger.warn(QuickPayParser.class.getSimpleName(), "CardNoLengthLimit format error:" + validLenStr);
						return false;
					}
					idLists.setSecondaryIds(parsedList.second);
				}
				
				String checksumLenStr = JsonUtils.getString(channelItem, "CardChecksumLengthLimit");
				if(checksumLenStr != null){
					checksumLenStr = checksumLenStr.trim();
				}
				if(!TextUtils.isEmpty(checksumLenStr)){
					Pair<Boolean, List<Integer>> parsedList = parseIntList(checksumLenStr);
					if (parsedList.first == Boolean.FALSE || parsedList.second.size() <= 0) {
						Logger.warn(QuickPayParser.class.getSimpleName(), "CardChecksumLengthLimit format error:" + checksumLenStr);
						return false;
					}
					idLists.setTertiaryIds(parsedList.second);
				}
				
				// The payload is attached even when all three limits were absent.
				product.setPayload(idLists);
				product.setTag("QuickPay");
				return true;
			}
			
			return false;
		}

	}
	
	/**
	 * Accepts only items whose ID is "QQWallet" and tags them "QQWalletPay".
	 */
	static class QQWalletPayParser extends ChannelParser<DefaultHolder> {

		@Override
		boolean matchChannel(Context context, String channelId, JSONObject channelItem, PayProduct<DefaultHolder> product) {
			if("QQWallet".equals(channelId)){
				product.setPayload(DefaultHolder.DEFAULT);
				product.setTag("QQWalletPay");
				return true;
			}else{
				return false;
			}
		}

	}
	
	/**
	 * Here the registry key, the item ID and the tag are all "WeixinWallet".
	 */
	static class WeixinWalletParser extends ChannelParser<DefaultHolder> {

		@Override
		boolean matchChannel(Context context, String channelId, JSONObject channelItem, PayProduct<DefaultHolder> product) {
			if("WeixinWallet".equals(channelId)){
				product.setPayload(DefaultHolder.DEFAULT);
				product.setTag("WeixinWallet");
				return true;
			}else{
				return false;
			}
		}

	}
	
	/**
	 * Handles items with ID "YiBaoCashCard" and reads only CardNoLengthLimit, stored as the
	 * primary IDs; its warnings are logged under QuickPayParser's name.
	 */
	static class YiBaoCashCardPayParser extends ChannelParser<IdLists> {

		@Override
		boolean matchChannel(Context context, String channelId, JSONObject channelItem, PayProduct<IdLists> product) {
			if("YiBaoCashCard".equals(channelId)){
				IdLists idLists = new IdLists();
				String cardNoLenStr = JsonUtils.getString(channelItem, "CardNoLengthLimit");
				if(cardNoLenStr != null){
					cardNoLenStr = cardNoLenStr.trim();
				}
				if(!TextUtils.isEmpty(cardNoLenStr)){
					Pair<Boolean, List<Integer>> parsedList = parseIntList(cardNoLenStr);
					if (parsedList.first == Boolean.FALSE || parsedList.second.size() <= 0) {
						Logger.warn(QuickPayParser.class.getSimpleName(), "CardNoLengthLimit format error:" + cardNoLenStr);
						return false;
					}
					idLists.setPrimaryIds(parsedList.second);
				}
				
				product.setPayload(idLists);
				product.setTag("YiBaoCashCardPay");
				return true;
			}
			
			return false;
		}

	}

}
