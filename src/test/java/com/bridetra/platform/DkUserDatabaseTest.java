package com.bridetra.platform;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.bridetra.platform.bean.SynLoginUserInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK's database of logged-in users: the users of an older version's database are kept when
 * it is upgraded, and the newest login is the saved user init reads.
 */
@RunWith(RobolectricTestRunner.class)
public class DkUserDatabaseTest {

    @Rule
    public final DkFixture fixture = new DkFixture();

    private static void addUser(SQLiteDatabase db, String name, String session, long loginTime) {
        ContentValues user = new ContentValues();
        user.put("bduserid", "bd-" + name);
        user.put("username", name);
        user.put("sessionid", session);
        user.put("logintype", 3);
        user.put("loginmarktime", loginTime);
        user.put("dkuserid", "dk-" + name);
        db.insert("dk_user", null, user);
    }

    @Test
    public void newestUserOfAVersion3DatabaseIsTheSavedUserAfterTheUpgrade() throws Exception {
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("dk_user.db"), null);
        old.execSQL("CREATE TABLE dk_user (_id INTEGER PRIMARY KEY, bduserid TEXT, username TEXT,"
                + " sessionid TEXT, phonenumber TEXT, kubi TEXT, registtype INTEGER,"
                + " logouttime DOUBLE, userstate INTEGER, logintype INTEGER, loginmarktime DOUBLE,"
                + " dkuserid TEXT, bduss TEXT, bdptoken TEXT, baidu91userid TEXT, baidu91token TEXT)");
        addUser(old, "carol", "token-carol", 1000L);
        addUser(old, "dave", "token-dave", 2000L);
        old.setVersion(3);
        old.close();

        fixture.init();

        SynLoginUserInfo saved = DkPlatform.getAutoLoginUserInfo();
        assertEquals("dave", saved.getUsername());
        assertEquals("token-dave", saved.getDktoken());
    }
}
