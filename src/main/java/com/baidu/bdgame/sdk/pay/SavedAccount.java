/*
 * Holds one remembered login: account and local names, sign time, guest flag, an optional bduss
 * with its expiry, and an AccountToken with id, id type and auto-login sign. Instances are built
 * from a fresh login result by fromLoginResult or from stored JSON by fromJson, and toJson writes
 * them back under the same short keys, so the key constants tie the two JSON methods together.
 * getShowName takes the display name and masks it when it is a phone number.
 */
package com.baidu.bdgame.sdk.pay;

import android.text.TextUtils;

import org.json.JSONObject;

public class SavedAccount {

    private static final String KEY_NAME = "name";
    private static final String KEY_SIGN = "sign";
    private static final String KEY_T_P = "t_p";
    private static final String KEY_SIGN_MILLIS = "sign_millis";
    private static final String KEY_UID = "uid";
    private static final String KEY_TYPE = "type";
    private static final String KEY_GUEST = "g";

    private static final String KEY_BS = "bs";

    private static final String KEY_LNAME = "lname";

    private String accountName;

    // bduss
    private String bduss;

    /**
     * Long.MIN_VALUE marks that no usable bduss is held; it stays so unless setBduss supplies
     * another expiry.
     */
    private long bdussExpireTime = Long.MIN_VALUE;

    private long signTime;

    private boolean guest;

    private AccountToken accountInfo;

    public AccountToken getAccountInfo() {
        return accountInfo;
    }

    public String getBduss() {
        return bduss;
    }

    public void setBduss(String bduss, long timeout) {
        this.bduss = bduss;
        bdussExpireTime = timeout;
    }

    public long getBdussExpireTime() {
        return bdussExpireTime;
    }

    public boolean hasAccountName() {
        return !TextUtils.isEmpty(accountName);
    }

    public boolean hasAccountSign() {
        return accountInfo != null
                && !TextUtils.isEmpty(accountInfo.getAutoLoginSign());
    }

    public void setAccountInfo(AccountToken accountInfo) {
        this.accountInfo = accountInfo;
    }

    /**
     * Both accounts need a non-null AccountToken; the comparison itself is done by AccountToken.
     */
    public boolean isSameAccount(SavedAccount account) {
        return this.accountInfo.isSameAccount(account.getAccountInfo());
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String name) {
        this.accountName = name;
    }

    public long getSignTime() {
        return signTime;
    }

    public void setSignTime(long timestamp) {
        this.signTime = timestamp;
    }

    public boolean isGuest() {
        return guest;
    }

    public void setGuest(boolean guest) {
        this.guest = guest;
    }

    private String localName;

    /**
     * Prefers the local name, then the account name, and falls back to an empty string, so it
     * never returns null.
     */
    public String getDisplayName() {
        if (!TextUtils.isEmpty(localName)) {
            return localName;
        }
        if (!TextUtils.isEmpty(accountName)) {
            return accountName;
        }
        return "";
    }

    public String getShowName() {
        String name = getDisplayName();
        // Masking depends only on the chosen name; a local name that is a valid phone number is
        // masked even when the account name is not a phone number.
        if (PhoneUtils.isValidPhone(name)) {
            return PhoneUtils.maskPhone(name);
        }
        return name;
    }

    @Override
    public String toString() {
        // Needs accountInfo to be set.
        return "Passport {account:" + accountName + ", " + accountInfo.toString() + ", at:" + signTime + "}";
    }

    public static SavedAccount fromLoginResult(UserAccount account, long timestamp) {

        SavedAccount savedAccount = new SavedAccount();
        savedAccount.setAccountName(account.getBaiduAccountName());
        savedAccount.setSignTime(timestamp);
        savedAccount.setAccountInfo(account.getCredential());
        savedAccount.setGuest(account.isGuest());
        savedAccount.setLocalName(account.getExtraInfo());

        // Only id type 0 takes a bduss: a non-empty one gets expiry Long.MAX_VALUE, an empty one
        // is stored as null with Long.MIN_VALUE, which toJson writes as an empty "bs". Other types
        // keep a null bduss and the field's MIN_VALUE default.
        if(account.getCredential().getAccountIdType() == 0) {
            String bduss = account.getBduss();
            if(!TextUtils.isEmpty(bduss)) {
                savedAccount.setBduss(bduss, Long.MAX_VALUE);
            }else {
                // 设置成已经过期, KEY_BS = ""
                savedAccount.setBduss(null, Long.MIN_VALUE);
            }
        }

        return savedAccount;
    }

    public String getLocalName() {
        return localName;
    }

    public void setLocalName(String localName) {
        this.localName = localName;
    }

    public static SavedAccount fromJson(JSONObject json) {
        SavedAccount savedAccount = new SavedAccount();
        savedAccount.setAccountName(json.optString(KEY_NAME, ""));

        savedAccount.setSignTime(json.optLong(KEY_SIGN_MILLIS));
        savedAccount.setGuest(json.optBoolean(KEY_GUEST, false));
        savedAccount.setLocalName(json.optString(KEY_LNAME, null));

        // An empty "bs" keeps Long.MIN_VALUE; a stored bduss gets the saved sign time as its
        // expiry rather than the Long.MAX_VALUE that fromLoginResult sets, e.g. signed at 1000 ms
        // gives expiry 1000.
        String bs = json.optString(KEY_BS, "");
        if(TextUtils.isEmpty(bs)) {
            savedAccount.setBduss(bs, Long.MIN_VALUE);
        }else {
            savedAccount.setBduss(bs, savedAccount.getSignTime());
        }

        AccountToken accountInfo = new AccountToken();
        savedAccount.setAccountInfo(accountInfo);
        accountInfo.setAutoLoginSign(json.optString(KEY_SIGN));
        accountInfo.setAccountId(json.optString(KEY_UID));
        // A missing type (default -1) or any value other than 0, 1 or 2 drops the whole record and
        // returns null, even when uid and sign are present, so callers must handle null.
        int type = json.optInt(KEY_TYPE, -1);
        if (type == -1) {
            return null;
        }
        if (type == 0) {
            accountInfo.setAccountIdType(0);
        } else if (type == 1) {
            accountInfo.setAccountIdType(1);
        } else if (type == 2) {
            accountInfo.setAccountIdType(2);
        } else {
            return null;
        }
        return savedAccount;
    }

    public static JSONObject toJson(SavedAccount account) {
        JSONObject json = new JSONObject();
        try {
            // Empty or null strings are written as "" so these keys are always present.
            json.put(KEY_NAME, TextUtils.isEmpty(account.accountName) ? ""
                    : account.accountName);
            json.put(KEY_SIGN_MILLIS, account.signTime);
            json.put(KEY_UID, account.accountInfo.getAccountId());
            json.put(KEY_SIGN,
                    TextUtils.isEmpty(account.accountInfo.getAutoLoginSign()) ? ""
                            : account.accountInfo.getAutoLoginSign());
            // "t_p" is always written as false and fromJson never reads it.
            json.put(KEY_T_P, false);
            json.put(KEY_GUEST, account.guest);
            json.put(KEY_LNAME, TextUtils.isEmpty(account.localName) ? ""
                    : account.localName);
            json.put(KEY_BS, TextUtils.isEmpty(account.bduss) ? ""
                    : account.bduss);

            int type;
            // The same 0, 1, 2 check as fromJson: any other id type returns null instead of JSON.
            // Any exception, such as one from a null accountInfo, also yields null.
            int accountIdType = account.getAccountInfo().getAccountIdType();
            if (accountIdType == 0) {
                type = 0;
            } else if (accountIdType == 1) {
                type = 1;
            } else if (accountIdType == 2) {
                type = 2;
            } else {
                return null;
            }
            json.put(KEY_TYPE, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return json;
    }

}
