package com.baidu.bdgame.sdk.pay;

import java.util.regex.Pattern;

public class AccountNameFormatter {

    private static final Pattern EMAIL_PATTERN = Pattern
            .compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");

    /**
     * Drops the blanks the user typed around the account name.
     */
    public static String format(String account) {
        return account.trim();
    }

    public static String normalize(String account) {
        return format(account);
    }

    public static boolean isEmail(String account) {
        return account != null && EMAIL_PATTERN.matcher(account).matches();
    }

    /**
     * The web mail address of the account's mail domain, for example "http://mail.163.com" for
     * "name@163.com". Null when the account is not an email address.
     */
    public static String buildMailUrl(String account) {
        if (!isEmail(account)) {
            return null;
        }
        return "http://mail." + account.substring(account.indexOf('@') + 1);
    }
}
