/*
 * Creates the address dictionary table when SQLiteOpenHelper first creates the database, then
 * fills it one row per line from a CSV asset of id, parent id and name. TableField supplies the
 * table and column names. The context kept by the constructor is needed later to open that asset.
 */
package com.cyvalor.scroedupro.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Runs only when the database file does not exist yet, and creates the address dictionary table,
 * filled from assets/address.csv: 中国 (parent_id 0), then its provinces, cities and districts.
 */
public class DBOpenHelper extends SQLiteOpenHelper{

	// 地区字典数据：每行 id,parent_id,name
	private static final String ADDRESS_DICT_FILE = "address.csv";
	private final Context context;
	
	public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(TableField.CREATE_ADDRESS_DICT_SQL);
		String sql = "insert into " + TableField.TABLE_ADDRESS_DICT + "(" + TableField.ADDRESS_DICT_FIELD_ID + ","
				+ TableField.ADDRESS_DICT_FIELD_PARENTID + "," + TableField.ADDRESS_DICT_FIELD_NAME + ") values(?,?,?)";
		// The asset is decoded as UTF-8 so non-ASCII names keep their text, and try-with-resources
		// closes the stream even if a row fails.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(ADDRESS_DICT_FILE), "UTF-8"))) {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] field = line.split(",");
				// Rows that do not split into exactly three fields are skipped silently; since
				// split drops trailing empty parts, "1,0," gives two fields and is skipped, while
				// "1,0,x" inserts id 1, parent 0, name x.
				if (field.length == 3) {
					db.execSQL(sql, new Object[]{Integer.parseInt(field[0].trim()), Integer.parseInt(field[1].trim()), field[2].trim()});
				}
			}
		} catch (IOException e) {
			// A missing or unreadable asset is rethrown unchecked, so database creation fails
			// instead of going on with an empty table.
			throw new RuntimeException("address dictionary " + ADDRESS_DICT_FILE, e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
