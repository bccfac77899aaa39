/*
 * Keeps a short list of remembered login records for each account id type, with each type in its
 * own file. Each file is stored twice: once in app-private storage and once in a directory on
 * external storage. Every public method rebuilds its lists from disk on each call and edits them
 * in memory with a private helper. It writes a file back only when that helper reports a change,
 * so nothing but the channel is kept between calls. All file contents pass through parseAccounts
 * and serializeAccounts as a ByteCodec-encoded JSON array of SavedAccount records. Lookups that
 * span both copies prefer the record of the same account with the later sign time.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 维护本地已登录的帐号信息
 */
final class AccountStore {
    /**
     * Most records insertAccount keeps in one file; once a list is full, the record with the
     * earliest sign time makes way for the new one. Lists are only presized from this value, so a
     * file already holding more records is still read whole.
     */
    private static final int LIST_CAPACITY = 5;

    /**
     * Directory under the external storage root that holds the external copies; getSdDirectory
     * joins the two.
     */
    private static final String DIR_NAME = "com.baidu.plaformsdk";
    /**
     * Each name is used both as the private file name and as the file name inside the external
     * directory. Account id type 0 maps to FILE_BD, 2 to FILE_91 and 1 to FILE_DK, and any other
     * type matches no file.
     */
    private static final String FILE_BD = "bdp_bd";
    private static final String FILE_91 = "bdp_91";
    private static final String FILE_DK = "bdp_dk";

    /**
     * Selects the files that getCurrentAccount and hasAccounts look at: 0 reads all three, 2 reads
     * FILE_BD and FILE_91, 1 reads FILE_BD and FILE_DK, and any other value makes them find
     * nothing. It stays 0 until setChannel is called.
     */
    private int channel;

    /**
     * Only the channel is kept; the context is not used.
     */
    void setChannel(Context context, int channel) {
        this.channel = channel;
    }

    /**
     * 查找与指定凭证匹配的帐号
     */
    synchronized SavedAccount findAccount(Context context, AccountToken credential) {
        List<SavedAccount> list = new ArrayList<SavedAccount>(LIST_CAPACITY);
        List<SavedAccount> sdList = new ArrayList<SavedAccount>(LIST_CAPACITY);
        String dirName = null;
        int type = credential.getAccountIdType();
        // An unmapped id type leaves dirName null, so the method returns null without reading
        // anything.
        if (type == 0) {
            dirName = FILE_BD;
        } else if (type == 2) {
            dirName = FILE_91;
        } else if (type == 1) {
            dirName = FILE_DK;
        }
        if (!TextUtils.isEmpty(dirName)) {
            readInternalFile(context, list, dirName);
            // Walks from the end because insertAccount appends new or refreshed records, so the
            // last match is the most recently saved one. The private copy is searched first, and
            // the external copy only when the private one has no match.
            for (int i = list.size() - 1; i >= 0; i--) {
                SavedAccount passport = list.get(i);
                if (passport.getAccountInfo().isSameAccount(credential)) {
                    return passport;
                }
            }
            readSdFile(context, sdList, dirName);
            for (int i = sdList.size() - 1; i >= 0; i--) {
                SavedAccount passport = sdList.get(i);
                if (passport.getAccountInfo().isSameAccount(credential)) {
                    return passport;
                }
            }
        }
        return null;
    }

    /**
     * 更新指定帐号的操作时间，并清空自动登录标志
     */
    synchronized void updateAccountTime(Context context,
            AccountToken accountInfo, long signTime) {
        ArrayList<SavedAccount> list = new ArrayList<SavedAccount>(LIST_CAPACITY);
        ArrayList<SavedAccount> sdList = new ArrayList<SavedAccount>(LIST_CAPACITY);

        int type = accountInfo.getAccountIdType();
        String dirName = null;
        if (type == 0) {
            dirName = FILE_BD;
        } else if (type == 2) {
            dirName = FILE_91;
        } else if (type == 1) {
            dirName = FILE_DK;
        }
        if (!TextUtils.isEmpty(dirName)) {
            readInternalFile(context, list, dirName);
            // Each copy is rewritten only when its own list held a matching record, so an account
            // present in only one copy updates just that one.
            if (updateAccountByType(list, accountInfo, signTime)) {
                writeInternalFile(context, list, dirName);
            }

            // 写SD卡
            readSdFile(context, sdList, dirName);
            if (updateAccountByType(sdList, accountInfo, signTime)) {
                writeSdFile(context, sdList, dirName);
            }
        }
    }

    /**
     * 保存指定用户的登录凭证
     */
    synchronized boolean saveSession(Context context, UserAccount account,
            long localSign) {
        // Third-party accounts are never stored, and the caller gets false.
        if (account.isThirdParty()) {
            return false;
        }

        int type = account.getCredential().getAccountIdType();
        ArrayList<SavedAccount> list = new ArrayList<SavedAccount>(LIST_CAPACITY);
        ArrayList<SavedAccount> sdList = new ArrayList<SavedAccount>(LIST_CAPACITY);
        // One record object is built and inserted into both lists, so a name or secret that
        // insertAccount merges into it from the private copy is also written to the external copy.
        SavedAccount passport = SavedAccount.fromLoginResult(account, localSign);
        String dirName = null;
        if (type == 0) {
            dirName = FILE_BD;
        } else if (type == 2) {
            dirName = FILE_91;
        } else if (type == 1) {
            dirName = FILE_DK;
        }
        if (!TextUtils.isEmpty(dirName)) {
            readInternalFile(context, list, dirName);
            insertAccount(list, passport);
            // The private copy is always written, and the external copy only for members. Because
            // the private file is written before the external merge, values merged from the
            // external record reach the account and the external file but not the private file.
            writeInternalFile(context, list, dirName);

            // After insertAccount the record may carry a local name or secret taken from an older
            // matching record, and these are copied back onto the account object.
            boolean fillName = fillUserName(passport, account);
            fillSecret(passport, account);

            if (account.isMember()) {
                readSdFile(context, sdList, dirName);
                insertAccount(sdList, passport);
                writeSdFile(context, sdList, dirName);

                // The second name fill runs only when the first found nothing, so a name merged in
                // from the external record can still reach the account. The secret is refreshed in
                // any case, because fillSecret overwrites whenever the record has one.
                if (!fillName) {
                    fillUserName(passport, account);
                }
                fillSecret(passport, account);
            }
            return true;
        }
        // Reached only for an unmapped id type.
        return false;
    }

    /**
     * Copies the record's local name into the account's extra info only when the account has none
     * and the record has one, and returns whether it did.
     */
    private static boolean fillUserName(SavedAccount passport, UserAccount account) {
        String localName = passport.getLocalName();
        if (TextUtils.isEmpty(account.getExtraInfo())
                && !TextUtils.isEmpty(localName)) {
            account.setExtraInfo(localName);
            return true;
        }
        return false;
    }

    /**
     * Overwrites the account's secret with the record's whenever the record holds a non-empty one,
     * and returns whether it did.
     */
    private static boolean fillSecret(SavedAccount passport, UserAccount account) {
        String bduss = passport.getBduss();
        if (!TextUtils.isEmpty(bduss)) {
            account.setBduss(bduss);
            return true;
        }
        return false;
    }

    /**
     * Keeps at most one entry per account. A matching record is replaced and moved to the end.
     * Otherwise the new record is appended, and once the list holds LIST_CAPACITY records the
     * earliest-signed entry is evicted first.
     */
    private void insertAccount(List<SavedAccount> list, SavedAccount passport) {
        long earliest = Long.MAX_VALUE;
        int index = -1;
        int existIndex = -1;
        // The scan stops at the first match, so the earliest index is complete only when no match
        // exists, which is the only case that uses it.
        for (int i = 0; i < list.size(); i++) {
            SavedAccount p = list.get(i);
            if (p.isSameAccount(passport)) {
                existIndex = i;
                break;
            }
            long time = p.getSignTime();
            if (time < earliest) {
                earliest = time;
                index = i;
            }
        }
        if (existIndex != -1) {
            // update exist
            SavedAccount exist = list.remove(existIndex);
            list.add(passport);

            String localName = passport.getLocalName();
            String existName = exist.getLocalName();
            // The replacement inherits the old local name when it has none of its own.
            if (TextUtils.isEmpty(localName) && !TextUtils.isEmpty(existName)) {
                passport.setLocalName(existName);
            }

            // For type 0 the secret with the later expiry is kept. If the new record's secret
            // expires before the old one and the old one is non-empty, the old secret and its
            // expiry carry over: a new expiry of 100 against an old one of 200 keeps the old
            // secret.
            if (passport.getAccountInfo().getAccountIdType() == 0) {
                String secret = exist.getBduss();
                if (passport.getBdussExpireTime() < exist.getBdussExpireTime()
                        && !TextUtils.isEmpty(secret)) {
                    passport.setBduss(secret, exist.getBdussExpireTime());
                }
            }
        } else if (index != -1) {
            // replace earliest, or insert if not full
            if (list.size() >= LIST_CAPACITY) {
                // With five records signed at 10, 40, 20, 50 and 30, index is 0, so the record
                // signed at 10 is dropped and the new one appended.
                list.remove(index);
                list.add(passport);
            } else {
                list.add(passport);
            }
        } else {
            // Reached only with an empty list, or one where every sign time equals Long.MAX_VALUE,
            // so the record is just appended.
            list.add(passport);
        }
    }

    /**
     * Changes only the first matching record, setting its sign time and emptying its auto-login
     * sign. It returns whether a match was found so the caller can skip the write.
     */
    private boolean updateAccountByType(List<SavedAccount> list,
            AccountToken accountInfo, long signTime) {
        boolean updated = false;
        for (int i = 0; i < list.size(); i++) {
            SavedAccount passport = list.get(i);
            if (passport.getAccountInfo().isSameAccount(accountInfo)) {
                // 清空自动登录标志
                passport.setSignTime(signTime);
                passport.getAccountInfo().setAutoLoginSign("");
                updated = true;
                break;
            }
        }
        return updated;
    }

    /**
     * 更新指定的帐号时间信息，并清空其登录凭证
     */
    synchronized void touchAccount(Context context, AccountToken accountInfo,
            long signTime) {
        ArrayList<SavedAccount> list = new ArrayList<SavedAccount>(LIST_CAPACITY);
        ArrayList<SavedAccount> sdList = new ArrayList<SavedAccount>(LIST_CAPACITY);

        int type = accountInfo.getAccountIdType();
        String dirName = null;
        if (type == 0) {
            dirName = FILE_BD;
        } else if (type == 2) {
            dirName = FILE_91;
        } else if (type == 1) {
            dirName = FILE_DK;
        }
        if (!TextUtils.isEmpty(dirName)) {
            readInternalFile(context, list, dirName);
            if (touchByType(list, accountInfo, signTime)) {
                writeInternalFile(context, list, dirName);
            }

            readSdFile(context, sdList, dirName);
            if (touchByType(sdList, accountInfo, signTime)) {
                writeSdFile(context, sdList, dirName);
            }
        }
    }

    /**
     * Changes only the first matching record: its sign time becomes signTime, and its secret is
     * emptied with signTime as its expiry. Returns whether a record changed.
     */
    private boolean touchByType(List<SavedAccount> list,
            AccountToken accountInfo, long signTime) {
        boolean updated = false;
        for (int i = 0; i < list.size(); i++) {
            SavedAccount passport = list.get(i);
            if (passport.getAccountInfo().isSameAccount(accountInfo)) {
                passport.setSignTime(signTime);
                passport.setBduss("", signTime);
                updated = true;
                break;
            }
        }
        return updated;
    }

    /**
     * 删除与指定帐号匹配的所有记录
     */
    synchronized void removeAccountsOfType(Context context,
            AccountToken accountInfo) {
        ArrayList<SavedAccount> list = new ArrayList<SavedAccount>(LIST_CAPACITY);
        ArrayList<SavedAccount> sdList = new ArrayList<SavedAccount>(LIST_CAPACITY);

        int type = accountInfo.getAccountIdType();
        String dirName = null;
        if (type == 0) {
            dirName = FILE_BD;
        } else if (type == 2) {
            dirName = FILE_91;
        } else if (type == 1) {
            dirName = FILE_DK;
        }
        if (!TextUtils.isEmpty(dirName)) {
            readInternalFile(context, list, dirName);
            if (removeByType(list, accountInfo)) {
                writeInternalFile(context, list, dirName);
            }

            // 写SD卡
            readSdFile(context, sdList, dirName);
            if (removeByType(sdList, accountInfo)) {
                writeSdFile(context, sdList, dirName);
            }
        }
    }

    /**
     * Removes every matching record, not just the first. Walking backward keeps the indexes still
     * to be visited valid after each removal.
     */
    private boolean removeByType(List<SavedAccount> list, AccountToken accountInfo) {
        boolean removed = false;
        for (int i = list.size() - 1; i >= 0; i--) {
            SavedAccount passport = list.get(i);
            if (passport.getAccountInfo().isSameAccount(accountInfo)) {
                list.remove(i);
                removed = true;
            }
        }
        return removed;
    }

    /**
     * 删除指定类型下名称匹配的帐号记录
     */
    synchronized void removeAccountsMatching(Context context, int type,
            String name) {
        ArrayList<SavedAccount> list = new ArrayList<SavedAccount>(LIST_CAPACITY);
        ArrayList<SavedAccount> sdList = new ArrayList<SavedAccount>(LIST_CAPACITY);

        String dirName = null;
        if (type == 0) {
            dirName = FILE_BD;
        } else if (type == 2) {
            dirName = FILE_91;
        } else if (type == 1) {
            dirName = FILE_DK;
        }
        if (!TextUtils.isEmpty(dirName)) {
            readInternalFile(context, list, dirName);
            if (removeByName(list, name)) {
                writeInternalFile(context, list, dirName);
            }
            readSdFile(context, sdList, dirName);
            if (removeByName(sdList, name)) {
                writeSdFile(context, sdList, dirName);
            }
        }
    }

    /**
     * Drops every record whose account name or local name equals name. The name must not be null
     * once any record is loaded, since equals is called on it.
     */
    private boolean removeByName(List<SavedAccount> list, String name) {
        boolean removed = false;
        for (int i = list.size() - 1; i >= 0; i--) {
            SavedAccount passport = list.get(i);
            if (name.equals(passport.getAccountName())
                    || name.equals(passport.getLocalName())) {
                list.remove(i);
                removed = true;
            }
        }
        return removed;
    }

    /**
     * 获取当前登录账号，取本地时间最近的
     */
    synchronized SavedAccount getCurrentAccount(Context context) {
        // When LoginTypeChecker reports the feature disabled, no file is read and null is
        // returned.
        if (!isAvailable(context)) {
            return null;
        }
        // Records from all selected files of one storage are pooled into a single list, so
        // selectAccount compares across id types.
        ArrayList<SavedAccount> list = new ArrayList<SavedAccount>(LIST_CAPACITY * 3);
        ArrayList<SavedAccount> SdCardList = new ArrayList<SavedAccount>(LIST_CAPACITY * 3);

        // A channel other than 0, 1 or 2 reads nothing, and selectAccount then returns null for
        // the two empty lists.
        if (channel == 0) {
            readInternalFile(context, list, FILE_BD);
            readInternalFile(context, list, FILE_91);
            readInternalFile(context, list, FILE_DK);

            // sdcard
            readSdFile(context, SdCardList, FILE_BD);
            readSdFile(context, SdCardList, FILE_91);
            readSdFile(context, SdCardList, FILE_DK);
        } else if (channel == 2) {
            readInternalFile(context, list, FILE_BD);
            readInternalFile(context, list, FILE_91);
            
            readSdFile(context, SdCardList, FILE_BD);
            readSdFile(context, SdCardList, FILE_91);
        } else if (channel == 1) {
            readInternalFile(context, list, FILE_BD);
            readInternalFile(context, list, FILE_DK);
            
            readSdFile(context, SdCardList, FILE_BD);
            readSdFile(context, SdCardList, FILE_DK);
        }

        return selectAccount(list, SdCardList);
    }

    /**
     * 获取本地保存的游客帐号
     */
    synchronized SavedAccount getDefaultAccount(Context context) {
        List<SavedAccount> list = new ArrayList<SavedAccount>(LIST_CAPACITY * 3);
        // Only the private FILE_BD copy is searched. The first record in file order that has an
        // account sign and is a guest is returned.
        readInternalFile(context, list, FILE_BD);

        for (int i = 0; i < list.size(); i++) {
            SavedAccount p = list.get(i);
            if (p.hasAccountSign() && p.isGuest()) {
                return p;
            }
        }
        return null;
    }

    /**
     * 是否在当前渠道下拥有帐号
     * 
     * @param option
     *            位1查本地文件，位2查SD卡文件
     */
    synchronized boolean hasAccounts(Context context, int option) {
        // Each storage uses one list for all its checks. Each check returns true as soon as the
        // list is non-empty, so records pooled from earlier files never change the answer.
        List<SavedAccount> list = new ArrayList<SavedAccount>(LIST_CAPACITY * 3);
        List<SavedAccount> SdCardList = new ArrayList<SavedAccount>(
                LIST_CAPACITY * 3);
        // Bit 1 checks private files and bit 2 external ones; option 3 checks both, private first.
        // Option 0, or a channel outside 0, 1 and 2, yields false.
        if (channel == 0) {
            if ((option & 1) != 0) {
                if (hasFileAccounts(context, list, FILE_BD)
                        || hasFileAccounts(context, list, FILE_91)
                        || hasFileAccounts(context, list, FILE_DK)) {
                    return true;
                }
            }
            // external
            if ((option & 2) != 0) {
                if (hasSdAccounts(context, SdCardList, FILE_BD)
                        || hasSdAccounts(context, SdCardList, FILE_91)
                        || hasSdAccounts(context, SdCardList, FILE_DK)) {
                    return true;
                }
            }
        } else if (channel == 2) {
            if ((option & 1) != 0) {
                if (hasFileAccounts(context, list, FILE_BD)
                        || hasFileAccounts(context, list, FILE_91)) {
                    return true;
                }
            }
            
            if ((option & 2) != 0) {
                if (hasSdAccounts(context, SdCardList, FILE_BD)
                        || hasSdAccounts(context, SdCardList, FILE_91)) {
                    return true;
                }
            }
        } else if (channel == 1) {
            if ((option & 1) != 0) {
                if (hasFileAccounts(context, list, FILE_BD)
                        || hasFileAccounts(context, list, FILE_DK)) {
                    return true;
                }
            }
            if ((option & 2) != 0) {
                if (hasSdAccounts(context, SdCardList, FILE_BD)
                        || hasSdAccounts(context, SdCardList, FILE_DK)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean hasFileAccounts(Context context, List<SavedAccount> list,
            String fileName) {
        readInternalFile(context, list, fileName);
        if (list.size() > 0) {
            return true;
        }
        return false;
    }

    private boolean hasSdAccounts(Context context, List<SavedAccount> list,
            String fileName) {
        readSdFile(context, list, fileName);
        if (list.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Orders records that have an account sign before those without, and within each group puts
     * the newest sign time first.
     */
    private static void sortByValidityAndTime(List<SavedAccount> list) {
        Collections.sort(list, new Comparator<SavedAccount>() {

			@Override
			public int compare(SavedAccount p1, SavedAccount p2) {
				if (p1.hasAccountSign() && !p2.hasAccountSign()) {
                    return -1;
                } else if (!p1.hasAccountSign() && p2.hasAccountSign()) {
                    return 1;
                }
                long o1 = p1.getSignTime();
                long o2 = p2.getSignTime();
                if (o1 > o2) {
                    return -1;
                } else if (o1 < o2) {
                    return 1;
                }
                return 0;
			}
        });
    }

    /**
     * Orders purely by sign time, newest first, ignoring the account sign.
     */
    private static void sortByTime(List<SavedAccount> list) {
        Collections.sort(list, new Comparator<SavedAccount>() {
			@Override
			public int compare(SavedAccount p1, SavedAccount p2) {
                long o1 = p1.getSignTime();
                long o2 = p2.getSignTime();
                if (o1 > o2) {
                    return -1;
                } else if (o1 < o2) {
                    return 1;
                }
                return 0;
			}
        });
    }

	/**
	 * With no private records, the newest external record holding an account sign is chosen.
	 * Otherwise the newest private record is compared with the first external record of the same
	 * account. The later sign time wins, with ties going to the private record, and the winner
	 * first fills any empty local name or secret from the other. Only the newest private record is
	 * considered, and if the chosen record lacks an account sign, null is returned.
	 */
	private SavedAccount selectAccount(List<SavedAccount> list,
            List<SavedAccount> external) {
        if (list.size() <= 0) {
            sortByValidityAndTime(external);
            for (int i = 0; i < external.size(); i++) {
                SavedAccount passport = external.get(i);
                if (passport.hasAccountSign()) {
                    return passport;
                }
            }
            return null;
        } else {
            sortByTime(list);
            SavedAccount current = list.get(0);
            SavedAccount selected = null;
            long time = current.getSignTime();
            for (int i = 0; i < external.size(); i++) {
                SavedAccount p = external.get(i);
                if (current.isSameAccount(p)) {
                    // Example: a private record signed at 100 and an external one at 120 selects
                    // the external record, which takes the private local name if its own is empty.
                    if (time >= p.getSignTime()) {
                        selected = current;
                        if (TextUtils.isEmpty(current.getLocalName())
                                && !TextUtils.isEmpty(p.getLocalName())) {
                            current.setLocalName(p.getLocalName());
                        }
                        if (TextUtils.isEmpty(current.getBduss())
                                && !TextUtils.isEmpty(p.getBduss())) {
                            current.setBduss(p.getBduss(), p.getBdussExpireTime());
                        }
                    } else {
                        selected = p;
                        if (!TextUtils.isEmpty(current.getLocalName())
                                && TextUtils.isEmpty(p.getLocalName())) {
                            p.setLocalName(current.getLocalName());
                        }
                        if (!TextUtils.isEmpty(current.getBduss())
                                && TextUtils.isEmpty(p.getBduss())) {
                            p.setBduss(current.getBduss(), current.getBdussExpireTime());
                        }
                    }
                    break;
                }
            }
            if (selected == null) {
                selected = current;
            }
            return selected.hasAccountSign() ? selected : null;
        }
    }

    /**
     * Puts records with an account name first and orders each group newest sign time first.
     * mergeAccounts relies on this to stop at the first nameless record.
     */
    private void sortByPriorityAndTime(List<SavedAccount> list) {
        Collections.sort(list, new Comparator<SavedAccount>() {

			@Override
			public int compare(SavedAccount lhs, SavedAccount rhs) {
                if (lhs.hasAccountName() && !rhs.hasAccountName()) {
                    return -1;
                } else if (!lhs.hasAccountName() && rhs.hasAccountName()) {
                    return 1;
                } else {
                    long o1 = lhs.getSignTime();
                    long o2 = rhs.getSignTime();
                    if (o1 > o2) {
                        return -1;
                    } else if (o1 < o2) {
                        return 1;
                    }
                    return 0;
                }
			}
        });
    }

    /**
     * Builds the list that getAccounts returns, from private records only. Named, non-guest
     * records are kept in sorted order, and each is refreshed from its first matching external
     * record. External records with no private counterpart are left out, and the private record
     * objects themselves are changed.
     */
    private List<SavedAccount> mergeAccounts(List<SavedAccount> internal,
            List<SavedAccount> external) {
        List<SavedAccount> merged = new ArrayList<SavedAccount>(internal.size());
        sortByPriorityAndTime(internal);
        for (int i = 0; i < internal.size(); i++) {
            SavedAccount internalPassport = internal.get(i);
            // The sort puts named records first, so the first nameless record means every
            // remaining one is nameless too.
            if (!internalPassport.hasAccountName()) {
                break;
            }
            if (internalPassport.isGuest()) {
                continue;
            }
            merged.add(internalPassport);
            long time = internalPassport.getSignTime();
            for (int j = 0; j < external.size(); j++) {
                SavedAccount externalPassport = external.get(j);
                if (internalPassport.isSameAccount(externalPassport)) {

                    // A newer external record supplies the account info and secret. Empty local
                    // names and secrets are then filled from the external record whether or not it
                    // is newer.
                    if (time < externalPassport.getSignTime()) {
                        internalPassport.setAccountInfo(externalPassport
                                .getAccountInfo());
                        internalPassport.setBduss(externalPassport.getBduss(),
                                externalPassport.getBdussExpireTime());
                    }
                    
                    String localName = internalPassport.getLocalName();
                    String externalName = externalPassport.getLocalName();
                    if (TextUtils.isEmpty(localName)
                            && !TextUtils.isEmpty(externalName)) {
                        internalPassport.setLocalName(externalName);
                    }

                    String bdussInternal = internalPassport.getBduss();
                    String bdussExternal = externalPassport.getBduss();
                    if (TextUtils.isEmpty(bdussInternal)
                            && !TextUtils.isEmpty(bdussExternal)) {
                        internalPassport.setBduss(bdussExternal,
                                externalPassport.getBdussExpireTime());
                    }
                    break;
                }
            }
        }
        return merged;
    }

    /**
     * 查询指定类型的所有本地帐户
     */
    synchronized List<SavedAccount> getAccounts(Context context, int type) {
        ArrayList<SavedAccount> list = new ArrayList<SavedAccount>(LIST_CAPACITY);
        ArrayList<SavedAccount> SdCardList = new ArrayList<SavedAccount>(LIST_CAPACITY);
        String dirName = null;
        // An unmapped type reads nothing and yields an empty list, not null.
        if (type == 0) {
            dirName = FILE_BD;
        } else if (type == 2) {
            dirName = FILE_91;
        } else if (type == 1) {
            dirName = FILE_DK;
        }
        if (!TextUtils.isEmpty(dirName)) {
            readInternalFile(context, list, dirName);
            readSdFile(context, SdCardList, dirName);
        }
        return mergeAccounts(list, SdCardList);
    }

    boolean isAvailable(Context context) {
        return LoginTypeChecker.isEnabled(context);
    }

    /**
     * Appends the records of one private file to list. A missing file, a read error or bad data is
     * printed and ignored, and records parsed before a failure stay in the list.
     */
    private void readInternalFile(Context context, List<SavedAccount> list,
            String fileName) {
        try {
            FileInputStream fis = context.openFileInput(fileName);
            parseAccounts(list, fis, true);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * MODE_PRIVATE replaces the whole file. Failures are printed and ignored, so callers cannot
     * tell whether the write happened.
     */
    private void writeInternalFile(Context context, List<SavedAccount> list,
            String fileName) {
        try {
            FileOutputStream fos = context.openFileOutput(fileName,
                    Context.MODE_PRIVATE);
            serializeAccounts(context, list, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void writeSdFile(Context context, List<SavedAccount> list,
            String fileName) {
        // Nothing is written while external storage is unavailable, so the external copy can fall
        // behind the private one.
        if (!ExternalStorage.isAvailable()) {
            return;
        }
        try {
            File file = new File(getSdDirectory(), fileName);
            // Creates the directory on the first write.
            file.getParentFile().mkdirs();
            FileOutputStream fos = new FileOutputStream(file); // 该接口更新全文件
            serializeAccounts(context, list, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole stream in 128-byte chunks and closes it. The bytes are decoded with
     * ByteCodec and parsed as a JSON array of records, and empty decoded text adds nothing.
     */
    private void parseAccounts(List<SavedAccount> list, FileInputStream fis,
            boolean internal) throws IOException, JSONException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int len = -1;
        byte[] buf = new byte[128];
        while ((len = fis.read(buf)) != -1) {
            baos.write(buf, 0, len);
        }
        fis.close();
        String string = ByteCodec.decode(baos.toByteArray());
        if (TextUtils.isEmpty(string)) {
            return;
        }
        JSONArray jsonArray = new JSONArray(string);
        for (int i = 0; i < jsonArray.length(); i++) {
            // A non-object element throws ClassCastException, which the read methods catch as a
            // general Exception; records added before it remain in the list.
            JSONObject obj = (JSONObject) jsonArray.get(i);
            SavedAccount p = SavedAccount.fromJson(obj);
            // Records that fromJson rejects with null are skipped.
            if (p != null) {
                list.add(p);
            }
        }
    }

    /**
     * Writes the list as one JSON array through ByteCodec, leaving out records for which toJson
     * returns null. If encoding yields null, the stream is closed with nothing written, so the
     * file opened for output ends up empty.
     */
    private void serializeAccounts(Context context, List<SavedAccount> list,
            FileOutputStream fos) throws IOException {
        JSONArray array = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            SavedAccount p = list.get(i);
            JSONObject obj = SavedAccount.toJson(p);
            if (obj != null) {
                array.put(obj);
            }
        }

        byte[] encoded = ByteCodec.encode(array.toString());
        if (encoded != null) {
            fos.write(encoded);
        }
        fos.close();
    }

    private static String getSdDirectory() {
        return ExternalStorage.getRootPath() + File.separator
                + AccountStore.DIR_NAME;
    }

    private void readSdFile(Context context, List<SavedAccount> list,
            String fileName) {
        if (!ExternalStorage.isAvailable()) {
            return;
        }
        try {
            File file = new File(getSdDirectory(), fileName);
            // The directory is created even for a read. A missing file surfaces as
            // FileNotFoundException, which is caught and printed like any other failure.
            file.getParentFile().mkdirs();
            FileInputStream fis = new FileInputStream(file);
            parseAccounts(list, fis, false);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
