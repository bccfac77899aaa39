/*
 * Keeps login user records in the SQLite table dk_user and reads back the most recent one.
 * DbHelper opens the file at version 4. A fresh install runs the create statement; an upgrade
 * calls migrate, which reads the old rows through queryUsers and readUser, drops and recreates the
 * table, then writes each row back with insertUser. getLoginUser opens the database, takes the row
 * with the latest loginmarktime, copies it into SynLoginUserInfo and closes everything.
 */
package com.bridetra.platform.store;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.bridetra.platform.bean.SynLoginUserInfo;
import com.bridetra.platform.bean.UserInfoEntity;

import java.util.ArrayList;
import java.util.Date;

public class LoginUserDatabase {

	private DbHelper dbHelper = null;
	private Context context;
	private static final String LOGINUSER_TABLE = "dk_user";
	private static final String DATABASE_NAME = "dk_user.db";
	private static final int DATABASE_VERSION_2 = 2;
	private static final int DATABASE_VERSION_3 = 3;
	private static final int DATABASE_VERSION_4 = 4;
	/**
	 * The id column was userid in the version 2 table and bduserid from version 3 on. readUser
	 * maps the version 2 userid to the dk user id, not the bd one.
	 */
	private static final String KEY_ROWID_V2 = "userid";
	private static final String KEY_ROWID_V3 = "bduserid";
	private static final String KEY_USERNAME = "username";
	private static final String KEY_SESSIONID = "sessionid";
	private static final String KEY_PHONENUMBER = "phonenumber";
	private static final String KEY_KUBI = "kubi";
	private static final String KEY_REGISTTYPE = "registtype";

	// 退出登陆事件
	private static final String KEY_LOGOUTTIME = "logouttime";
	private static final String KEY_USERSTATE = "userstate";
	private static final String KEY_LOGINTYPE = "logintype";
	private static final String KEY_LOGINMARKTIME = "loginmarktime";
	private static final String KEY_DKUID = "dkuserid";
	private static final String KEY_BDUSS = "bduss";
	private static final String KEY_BDPTOKEN = "bdptoken";
	private static final String KEY_BAIDU91_USERID = "baidu91userid";
	private static final String KEY_BAIDU91_TOKEN = "baidu91token";
	private static final String KEY_SESSIONID91 = "sessionid91";
	private static final String KEY_RAMSECKEY91 = "ramseckey91";

	/**
	 * d1–d3 exist in the schema and in the version 2 read list, but insertUser writes none of
	 * them, so rows it creates have them NULL.
	 */
	private static final String KEY_D1 = "d1";
	private static final String KEY_D2 = "d2";
	private static final String KEY_D3 = "d3";

	// 删除用户表
	private static final String DATABASE_DROP = "DROP TABLE IF EXISTS "
			+ LOGINUSER_TABLE;
	/**
	 * _id is INTEGER PRIMARY KEY, so SQLite assigns it when insertUser leaves it out. insertUser
	 * writes Date.getTime() values, or 0 for a missing date, into the DOUBLE time columns.
	 */
	private static final String DATABASE_CREATE_DK = "create table "
			+ LOGINUSER_TABLE
			+ "(_id INTEGER PRIMARY KEY,"
			+ KEY_ROWID_V3 + " TEXT,"
			//用户名
			+ KEY_USERNAME + " TEXT,"
			+ KEY_SESSIONID + " TEXT,"
			//手机号码
			+ KEY_PHONENUMBER + " TEXT,"
			//多酷币数量
			+ KEY_KUBI + " TEXT,"
			//多酷用户注册方式
			+ KEY_REGISTTYPE + " INTEGER,"
			//退出登录时间
			+ KEY_LOGOUTTIME + " DOUBLE,"
			+ KEY_USERSTATE + " INTEGER,"
			//0代表游客,1代表多酷,2代表91,3代表百度
			+ KEY_LOGINTYPE + " INTEGER,"
			//保存登陆状态变化时间
			+ KEY_LOGINMARKTIME + " DOUBLE,"
			+ KEY_DKUID + " TEXT,"
			+ KEY_BDUSS + " TEXT,"
			+ KEY_BDPTOKEN + " TEXT,"
			+ KEY_BAIDU91_USERID + " TEXT,"
			+ KEY_BAIDU91_TOKEN + " TEXT,"
			+ KEY_SESSIONID91 + " TEXT,"
			+ KEY_RAMSECKEY91 + " TEXT,"
			+ KEY_D1 + " TEXT,"
			+ KEY_D2 + " TEXT,"
			+ KEY_D3 + " TEXT" + ")";
	private static LoginUserDatabase instance = null;
	public synchronized static LoginUserDatabase getInstance(Context context){
		if (null == instance) {
			return new LoginUserDatabase(context);
		}else {
			return instance;
		}
	}
	/**
	 * Only builds the helper. The database file is not opened, and onCreate or onUpgrade does not
	 * run, until getLoginUser calls getReadableDatabase.
	 */
	public LoginUserDatabase(Context context) {
		this.context = context;
		dbHelper = new DbHelper(this.context);
	}

	public class DbHelper extends SQLiteOpenHelper {

		public DbHelper(Context context) {
			// Version 4 makes SQLiteOpenHelper call onCreate for a new file and onUpgrade when the
			// stored version is lower, for example 2 or 3.
			super(context, DATABASE_NAME, null, DATABASE_VERSION_4);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// A new install gets the version 4 layout directly, with no rows and no migration.
			db.execSQL(DATABASE_CREATE_DK);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// migrate drops the table, so it runs only for a strictly higher target version.
			if (newVersion > oldVersion) {
				migrate(db, oldVersion, newVersion);
			}
		}
	}

	private void migrate(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The list starts empty, so an old version other than 2 or 3 (1, for example) ends with a
		// fresh, empty table.
		ArrayList<UserInfoEntity> userList = new ArrayList<UserInfoEntity>();
		// Old rows are read before anything is dropped. If queryUsers throws, its SQLiteException
		// leaves migrate before the old table is touched.
		switch (oldVersion) {
		case DATABASE_VERSION_2:
			userList = queryUsers(db, DATABASE_VERSION_2);
			break;
		case DATABASE_VERSION_3:
			userList = queryUsers(db, DATABASE_VERSION_3);
			break;
		}

		// Drop and create form one transaction. On SQLException, setTransactionSuccessful is
		// skipped, endTransaction rolls both back, and the exception goes up.
		db.beginTransaction();
		try {
			// 删除旧表
			db.execSQL(DATABASE_DROP);

			// 创建新表
			db.execSQL(DATABASE_CREATE_DK);

			db.setTransactionSuccessful();
		} catch (SQLException e) {
			throw e;
		} finally {
			db.endTransaction();
		}

		// 复制旧表数据
		for (UserInfoEntity user : userList) {
			insertUser(user, db);
		}

	}

	/**
	 * Inserts one user inside its own transaction. An exception is printed and not rethrown, and
	 * since setTransactionSuccessful is then skipped, endTransaction rolls that single insert back
	 * and migrate continues with the next user.
	 */
	private synchronized int insertUser(UserInfoEntity euser, SQLiteDatabase db) {

		String dkuid = euser.getDkUserId();
		int res = 0;
		String sqlCondition = KEY_DKUID + "=?";
		try {
			db.beginTransaction();

			db.query(LOGINUSER_TABLE, null, sqlCondition,
					new String[] { String.valueOf(dkuid) }, null, null, null);

			// Seventeen placeholders match the seventeen listed columns; _id and d1–d3 are left to
			// their defaults.
			SQLiteStatement insertUserInfo = db
					.compileStatement("INSERT INTO "
							+ LOGINUSER_TABLE
							+ " ("
							+ KEY_ROWID_V3 + ", "
							+ KEY_USERNAME + ", "
							+ KEY_SESSIONID + ", "
							+ KEY_PHONENUMBER + ", "
							+ KEY_KUBI + ", "
							+ KEY_REGISTTYPE + ", "
							+ KEY_LOGOUTTIME + ", "
							+ KEY_USERSTATE + ", "
							+ KEY_LOGINTYPE + ", "
							+ KEY_LOGINMARKTIME + ", "
							+ KEY_DKUID + ", "
							+ KEY_BDUSS
							+ ", " + KEY_BDPTOKEN
							+ ", " + KEY_BAIDU91_USERID
							+ ", " + KEY_BAIDU91_TOKEN
							+ "," + KEY_SESSIONID91
							+ "," + KEY_RAMSECKEY91
							+ ") "
									+ "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

			// idx walks positions 1 to 15 in the same order as the column list above. Adding a
			// column means changing the list, the placeholder count and this sequence together.
			int idx = 1;
			StatementBinder.bind(insertUserInfo, idx++, euser.getBdUserId());
			StatementBinder.bind(insertUserInfo, idx++, euser.getUserName());
			StatementBinder.bind(insertUserInfo, idx++, euser.getSessionId());
			StatementBinder.bind(insertUserInfo, idx++, euser.getPhoneNumber());
			StatementBinder.bind(insertUserInfo, idx++, euser.getKubi());
			StatementBinder.bind(insertUserInfo, idx++, euser.getRegistType());
			// A null logout time is stored as 0L rather than NULL, so reading it back through
			// readUser gives the epoch date, not null.
			StatementBinder.bind(insertUserInfo, idx++, euser.getLogoutTime() != null ? euser.getLogoutTime()
					.getTime() : 0L);
			StatementBinder.bind(insertUserInfo, idx++, euser.getUserState());
			StatementBinder.bind(insertUserInfo, idx++, euser.getLoginType());
			StatementBinder.bind(insertUserInfo, idx++, euser.getLoginMarkTime() != null ? euser
					.getLoginMarkTime().getTime() : 0L);
			StatementBinder.bind(insertUserInfo, idx++, euser.getDkUserId());
			StatementBinder.bind(insertUserInfo, idx++, euser.getBduss());
			StatementBinder.bind(insertUserInfo, idx++, euser.getBdptoken());
			StatementBinder.bind(insertUserInfo, idx++, euser.getBaidu91UserId());
			StatementBinder.bind(insertUserInfo, idx++, euser.getBaidu91Token());
			// Positions 16 and 17 are bound only for non-null values. An SQLite parameter left
			// unbound is NULL, so the insert still succeeds. Version 3 reads never fill these
			// fields, so migrated rows keep them NULL.
			if (null != euser.getSessionId91()) {
				StatementBinder.bind(insertUserInfo, 16, euser.getSessionId91());
			}
			if (null != euser.getRamseckey91()) {
				StatementBinder.bind(insertUserInfo, 17, euser.getRamseckey91());
			}

			insertUserInfo.executeInsert();
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
			}
		}
		return res;
	}

	/**
	 * Reads every row of the old table, newest loginmarktime first, with the column list for that
	 * version. Rows for which readUser returns null are skipped. Any failure is rethrown as an
	 * SQLiteException carrying only the message text, and the cursor is closed in every case.
	 */
	private ArrayList<com.bridetra.platform.bean.UserInfoEntity> queryUsers(SQLiteDatabase db, int version) {
		ArrayList<com.bridetra.platform.bean.UserInfoEntity> userList = new ArrayList<com.bridetra.platform.bean.UserInfoEntity>();
		Cursor c = null;
		try {
			switch (version) {
			case DATABASE_VERSION_2:// >version1
				c = db.query(LOGINUSER_TABLE, userColumnsV2, null, null, null,
							null, "loginmarktime DESC");

				// moveToFirst is false on an empty table, so nothing is read and the returned list
				// is empty.
				if (c != null && c.moveToFirst()) {
					do {
						UserInfoEntity user = readUser(c,
									DATABASE_VERSION_2);
						if (user != null) {
							userList.add(user);
						}
					} while (c.moveToNext());
				}
				break;
			case DATABASE_VERSION_3:// >version2
				c = db.query(LOGINUSER_TABLE, userColumnsV3, null, null, null,
							null, "loginmarktime DESC");

				if (c != null && c.moveToFirst()) {
					do {
						UserInfoEntity user = readUser(c,
									DATABASE_VERSION_3);
						if (user != null) {
							userList.add(user);
						}
					} while (c.moveToNext());
				}

				break;

			}
		} catch (Exception e) {
			throw new SQLiteException(e.toString());
		}

		finally {
			if (c != null) {
				c.close();
			}
		}
		return userList;
	}
	/**
	 * Builds a UserInfoEntity from the cursor's current row, finding columns by name, so the order
	 * of userColumnsV2 and userColumnsV3 does not matter. Each name read here must be in the
	 * queried list, or getColumnIndex gives -1.
	 */
	private UserInfoEntity readUser(Cursor cursor, int version) {
		UserInfoEntity user = new UserInfoEntity();

		switch (version) {
		case DATABASE_VERSION_2: {
			// userid
			user.setDkUserId(cursor.getString(cursor.getColumnIndex(KEY_ROWID_V2)));
			// username
			user.setUserName(cursor.getString(cursor.getColumnIndex(KEY_USERNAME)));
			// sessionid
			user.setSessionId(cursor.getString(cursor.getColumnIndex(KEY_SESSIONID)));
			// phonenumber
			user.setPhoneNumber(cursor.getString(cursor.getColumnIndex(KEY_PHONENUMBER)));
			// kubi
			user.setKubi(cursor.getString(cursor.getColumnIndex(KEY_KUBI)));
			// registtype
			user.setRegistType(cursor.getInt(cursor.getColumnIndex(KEY_REGISTTYPE)));
			// logouttime
			long logoutTime = cursor.getLong(cursor.getColumnIndex(KEY_LOGOUTTIME));
			// A stored 0, which insertUser writes for a missing date, becomes new Date(0) here,
			// not null.
			user.setLogoutTime(new Date(logoutTime));
			// userstate
			user.setUserState(cursor.getInt(cursor.getColumnIndex(KEY_USERSTATE)));
			// 旧表的登录类型2 记为3,类型3 的用户不再读取
			int logintype = cursor.getInt(cursor.getColumnIndex(KEY_LOGINTYPE));
			// Old types 0 and 1 keep their value. For example, a row with 2 is stored as 3 after
			// migration.
			if (2 == logintype) {
				user.setLoginType(3);
			} else {
				if (3 == logintype) {
					return null;
				}
				user.setLoginType(logintype);
			}
			// loginmarktime
			long loginMarkTime = cursor.getLong(cursor.getColumnIndex(KEY_LOGINMARKTIME));
			user.setLoginMarkTime(new Date(loginMarkTime));
		}
			break;
			// Version 3 rows already hold bduserid and dkuserid. sessionid91 and ramseckey91 are
			// not in userColumnsV3, so those fields stay unset.
			case DATABASE_VERSION_3: {
				// bduserid
				user.setBdUserId(cursor.getString(cursor
						.getColumnIndex(com.bridetra.platform.store.LoginUserDatabase.KEY_ROWID_V3)));
				// username
				user.setUserName(cursor.getString(cursor.getColumnIndex(com.bridetra.platform.store.LoginUserDatabase.KEY_USERNAME)));
				// sessionid
				user.setSessionId(cursor.getString(cursor.getColumnIndex(com.bridetra.platform.store.LoginUserDatabase.KEY_SESSIONID)));
				// phonenumber
				user.setPhoneNumber(cursor.getString(cursor.getColumnIndex(com.bridetra.platform.store.LoginUserDatabase.KEY_PHONENUMBER)));
				// kubi
				user.setKubi(cursor.getString(cursor.getColumnIndex(com.bridetra.platform.store.LoginUserDatabase.KEY_KUBI)));
				// registtype
				user.setRegistType(cursor.getInt(cursor.getColumnIndex(com.bridetra.platform.store.LoginUserDatabase.KEY_REGISTTYPE)));
				// logouttime
				long logoutTime = cursor.getLong(cursor.getColumnIndex(com.bridetra.platform.store.LoginUserDatabase.KEY_LOGOUTTIME));
				user.setLogoutTime(new Date(logoutTime));
				// userstate
				user.setUserState((cursor.getInt(cursor.getColumnIndex(com.bridetra.platform.store.LoginUserDatabase.KEY_USERSTATE))));
				// logintype, loginmarktime
				user.setLoginType(cursor.getInt(cursor.getColumnIndex(com.bridetra.platform.store.LoginUserDatabase.KEY_LOGINTYPE)));
				long loginMarkTime = cursor.getLong(cursor.getColumnIndex(com.bridetra.platform.store.LoginUserDatabase.KEY_LOGINMARKTIME));
				user.setLoginMarkTime(new Date(loginMarkTime));
				// dkuid
				user.setDkUserId(cursor.getString(cursor.getColumnIndex(com.bridetra.platform.store.LoginUserDatabase.KEY_DKUID)));
				// bduss
				user.setBduss(cursor.getString(cursor.getColumnIndex(com.bridetra.platform.store.LoginUserDatabase.KEY_BDUSS)));
				// bdptoken
				user.setBdptoken(cursor.getString(cursor.getColumnIndex(com.bridetra.platform.store.LoginUserDatabase.KEY_BDPTOKEN)));
				// 第三方登陆91id
				user.setBaidu91UserId(cursor.getString(cursor.getColumnIndex(com.bridetra.platform.store.LoginUserDatabase.KEY_BAIDU91_USERID)));
				// 第三方登陆91 token
				user.setBaidu91Token(cursor.getString(cursor.getColumnIndex(com.bridetra.platform.store.LoginUserDatabase.KEY_BAIDU91_TOKEN)));
			}
			break;
		}
		return user;
	}
	/**
	 * 
	 * @return null if user table is empty
	 * 
	 */
	public SynLoginUserInfo getLoginUser() {
		// Returns the user with the latest loginmarktime, or null when the table is empty. Any
		// exception is rethrown as an SQLiteException with the original text. The finally block
		// runs on every path, including the early null return.
		SQLiteDatabase db = null;
		SynLoginUserInfo synLoginUserInfo = null;
		Cursor cursor = null;
		try {
			if (dbHelper == null) {
				dbHelper = new DbHelper(context);
			}
			db = dbHelper.getReadableDatabase();
			cursor = db.query(LOGINUSER_TABLE,
					loginQueryColumns, null, null, null, null,
					"loginmarktime DESC");

			// if the table is null
			if (cursor == null
					|| cursor.getCount() == 0) {
				return null;
			}
			// Only the first row under loginmarktime DESC is used, even when the table holds
			// several users.
			cursor.moveToFirst();
			{

				synLoginUserInfo = new SynLoginUserInfo();
				synLoginUserInfo.setBduid(cursor.getString(cursor
						.getColumnIndex(KEY_ROWID_V3)));
				synLoginUserInfo.setDkuid(cursor.getString(cursor
						.getColumnIndex(KEY_DKUID)));
				synLoginUserInfo.setDktoken(cursor.getString(cursor
						.getColumnIndex(KEY_SESSIONID)));
				synLoginUserInfo.setUid_91(cursor.getString(cursor
						.getColumnIndex(KEY_BAIDU91_USERID)));
				synLoginUserInfo.setToken_91(cursor.getString(cursor
						.getColumnIndex(KEY_BAIDU91_TOKEN)));
				synLoginUserInfo.setSessionid_91(cursor.getString(cursor
						.getColumnIndex(KEY_SESSIONID91)));
				synLoginUserInfo.setRamseckey_91(cursor.getString(cursor
						.getColumnIndex(KEY_RAMSECKEY91)));
				// 用户名
				synLoginUserInfo.setUsername(cursor.getString(cursor
						.getColumnIndex(KEY_USERNAME)));

				// login_type 登录类型
				switch (cursor.getInt(cursor.getColumnIndex(KEY_LOGINTYPE))) {
				case 0:

					synLoginUserInfo
							.setLogintype(SynLoginUserInfo.LoginType.USER_LOGINTYPE_VISITOR);
					break;
				case 1:

					synLoginUserInfo
							.setLogintype(SynLoginUserInfo.LoginType.USER_LOGINTYPE_BRIDETRA);
					break;
				case 2:

					synLoginUserInfo
							.setLogintype(SynLoginUserInfo.LoginType.USER_LOGINTYPE_91);
					break;
				case 3:
					synLoginUserInfo
							.setLogintype(SynLoginUserInfo.LoginType.USER_LOGINTYPE_BAIDU);
					break;

				}

				LoginUserInfo loginUserInfo = new LoginUserInfo();

				loginUserInfo.setBdUserId(cursor.getString(cursor
						.getColumnIndex(KEY_ROWID_V3)));
				loginUserInfo.setDkUserId(cursor.getString(cursor
						.getColumnIndex(KEY_DKUID)));
				loginUserInfo.setUserName(cursor.getString(cursor
						.getColumnIndex(KEY_USERNAME)));

				loginUserInfo.setSessionId(cursor.getString(cursor
						.getColumnIndex(KEY_SESSIONID)));
				loginUserInfo.setBduss(cursor.getString(cursor
						.getColumnIndex(KEY_BDUSS)));
				loginUserInfo.setBdptoken(cursor.getString(cursor
						.getColumnIndex(KEY_BDPTOKEN)));

				loginUserInfo
						.setUid91(cursor
								.getString(cursor
										.getColumnIndex(com.bridetra.platform.store.LoginUserDatabase.KEY_BAIDU91_USERID)));
				loginUserInfo
						.setToken91(cursor
								.getString(cursor
										.getColumnIndex(com.bridetra.platform.store.LoginUserDatabase.KEY_BAIDU91_TOKEN)));
				loginUserInfo.setLoginType(cursor.getInt(cursor
						.getColumnIndex(KEY_LOGINTYPE)));
				loginUserInfo.setUid91(cursor.getString(cursor
						.getColumnIndex(KEY_SESSIONID91)));
				loginUserInfo.setToken91(cursor.getString(cursor
						.getColumnIndex(KEY_RAMSECKEY91)));

			}
		} catch (Exception e) {
			throw new SQLiteException(e.toString());
		}

		finally {
			// The database is closed before the cursor, and the helper is then released, so a
			// second getLoginUser call on the same object builds a new dbHelper.
			if (db != null) {
				db.close();
			}
			if (cursor != null) {
				cursor.close();
			}
			if (dbHelper != null) {
				releaseHelper();
			}
		}

		return synLoginUserInfo;
	}

	private synchronized void releaseHelper() {
		dbHelper = null;
	}
	private static final String[] loginTypeColumns = new String[] {
		KEY_LOGINTYPE, // 0
		KEY_REGISTTYPE, // 1
		KEY_USERNAME// 2
	};
	/**
	 * Every column getLoginUser reads must be listed here, since getColumnIndex returns -1 for one
	 * that is missing. Phone number, kubi, the time columns and d1–d3 are not selected.
	 */
	private static final String[] loginQueryColumns = {// loginQueryColumns

		KEY_ROWID_V3, KEY_DKUID, KEY_USERNAME, KEY_SESSIONID,
		KEY_BDUSS, KEY_BDPTOKEN,
		// 第三方sdk登陆，支持uid token, sessionID,ramseckey
		KEY_BAIDU91_USERID, KEY_BAIDU91_TOKEN, KEY_LOGINTYPE,
		KEY_SESSIONID91, KEY_RAMSECKEY91};
	private static final String[] allUserColumns = new String[] {// allUserColumns

		KEY_ROWID_V3, // 0
		KEY_USERNAME, // 1
		KEY_SESSIONID, // 2
		KEY_PHONENUMBER, // 3
		KEY_KUBI, // 4
		KEY_REGISTTYPE, // 5
		KEY_LOGOUTTIME, // 6
		KEY_USERSTATE, // 7
		KEY_LOGINTYPE, // 8
		KEY_LOGINMARKTIME, // 9
		KEY_DKUID, // 10
		KEY_BDUSS, // 11
		KEY_BDPTOKEN, // 12
		KEY_BAIDU91_USERID, // 13
		KEY_BAIDU91_TOKEN, // 14
		KEY_SESSIONID91, // 15
		KEY_RAMSECKEY91, // 16
		KEY_D1, // 17
		KEY_D2, // 18
		KEY_D3};
	// 版本3 表的列
	private static final String[] userColumnsV3 = new String[] {

		KEY_ROWID_V3, // 0
		KEY_USERNAME, // 1
		KEY_SESSIONID, // 2
		KEY_PHONENUMBER, // 3
		KEY_KUBI, // 4
		KEY_REGISTTYPE, // 5
		KEY_LOGOUTTIME, // 6
		KEY_USERSTATE, // 7
		KEY_LOGINTYPE, // 8
		KEY_LOGINMARKTIME, // 9
		KEY_DKUID, // 10
		KEY_BDUSS, // 11
		KEY_BDPTOKEN, // 12
		KEY_BAIDU91_USERID, // 13
		KEY_BAIDU91_TOKEN, // 14

	};// 版本2 表的列
	/**
	 * In the version 2 layout the id is userid, and it has no dkuserid, bduss, token or 91
	 * columns. d1–d3 are selected, but readUser never reads them.
	 */
	private static final String[] userColumnsV2 = new String[] {

		KEY_ROWID_V2, // 0
		KEY_USERNAME, // 1
		KEY_SESSIONID, // 2
		KEY_PHONENUMBER, // 3
		KEY_KUBI, // 4
		KEY_REGISTTYPE, // 5
		KEY_LOGOUTTIME, // 6
		KEY_USERSTATE, // 7
		KEY_LOGINTYPE, // 8
		KEY_D1, // 9
		KEY_D2, // 10
		KEY_D3, // 11
		KEY_LOGINMARKTIME // 12
	};

}
