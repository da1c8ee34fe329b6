package com.cyvalor.scroedupro.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Runs only when the database file does not exist yet, and creates the address dictionary table.
 */
public class DBOpenHelper extends SQLiteOpenHelper{

	
	public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(TableField.CREATE_ADDRESS_DICT_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
