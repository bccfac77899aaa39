package com.baidu.bdgame.sdk.pay;

import android.content.Context;

import java.util.List;

/**
 * The saved-account list (AccountHistoryList) under the name the platform panel uses.
 */
public class AccountHistoryPopup extends AccountHistoryList {

    public AccountHistoryPopup(Context context, List<SavedAccount> accounts) {
        super(context, accounts);
    }
}
