/*
 * Keeps all records in one SQLite table whose columns are the MainActivity.DB_COL_* names, each of
 * type TEXT except the autoincrement _id. Callers pass a map from column name to value.
 * insertRecord stores that map as a row. retrieveRecords and deleteRecord turn its keys into an
 * AND-joined filter through where and bind its values as parameters.
 */
package com.beltator.prismmarathinatakvideo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.beltator.prismmarathinatakvideo.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The local database: one table for every record type, its columns named by MainActivity.DB_COL_*.
 * A query matches every column given, its values passed as parameters.
 */
public class DbConnection extends SQLiteOpenHelper {
	static final String TABLE = "records";
	static final String[] COLUMNS = {MainActivity.DB_COL_TYPE, MainActivity.DB_COL_SRV_ID,
			MainActivity.DB_COL_FOREIGN_KEY, MainActivity.DB_COL_NAME, MainActivity.DB_COL_TITLE,
			MainActivity.DB_COL_SUB, MainActivity.DB_COL_CONTENT, MainActivity.DB_COL_URL,
			MainActivity.DB_COL_CAPTION, MainActivity.DB_COL_TIMESTAMP, MainActivity.DB_COL_EXTRA_1,
			MainActivity.DB_COL_EXTRA_2, MainActivity.DB_COL_EXTRA_3, MainActivity.DB_COL_EXTRA_4,
			MainActivity.DB_COL_EXTRA_5, MainActivity.DB_COL_EXTRA_6, MainActivity.DB_COL_EXTRA_7,
			MainActivity.DB_COL_EXTRA_10};
	SQLiteDatabase db;

	public DbConnection(Context context) {
		// Version 1 with an empty onUpgrade; getWritableDatabase opens the file at once and runs
		// onCreate when the file does not yet exist.
		super(context, "prism.db", null, 1);
		db = getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder("CREATE TABLE " + TABLE + " (" + MainActivity.DB_COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT");
		for (String col : COLUMNS) sql.append(", ").append(col).append(" TEXT");
		db.execSQL(sql.append(")").toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public boolean isOpen() {
		return db != null && db.isOpen();
	}

	/**
	 * True when the database can take a query and a write now.
	 */
	public boolean isAvailable() {
		return isOpen() && !db.isReadOnly();
	}

	public long insertRecord(HashMap<String, String> record) {
		ContentValues values = new ContentValues();
		for (Map.Entry<String, String> e : record.entrySet()) values.put(e.getKey(), e.getValue());
		// Returns the new row's _id, which callers use as the foreign_key of child records, or -1
		// when the insert fails.
		return db.insert(TABLE, null, values);
	}

	public ArrayList<HashMap<String, String>> retrieveRecords(HashMap<String, String> columns) {
		ArrayList<HashMap<String, String>> records = new ArrayList<>();
		// keySet and values of the same unchanged HashMap iterate in matching order, so each ?
		// gets its own column's value. Rows come back in _id order, with every column, _id
		// included, as a string.
		Cursor c = db.query(TABLE, null, where(columns), columns.values().toArray(new String[0]), null, null, MainActivity.DB_COL_ID);
		while (c.moveToNext()) {
			HashMap<String, String> record = new HashMap<>();
			for (int i = 0; i < c.getColumnCount(); i++) record.put(c.getColumnName(i), c.getString(i));
			records.add(record);
		}
		c.close();
		return records;
	}

	/**
	 * The local _id of the first matching record, or null.
	 */
	public String retrieveId(HashMap<String, String> columns) {
		ArrayList<HashMap<String, String>> records = retrieveRecords(columns);
		// The first record has the lowest _id, since retrieveRecords sorts by it.
		return records.isEmpty() ? null : records.get(0).get(MainActivity.DB_COL_ID);
	}

	public int deleteRecord(HashMap<String, String> columns) {
		return db.delete(TABLE, where(columns), columns.values().toArray(new String[0]));
	}

	static String where(HashMap<String, String> columns) {
		// Starting with the always-true 1 lets every column append the same " AND col = ?". {type:
		// item} gives "1 AND type = ?", and an empty map gives "1", which matches, and so deletes,
		// every row.
		StringBuilder where = new StringBuilder("1");
		for (String col : columns.keySet()) where.append(" AND ").append(col).append(" = ?");
		return where.toString();
	}
}
