package com.evralio.game;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Key-value store of a game, such as its best times, kept in the SQLite database file named by
 * the game's database id; every instance opened with the same id reads and writes one store.
 */
public class GameDatabase extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_VALUES = "game_values";
	private static final String COLUMN_KEY = "key";
	private static final String COLUMN_VALUE = "value";

	public GameDatabase(Context context, String gameDBId) {
		// The file name is the game's database id, so the level list and the puzzle screen share
		// one store when they pass the same id.
		super(context, gameDBId, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The key is the primary key, so there is at most one row per key, and that is what lets
		// updateValue replace a value.
		db.execSQL("CREATE TABLE " + TABLE_VALUES + " (" + COLUMN_KEY + " TEXT PRIMARY KEY, "
				+ COLUMN_VALUE + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Returns the value stored under the key, or null when there is none.
	 */
	public String selectValue(String key) {
		Cursor cursor = getReadableDatabase().query(TABLE_VALUES, new String[] { COLUMN_VALUE },
				COLUMN_KEY + " = ?", new String[] { key }, null, null, null);
		try {
			// A key with no row gives no first row, so a missing value reads as null and not as an
			// error.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			// The cursor is closed even when reading the value throws.
			cursor.close();
		}
	}

	/**
	 * Stores the value under the key, replacing an earlier one.
	 */
	public void updateValue(String key, String value) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_KEY, key);
		values.put(COLUMN_VALUE, value);
		// On a key that is already stored, REPLACE drops the old row and inserts the new one, so a
		// second write overwrites instead of failing.
		getWritableDatabase().insertWithOnConflict(TABLE_VALUES, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}
}
