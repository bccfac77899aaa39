package com.baidu.bdgame.sdk.pay;

public class AccountTextUtil {

    public static String formatAccount(String account) {
        return AccountNameFormatter.format(account);
    }

    public static String normalizeAccount(String account) {
        return AccountNameFormatter.normalize(account);
    }

    public static boolean isEmail(String account) {
        return AccountNameFormatter.isEmail(account);
    }

    public static String getLoginMailUrl(String account) {
        return AccountNameFormatter.buildMailUrl(account);
    }

    public static String getMailUrl(String account) {
        return AccountNameFormatter.buildMailUrl(account);
    }
}
