/*
 * Creates the local SQLite database on first open, with one bank_bin table that holds card
 * prefixes together with the bank name, card type and logo.
 */
package com.elmera.ewater.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "cgcm.db"; // 数据库名称
	private static final int VERSION = 1; // 数据库版本
	
	public DBHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// lid autoincrements, so inserts can leave it out, and the other four text columns accept
		// null.
		String createTableSql = "create table bank_bin " +
				"(" +
				"lid integer primary key autoincrement," +
				"card_bin varchar(100)," +
				"bank_name varchar(100)," +
				"card_type varchar(100)," +
				"bank_logo varchar(100)" +
				")";
		db.execSQL(createTableSql);
	}

	/**
	 * VERSION stays at 1, so SQLiteOpenHelper does not call this until that constant is raised.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	
	}
	
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

}
