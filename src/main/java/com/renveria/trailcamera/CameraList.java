/*
 * Loads every row of the sifar4g table into CameraEntry objects in query order, each holding that
 * row's phone, name and the table name. The database is opened and closed inside the constructor,
 * so the list is a snapshot, and seeing changes needs a new CameraList.
 */
package com.renveria.trailcamera;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

final class CameraList {
	
	static final class CameraEntry {
		String table;
		String phone;
		String name;
		public CameraEntry(String table, String phone, String name) {
			this.table = table;
			this.phone = phone;
			this.name = name;
		}
	}

	/**
	 * Each holds the last row read, so after construction they match the final entry, or stay null
	 * for an empty table.
	 */
	public String phone;
	public String name;
	public ArrayList cameras = new ArrayList();
	
	public String tableName = "sifar4g";
	public CameraList() {
		
		SQLiteDatabase database = MainActivity.dbHelper.getReadableDatabase();
		Cursor cc = database.query(tableName, new String[]{"pphone", "name"}, null, null, null, null, null);
		
		if (cc.moveToFirst()) {
			int columnIndexphone = cc.getColumnIndex("pphone");
			int columnIndexname = cc.getColumnIndex("name");
			do {
				phone = cc.getString(columnIndexphone);
				name = cc.getString(columnIndexname);
				cameras.add(new CameraList.CameraEntry(tableName, phone, name));
			} while (cc.moveToNext());

		}
		cc.close();
		database.close();
	}
}
