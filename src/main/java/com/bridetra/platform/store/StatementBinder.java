package com.bridetra.platform.store;

import android.database.sqlite.SQLiteStatement;

public class StatementBinder {

	/**
	 * A null value is bound as SQL null.
	 */
	public static void bind(SQLiteStatement statement, int index, String value) {
		if (value == null) {
			statement.bindNull(index);
		} else {
			statement.bindString(index, value);
		}
	}

	public static void bind(SQLiteStatement statement, int index, long value) {
		statement.bindLong(index, value);
	}
}
