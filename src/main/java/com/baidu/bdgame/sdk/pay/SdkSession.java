package com.baidu.bdgame.sdk.pay;

import android.content.Context;

/**
 * The logged-in account and the saved account records, as the request layer uses them.
 */
public interface SdkSession {

    static SdkSession getInstance() {
        return LoginManager.getInstance();
    }

    void init(Context context);

    int getChannelId();

    UserAccount getAccount();

    boolean isLoggedIn();

    void login(Context context, UserAccount account);

    void logout(Context context);

    void saveAccount(Context context, UserAccount account);

    void saveRecord(Context context, AccountToken credential, long time);

    void deleteRecord(Context context, AccountToken credential, long time);

    SavedAccount findRecord(Context context, AccountToken credential);

    void removeRecord(Context context, AccountToken credential);

    void notifyListener(Context context, String message);

    String getUserId();

    void setUserId(String sessionKey);

    String getAuthToken();
}
