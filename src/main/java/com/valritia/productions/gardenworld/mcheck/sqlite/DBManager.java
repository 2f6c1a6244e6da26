/*
 * Stores and reads downloaded-image rows (id, path, image bytes) in the DownloadImg table through
 * one writable database handle opened in the constructor. Inserts run in a transaction and deletes
 * match by id. Lookups by path, or over the whole table, copy the cursor columns into
 * DownLoadImageEntity objects. closeDB closes the shared handle, so the other methods need a new
 * manager afterwards.
 */
package com.valritia.productions.gardenworld.mcheck.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valritia.productions.gardenworld.mcheck.entity.DownLoadImageEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理数据库类
 * 
 */
public class DBManager {
	private DatabaseHelper helper;
	private SQLiteDatabase db;

	public DBManager(Context context) {
		helper = new DatabaseHelper(context);
		// 因为getWritableDatabase内部调用了mContext.openOrCreateDatabase(mName,
		// 0,mFactory);
		// 所以要确保context已初始化,我们可以把实例化DBManager的步骤放在Activity的onCreate里
		db = helper.getWritableDatabase();
	}
	
	/*
	 * add downloaded image
	 */
	public void addDownLoadImage(DownLoadImageEntity entity) {
		db.beginTransaction();
		try {
			// A null first value lets SQLite assign the autoincrement _id. The two parameters fill
			// imgpath and resource_img in column order.
			db.execSQL(
					"INSERT INTO DownloadImg VALUES(null, ?,?)",
					new Object[] { entity.getPath(), entity.getResource() });
			db.setTransactionSuccessful();
		} finally {
			// If execSQL threw, the transaction was never marked successful, so ending it rolls
			// the insert back.
			db.endTransaction();
		}
	}
	
	/*
	 * delete downloaded image record
	 */
	public void deleteDownLoadImage(DownLoadImageEntity entity) {
		db.delete(DatabaseHelper.TABLE_NAME_DOWNLOADIMG, "_id = ?", new String[] { String.valueOf(entity.getId()) });
	}
	
	/*
	 * query downLoadFile
	 */
	
	public DownLoadImageEntity queryDownLoadimg(String path) {
		DownLoadImageEntity entity = new DownLoadImageEntity();
		Cursor c = null;
		// Null columns selects every column of the row.
		String [] columns = null;
		try {
			c = db.query(DatabaseHelper.TABLE_NAME_DOWNLOADIMG,
					columns,
					"imgpath=?",
					new String[] { String.valueOf(path)},
					null, null, null);
			
			} catch (Exception ex) {
				System.out.print("查询图片游标出错："+ex.getMessage());
				// If the query fails, the caller gets an entity with default fields rather than
				// null.
				return entity;
			} 
			// Only the first matching row is read. With no match, the entity keeps its default id,
			// path and bytes.
			if(c.moveToFirst()){
				entity.setId(c.getInt(c.getColumnIndex("_id")));
				entity.setPath(c.getString(c.getColumnIndex("imgpath")));
				entity.setResource(c.getBlob(c.getColumnIndex("resource_img")));
			}
			c.close();
		return entity;
	}
	public List<DownLoadImageEntity> queryAllDownLoadimg() {
		ArrayList<DownLoadImageEntity> entities = new ArrayList<DownLoadImageEntity>();
		Cursor c = db.rawQuery("SELECT * FROM " + DatabaseHelper.TABLE_NAME_DOWNLOADIMG, null);
		// The cursor starts before the first row, so moveToNext visits every row. An empty table
		// gives an empty list.
		while (c.moveToNext()) {
			DownLoadImageEntity entity = new DownLoadImageEntity();
			entity.setId(c.getInt(c.getColumnIndex("_id")));
			entity.setPath(c.getString(c.getColumnIndex("imgpath")));
			entity.setResource(c.getBlob(c.getColumnIndex("resource_img")));
			entities.add(entity);
		}
		c.close();
		return entities;
	}

	// 关闭数据库
	public void closeDB() {
		db.close();
	}
	
}
