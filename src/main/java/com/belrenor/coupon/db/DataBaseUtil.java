/*
 * Stores favorite title strings in a local SQLite table named favorite. A caller builds the
 * utility with a Context, calls open to get a writable database, then inserts, checks or lists
 * titles, and ends with closeDataBase. Inserting first looks for a row with the same title and
 * skips duplicates. The nested helper creates the table on first use and drops and recreates it on
 * upgrade, which discards saved rows.
 */
package com.belrenor.coupon.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belrenor.android.util.LogUtils;

import java.util.ArrayList;

public class DataBaseUtil {
	private Context _context;
	private SQLiteDatabase database;
	private DatabaseHelper databaseHelper;

	public DataBaseUtil(Context ctx) {
		this._context = ctx;
	}

	/**
	 * Must run before any other data method, because database stays null until this sets it.
	 */
	public DataBaseUtil open() throws SQLException {
		databaseHelper = new DatabaseHelper(_context);
		database = databaseHelper.getWritableDatabase();
		return this;
	}

	public void closeDataBase() {
		if (database != null)
			database.close();
	}

	public boolean insertData(String title) {
		boolean isExist = checkExist(title);
		if (isExist)
			return false;
		ContentValues initialValues = new ContentValues();
		initialValues.put("title", title);
		// insert returns the new row id, or -1 on error, so a positive value means the row was
		// added.
		long ret = database.insert("favorite", null, initialValues);
		return ret > 0;
	}

	public boolean checkExist(String title) {
		String sql = "select * from favorite where title=?";
		LogUtils.log("sql====", sql);
		Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(title) });
		return cursor != null && cursor.getCount() > 0;
	}

	public void deleteTitle(String title) {
		String sql = "delete from favorite ";
		database.execSQL(sql);
	}

	/**
	 * Newest rows come first because autoincrement ids only grow. Returns null, not an empty list,
	 * when the table has no rows.
	 */
	public ArrayList<String> selectAllData() {
		ArrayList<String> arrayList = new ArrayList<String>();
		String sql = "select * from favorite order by id desc";
		Cursor cursor = database.rawQuery(sql, null);
		if (cursor == null || cursor.getCount() <= 0) {
			cursor.close();
			return null;
		}
		while (cursor.moveToNext()) {
			String name = cursor.getString(cursor.getColumnIndex("title"));
			arrayList.add(name);
		}
		cursor.close();

		return arrayList;
	}

	public static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			// SQLiteOpenHelper compares version 4 with the version stored in the file to choose
			// between onCreate and onUpgrade.
			super(context, "favorite2.db", null, 4);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			String sql = "CREATE TABLE favorite (id INTEGER primary key autoincrement ,title text);";
			LogUtils.log("test", sql);
			db.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS favorite;");
			onCreate(db);

		}
	}
}
