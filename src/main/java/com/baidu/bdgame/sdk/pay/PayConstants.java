/*
 * Groups the string ids and codes the pay code compares against. PayChannelHelper matches channel
 * ids against the PayMethodName values, ignoring case, while ChannelId holds a separate set of
 * names.
 */
package com.baidu.bdgame.sdk.pay;

/**
 * 支付相关的常量定义
 */
public class PayConstants {
    /**
     * 支付渠道ID，标识一个支付渠道
     */
    public interface ChannelId {
        String ALI_KUAI = "AliKuai";
        String TENCENT_WAP = "TencentWap";
        String MO9_CREDIT = "Mo9Credit";
        String RECHARGE_CARD = "RechargeCard";
        String BEAN91 = "Bean91";
        String BAIDU_PAY = "BaiduPay";
        String BAIDU_BEAN = "BaiduBean";
        String KUBI = "Kubi";
        String GAME_CARD = "GameCard";
        String BANK_CARD = "BankCard";
        String CREDIT_CARD = "CreditCard";
        String QQ_WALLET = "QQWallet";
        String YIBAO_CASH_CARD = "YiBaoCashCard";
        String WEIXIN_WALLET = "WeixinWallet";
        String ALI_FAST = "AliFast";
    }

    /**
     * A channel id must equal one of these values, ignoring case, to pass the matching
     * PayChannelHelper check; BAIDU_PAY and WEIXIN_WALLET_PAY have the same text as entries in
     * ChannelId.
     */
    public interface PayMethodName {
        String ALI_PAY = "AliPay";
        String TENCENT_PAY = "TencentPay";
        String MO9_PAY = "Mo9Pay";
        String RECHARGE_CARD_PAY = "RechargeCardPay";
        String BEAN91_PAY = "Bean91Pay";
        String KUBI_PAY = "KubiPay";
        String BAIDU_PAY = "BaiduPay";
        String BAIDU_BEAN_PAY = "BaiduBeanPay";
        String GAME_CARD_PAY = "GameCardPay";
        String BANK_CARD_PAY = "BankCardPay";
        String QUICK_PAY = "QuickPay";
        String FREE_BAIDU_BEAN = "FreeBaiduBean";
        String QQ_WALLET_PAY = "QQWalletPay";
        String WEIXIN_WALLET_PAY = "WeixinWallet";
        String YIBAO_CASH_CARD_PAY = "YiBaoCashCardPay";
    }

    public interface StatusCode {
        int STATUS_IDLE = 0;
        int STATUS_PAYING = 1;
        int STATUS_DONE = 2;
        int STATUS_FAILED = 3;
        int STATUS_UNKNOWN = 99;
    }

    public interface AlipayPackage {
        /**
         * Android package name of the Alipay app.
         */
        String PACKAGE_NAME = "com.eg.android.AlipayGphone";
    }

    /**
     * The private constructor means the class is never instantiated; only its nested constants are
     * used.
     */
    private PayConstants() {
    }
}
