/*
 * Builds a PayChannelGroup from the loaded channel list and answers per-channel checks by
 * comparing channel ids with PayMethodName values. loadChannels fetches the list through
 * PayConfigLoader and then changes it in place, in a fixed order: account- and device-based
 * filters, moving BaiduPay to the end, a stable priority sort, and finally pulling out the
 * last-used and Baidu bean channels. The last-used id is read from and written to SdkPreferences,
 * so payChannel affects which channel the next load puts first. The amount checks read a channel's
 * products and use their start and end values as amount bounds.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.bdgame.sdk.pay.PayConstants.PayMethodName;
import com.baidu.platformsdk.wxpay.BDPWXPaySDK;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有与具体渠道相关的差异化逻辑在这个工具类中处理
 */
public final class PayChannelHelper {
    private PayChannelHelper() {
    }

    /**
     * 对于渠道进行拆分：上次使用的渠道，百度豆渠道，其余渠道
     * 
     * @param context 上下文
     * @param callback 回调
     */
    public static void loadChannels(final Context context,
            final ResultCallback4<PayChannelGroup> callback) {
        new PayConfigLoader().fetchChannelsAsync(context,
                new ResultCallback4<List<PayChannel>>() {
                    @Override
                    public void onResult(int resultCode, String resultMessage,
                            List<PayChannel> data) {
                        // A null list means the load failed; the filters below remove entries from
                        // this same list in place.
                        if (data != null) {
                            PayChannelGroup group = new PayChannelGroup();
                            filterKubiPay(context, data); // 过滤掉酷币支付
                            filterBean91Pay(context, data); // 过滤掉91豆支付
                            filterUnboundChannels(context, data); // 设备标识为空时过滤掉快捷支付和易宝充值卡支付
                            filterWeixinWithoutVersion(context, data); // 微信版本为0时过滤掉微信支付
                            moveBaiduPayLast(context, data); // 将百度支付移到末尾
                            // The sort is stable, so a BaiduPay channel moved to the end
                            // beforehand stays last only within its own priority group.
                            data = sortChannels(data);

                            // The last-used channel is taken out first, so if it is also the Baidu
                            // bean channel it becomes the primary and the secondary stays null.
                            group.setPrimaryChannel(extractLastUsed(
                                    context, data));
                            group.setSecondaryChannel(extractBaiduBean(
                                    context, data));
                            deliverResult(context, group, data, callback);
                        } else {
                            // Integer.MIN_VALUE with null data tells the caller that no channel
                            // list could be loaded.
                            CallbackUtil.wrap(callback)
                                .onResult(Integer.MIN_VALUE, null, null);
                        }
                    }

                });
    }

    /**
     * Stable partition: channels with a nonzero priority keep their relative order and go first,
     * followed by the zero-priority ones, so priorities [0, 3, 0, 1] come out as [3, 1, 0, 0].
     * Values are only tested against zero and are never compared with each other.
     */
    private static List<PayChannel> sortChannels(List<PayChannel> channels) {
        List<PayChannel> sorted = new ArrayList<PayChannel>();
        List<PayChannel> temp = new ArrayList<PayChannel>();
        for (int i = 0; i < channels.size(); i++) {
            PayChannel channel = channels.get(i);
            if (channel.getPriority() != 0) {
                sorted.add(channel);
            } else {
                temp.add(channel);
            }
        }

        sorted.addAll(temp);
        return sorted;
    }

    private static void deliverResult(Context context,
            PayChannelGroup group,
            List<PayChannel> channels,
            ResultCallback4<PayChannelGroup> callback) {
        group.setChannels(channels);
        CallbackUtil.wrap(callback).onResult(0, null, group);
    }

    /**
     * Stores the channel id as the last used one, which extractLastUsed matches against on the
     * next load; the free Baidu bean channel is never stored.
     */
    public static void payChannel(Context context, PayChannel channel) {
        if (isFreeBaiduBean(context, channel)) {
            return;
        }

        SdkPreferences.setLastPayChannel(context, channel.getChannelId());
    }

    public static boolean isFreeBaiduBean(Context context, PayChannel channel) {
        return matchesChannel(context,
                PayMethodName.FREE_BAIDU_BEAN,
                channel);
    }

    public static boolean isBean91Pay(Context context, PayChannel channel) {
        return matchesChannel(context,
                PayMethodName.BEAN91_PAY,
                channel);
    }

    /**
     * Compares the channel id with a PayMethodName value, ignoring case; an empty or null id never
     * matches, so a channel without an id fails every is* check.
     */
    private static boolean matchesChannel(Context context,
            String methodName,
            PayChannel channel) {
        String id = channel.getChannelId();
        if (TextUtils.isEmpty(id)) {
            return false;
        }

        return methodName.equalsIgnoreCase(id);
    }

    public static boolean isKubiPay(Context context, PayChannel channel) {
        return matchesChannel(context,
                PayMethodName.KUBI_PAY,
                channel);
    }

    /**
     * Same result as isBaiduPay, except that it is always false while
     * PayAmountCalculator.isStepFinal() returns false.
     */
    public static boolean isBaiduPayEnabled(Context context, PayChannel channel) {
        if (PayAmountCalculator.isStepFinal()) {
            return matchesChannel(context,
                    PayMethodName.BAIDU_PAY,
                    channel);
        }
        return false;
    }

    public static boolean isQuickPay(Context context, PayChannel channel) {
        return matchesChannel(context,
                PayMethodName.QUICK_PAY,
                channel);
    }

    public static boolean isYiBaoCashCardPay(Context context, PayChannel channel) {
        return matchesChannel(context,
                PayMethodName.YIBAO_CASH_CARD_PAY,
                channel);
    }

    public static boolean isWeixinWallet(Context context, PayChannel channel) {
        return matchesChannel(context,
                PayMethodName.WEIXIN_WALLET_PAY,
                channel);
    }

    /**
     * True when the range of any product holds the amount, both ends inclusive: a product with
     * start 100 and end 500 accepts 100 and 500 but not 501. With the default bounds of 0 and
     * Long.MAX_VALUE, any nonnegative amount passes. An empty product list gives false, and the
     * product list must not be null.
     */
    public static boolean isAmountAvailable(Context context, PayChannel channel, long amount) {
        List<PayProduct<?>> products = channel.getProducts();

        for (int i = 0; i < products.size(); i++) {
            PayProduct<?> product = products.get(i);
            if (product.getEndTime() >= amount && product.getStartTime() <= amount) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only game card channels can pass. Each product's upper bound is its end value multiplied by
     * the money of its payload, which must be a PayChannelInfo: an end value of 5 with money 100
     * allows amounts from the start value up to 500.
     */
    public static boolean isGameCardLimitOk(Context context, PayChannel channel, long amount) {
        if (isGameCardPay(context, channel)) {
            List<PayProduct<?>> products = channel.getProducts();

            for (int i = 0; i < products.size(); i++) {
                PayProduct<?> product = products.get(i);
                if (product.getEndTime()
                        * ((PayChannelInfo) product.getPayload()).getMoney() >= amount
                        && product.getStartTime() <= amount) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Channels other than Mo9 always pass. For Mo9 only the upper bound is checked: one product
     * whose end value is at least the order amount is enough, whatever its start value.
     */
    public static boolean isMo9AmountOk(Context context, PayChannel channel, long orderAmount) {
        List<PayProduct<?>> products = channel.getProducts();
        if (matchesChannel(context, PayMethodName.MO9_PAY, channel)) {
            for (int i = 0; i < products.size(); i++) {
                PayProduct<?> pro = products.get(i);
                if (pro.getEndTime() >= orderAmount) {
                    return true;
                }
            }

            return false;
        }
        return true;
    }

    public static boolean isBaiduPay(Context context, PayChannel channel) {
        return matchesChannel(context,
                PayMethodName.BAIDU_PAY,
                channel);
    }

    public static boolean isGameCardPay(Context context, PayChannel channel) {
        return matchesChannel(context,
                PayMethodName.GAME_CARD_PAY, channel);
    }

    /**
     * Removes and returns the first channel whose id matches the stored last-used id; when none
     * matches it returns null and leaves the list unchanged. The stored id is read again for each
     * entry.
     */
    private static PayChannel extractLastUsed(Context context, List<PayChannel> channels) {
        PayChannel chan = null;
        for (int i = 0; i < channels.size(); i++) {
            if (isLastUsedChannel(context, channels.get(i))) {
                chan = channels.get(i);
                channels.remove(i);
                break;
            }
        }
        return chan;
    }

    /**
     * Works like extractLastUsed but matches BAIDU_BEAN_PAY, and it runs on the list the primary
     * channel has already been taken from.
     */
    private static PayChannel extractBaiduBean(Context context, List<PayChannel> channels) {
        PayChannel chan = null;
        for (int i = 0; i < channels.size(); i++) {
            if (matchesChannel(context, PayMethodName.BAIDU_BEAN_PAY,
                    channels.get(i))) {
                chan = channels.get(i);
                channels.remove(i);
                break;
            }
        }
        return chan;
    }

    /**
     * With no logged-in account nothing is removed. Credential type 2 drops every Kubi channel;
     * the loop runs backwards so that a removal never shifts an entry not yet visited.
     */
    private static void filterKubiPay(Context context, List<PayChannel> data) {
        UserAccount account = LoginManager.getInstance()
                .getAccount();
        if (account == null) {
            return;
        }

        if (account.getCredential().getType() == 2) {
            for (int i = data.size() - 1; i >= 0; --i) {
                PayChannel item = data.get(i);
                if (isKubiPay(context, item)) {
                    data.remove(i);
                }
            }
        }
    }

    /**
     * Works like filterKubiPay, but credential type 1 drops every 91 bean channel.
     */
    private static void filterBean91Pay(Context context, List<PayChannel> data) {
        UserAccount account = LoginManager.getInstance().getAccount();
        if (account == null) {
            return;
        }

        if (account.getCredential().getType() == 1) {
            for (int i = data.size() - 1; i >= 0; --i) {
                PayChannel item = data.get(i);
                if (isBean91Pay(context, item)) {
                    data.remove(i);
                }
            }
        }
    }

    /**
     * An empty IMEI drops both the QuickPay and the YiBaoCashCardPay channels.
     */
    private static void filterUnboundChannels(Context context, List<PayChannel> data) {
        if (TextUtils.isEmpty(DeviceInfo.getImei(context))) {
            for (int i = data.size() - 1; i >= 0; --i) {
                PayChannel item = data.get(i);
                if (isQuickPay(context, item) || isYiBaoCashCardPay(context, item)) {
                    data.remove(i);
                }
            }
        }
    }

    private static void filterWeixinWithoutVersion(Context context, List<PayChannel> data) {
        if (BDPWXPaySDK.getBDPWXPayVersion(context).getWeiXinVersion() == 0) {
            for (int i = data.size() - 1; i >= 0; --i) {
                PayChannel item = data.get(i);
                if (isWeixinWallet(context, item)) {
                    data.remove(i);
                }
            }
        }
    }

    /**
     * Runs only for credential types 1 and 2 and moves only the first BaiduPay channel; removing
     * it and appending it keeps the order of the other channels.
     */
    private static void moveBaiduPayLast(Context context, List<PayChannel> data) {
        UserAccount account = LoginManager.getInstance().getAccount();
        if (account == null) {
            return;
        }

        int type = account.getCredential().getType();
        if (type == 2
                || type == 1) {
            for (int i = 0; i < data.size(); i++) {
                if (isBaiduPay(context, data.get(i))) {
                    PayChannel obj = data.remove(i);
                    data.add(obj);
                    return;
                }
            }
            return;
        }
    }

    /**
     * When no id is stored, no channel counts as last used.
     */
    private static boolean isLastUsedChannel(Context context, PayChannel channel) {
        String last = SdkPreferences.getLastPayChannel(context);
        if (TextUtils.isEmpty(last)) {
            return false;
        }

        return last.equalsIgnoreCase(channel.getChannelId());
    }

}
