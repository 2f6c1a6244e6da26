/*
 * Defines the app's SQLite schema at version 1 with two tables. DOC_CHILD holds user, notice,
 * title, content, child and image columns, and DownloadImg holds image bytes with their path.
 * SQLiteOpenHelper calls onCreate when the database file is first created. It calls onUpgrade when
 * the stored version is lower than DATABASE_VERSION. The upgrade drops both tables and rebuilds
 * them, so all stored rows are lost.
 */
package com.valritia.productions.gardenworld.mcheck.sqlite;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 管理数据库类
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "com.valritia.productions.gardenworld.attendance.db";
	
	public static final String TABLE_NAME_DOC_CHILD = "DOC_CHILD";
	public static final String TABLE_NAME_DOWNLOADIMG = "DownloadImg";
	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version, DatabaseErrorHandler errorHandler) {
		super(context, name, factory, version, errorHandler);

	}

	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	/**
	 * DBManager uses this constructor, which fixes the file name and version.
	 */
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuffer sBuffer = new StringBuffer();

		sBuffer.append("CREATE TABLE [" + TABLE_NAME_DOC_CHILD + "] (");
		// With AUTOINCREMENT, SQLite never reuses the id of a deleted row.
		sBuffer.append("[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");
		sBuffer.append("[user_id] TEXT,");
		sBuffer.append("[notifice_id] TEXT,");
		sBuffer.append("[title] TEXT,");
		sBuffer.append("[content] INTEGER,");
		sBuffer.append("[child_name] TEXT,");
		sBuffer.append("[child_id] TEXT,");
		sBuffer.append("[sendsign] TEXT,");
		// LONG is not a standard SQLite type name, so the column gets NUMERIC affinity and stores
		// whole-number timestamps as integers.
		sBuffer.append("[notificationDate] LONG,");
		sBuffer.append("[imtype] TEXT,");
		sBuffer.append("[imgs] TEXT )");
		db.execSQL(sBuffer.toString());
		
		StringBuffer sBuffer1 = new StringBuffer();
		sBuffer1.append("CREATE TABLE [" + TABLE_NAME_DOWNLOADIMG + "] (");
		sBuffer1.append("[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");
		sBuffer1.append("[imgpath] TEXT,");
		// DBManager reads this column back with getBlob, keyed by imgpath.
		sBuffer1.append("[resource_img] BLOB)");
		db.execSQL(sBuffer1.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_DOC_CHILD);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_DOWNLOADIMG);
		// Both tables are rebuilt empty after the drops.
		onCreate(db);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

}
