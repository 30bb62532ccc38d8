package com.renvotec.todolistlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

public class DbHelper extends SQLiteOpenHelper {
	
	// version 2 adds the hide_done column to categories
	private static final int DATABASE_VERSION = 2;
	private static final String DATABASE_NAME = "todolist.db";
	private Context context;
	
	DbHelper(Context c) {
		super(c, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = c;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// New installs get hide_done here directly, so onUpgrade runs only for databases created
		// at version 1.
		db.execSQL("CREATE TABLE IF NOT EXISTS items ("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "item TEXT, " + "category INTEGER, " + "done INTEGER DEFAULT 0, " + "sort INTEGER);");
		db.execSQL("CREATE TABLE IF NOT EXISTS categories ("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT, " + "name TEXT, "
				+ "open INTEGER DEFAULT " + "1, " + "hide_done INTEGER DEFAULT 0);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each step i moves the schema from version i to i+1, so going from 1 to 2 runs case 1
		// once and a later jump would run each step in order.
		for (int i = oldVersion; i < newVersion; i++) {
			switch (i) {
			case 1:
				db_upgrade_2(db);
				break;
			// Add a case here for each user release
			}
		}
	}

	private void db_upgrade_2(SQLiteDatabase db) {
		// add the categories.hide_done column
		db.execSQL("ALTER TABLE categories ADD hide_done INTEGER DEFAULT 0;");
	}

	/**
	 * Runs with no result and drops any error, so a bad statement just leaves the data unchanged.
	 */
	public void execSQL(String sql) {
		SQLiteDatabase sqlDb = getWritableDatabase();
		try {
			sqlDb.execSQL(sql);
		} catch (Exception e) {
		}
		sqlDb.close();
	}

	public Cursor rawQuery(String sql, String params) {
		return rawQuery(sql);
	}

	/**
	 * Returns null if the query throws; otherwise the cursor is already moved to its first row.
	 */
	public Cursor rawQuery(String sql) {
		Cursor cursor = null;
		SQLiteDatabase sqlDb = getReadableDatabase();
		try {
			cursor = sqlDb.rawQuery(sql, null);
			cursor.moveToFirst();
		} catch (Exception e) {
		}
		sqlDb.close();
		return cursor;
	}

	/**
	 * sqlite_sequence holds the highest id given out by the AUTOINCREMENT categories table; with
	 * no row yet, for example before any category insert, this returns 0.
	 */
	public long getLastCatId() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("sqlite_sequence", new String[] { "seq" },
				"name = ?", new String[] { "categories" }, null, null, null,
				null);
		long seq = 0;
		if (cursor.moveToFirst()) {
			int seq_index = cursor.getColumnIndex("seq");
			seq = cursor.getLong(seq_index);
		}
		cursor.close();
		return seq;
	}

	/**
	 * simpleQueryForLong reads the first column of the first row, so the SQL should be a
	 * single-value query such as a COUNT; any failure gives 0.
	 */
	public long countSQL(String sql) {
		SQLiteDatabase sqlDb = getReadableDatabase();
		long returnVal = 0;
		try (SQLiteStatement statement = sqlDb.compileStatement(sql)) {
			returnVal = statement.simpleQueryForLong();
		} catch (Exception e) {
		}
		sqlDb.close();
		return returnVal;
	}

	
	//for changing the sort field of the item
	public void updateSort(int itemId, int sort){
		SQLiteDatabase sqlDb = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("sort", sort);
		sqlDb.update("items", values, "id=" + itemId, null);
	}
	
	
	// copies data from the old "todolist" database into this one, then deletes the old one
	public void upgradeDatabase() {
		SQLiteDatabase sqlDb = getWritableDatabase();
		String[] databases = context.databaseList();
		boolean exists = false;
		// The old database is detected by name only; if it is absent, nothing is copied.
		for (int i = 0; i < databases.length; i++) {
			if (databases[i].equals("todolist"))
				exists = true;
		}
		if (exists) {
			SQLiteDatabase oldDB = context.openOrCreateDatabase("todolist",
					SQLiteDatabase.CREATE_IF_NECESSARY, null);
			// read categories from old, insert into new
			String sql = "SELECT * FROM categories";
			Cursor cursor = null;
			try {
				cursor = oldDB.rawQuery(sql, null);
			} catch (Exception e) {
			}
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					// execute an insert and grab the id of inserted item
					ContentValues values = new ContentValues();
					// Columns 1 and 2 of the old categories table are read by position as name and
					// open.
					values.put("name", cursor.getString(1));
					values.put("open", cursor.getInt(2));
					// Old and new category ids can differ, so the id returned by this insert is
					// used for the category's items.
					long catId = sqlDb.insert("categories", "", values);
					// for each category, grab all the items, and insert
					// them also
					String sql2 = "SELECT * FROM items WHERE category = "
							+ cursor.getInt(0)
							+ " ORDER BY (item) COLLATE NOCASE";
					Cursor cursor2 = null;
					try {
						cursor2 = oldDB.rawQuery(sql2, null);
					} catch (Exception e) {
					}
					if (cursor2.getCount() > 0 && cursor2.moveToFirst()) {
						for (int j = 0; j < cursor2.getCount(); j++) {
							cursor2.moveToPosition(j);
							ContentValues values2 = new ContentValues();
							values2.put("item", cursor2.getString(1));
							values2.put("category", catId);
							values2.put("done", cursor2.getInt(3));
							// Items come sorted by text ignoring case, so j gives them sort values
							// 0, 1, 2 in that order.
							values2.put("sort", j);
							sqlDb.insert("items", "", values2);
						}
					}
					cursor2.close();
				}
			}
			cursor.close();
			oldDB.close();
			sqlDb.close();
			context.deleteDatabase("todolist");
		}
	}
}
