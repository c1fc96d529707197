/*
 * Reads and writes rows of the xq_media_info table through the shared DatabaseHelper instance,
 * using the context and table name held by UploadTable. insert and update build SQL from the keys
 * of an untyped HashMap, binding values as strings and never writing _id; insert then returns the
 * new row id. markSynced and decrementUncount change one row by _id and both also set its id
 * column, while queryById2 returns an open cursor for one row.
 */
package net.synero.shzh.xqcheck.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 影像信息数据操作类
 * 
 */
public final class MediaInfoDao extends UploadTable {
	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public MediaInfoDao(Context context) {
		super(context, "xq_media_info");
	}

	/**
	 * 插入影像信息
	 * 
	 * @param values
	 *            属性集合（不包含主键）
	 * @return 影像信息记录主键
	 */
	public int insert(HashMap values) {
		SQLiteDatabase db = DatabaseHelper.getInstance(this.context)
				.getWritableDatabase();
		String keys = "", vals = "";
		List<String> args = new ArrayList<String>();
		// Columns and values are appended in the same pass, so the nth column matches the nth
		// placeholder and argument; each value must be a String or null, and null is bound as the
		// text null because String.valueOf receives it as an Object.
		for (Map.Entry entry : (Set<Map.Entry>) values.entrySet()) {
			if (!"_id".equals(entry.getKey())) {
				keys += (String) entry.getKey() + ",";
				vals += "?,";
				args.add(String.valueOf((String) entry.getValue()));
			}
		}
		// Trims the trailing comma, e.g. message,media, becomes message,media.
		if (keys.endsWith(","))
			keys = keys.substring(0, keys.length() - 1);
		if (vals.endsWith(","))
			vals = vals.substring(0, vals.length() - 1);
		db.execSQL(String.format("insert into %1$s(%2$s) values(%3$s)",
				this.table, keys, vals), args.toArray());
		// The query yields one row per table row, each holding the rowid of this connection's last
		// insert, so the first row is enough; 0 is returned only if no row comes back.
		Cursor cursor = db.rawQuery(String.format(
				"select last_insert_rowid() from %1$s", this.table), null);
		int id = 0;
		if (cursor.moveToFirst()) {
			id = cursor.getInt(0);
		}
		cursor.close();
		return id;
	}

	/**
	 * 根据主键更新影像信息
	 * 
	 * @param values
	 *            影像属性
	 * @param keyId
	 *            主键
	 */
	public void update(HashMap values, String keyId) {
		SQLiteDatabase db = DatabaseHelper.getInstance(this.context)
				.getWritableDatabase();
		String vals = "";
		List<String> args = new ArrayList<String>();
		for (Map.Entry entry : (Set<Map.Entry>) values.entrySet()) {
			if (!"_id".equals(entry.getKey())) {
				// Null values go into the SQL as =null instead of a placeholder, so args holds
				// only non-null values; e.g. message a and media null give message=?,media=null
				// with args [a].
				if (entry.getValue() == null) {
					vals += (String) entry.getKey() + "=null,";
				} else {
					vals += (String) entry.getKey() + "=?,";
					args.add((String) entry.getValue());
				}
			}
		}
		if (vals.endsWith(","))
			vals = vals.substring(0, vals.length() - 1);
		// The key is appended last so it fills the placeholder in the where clause.
		args.add(keyId);
		db.execSQL(String.format("update %1$s set %2$s where %3$s = ?",
				this.table, vals, "_id"), args.toArray());
	}

	/**
	 * 根据主键修改状态为已上传
	 * 
	 * @param keyId
	 *            主键
	 * @param id
	 *            记录的id字段值
	 */
	public void markSynced(String keyId, String id) {
		// Arguments follow placeholder order: the new id first, then the _id key.
		DatabaseHelper.getInstance(this.context).getWritableDatabase()
				.execSQL(String.format("update %1$s set %2$s where %3$s = ?",
						this.table, "sync=1,id=?", "_id"),
						new String[] { id, keyId });
	}

	/**
	 * 根据主键修改未上传数据量
	 * 
	 * @param keyId
	 *            主键
	 * @param id
	 *            记录的id字段值
	 */
	public void decrementUncount(String keyId, String id) {
		DatabaseHelper.getInstance(this.context).getWritableDatabase()
				.execSQL(String.format("update %1$s set %2$s where %3$s = ?",
						this.table, "uncount=uncount-1,id=?", "_id"),
						new String[] { id, keyId });
	}

	/**
	 * 根据主键查询影像信息
	 * 
	 * @param keyId
	 *            主键
	 * @return
	 */
	public Cursor queryById2(String keyId) {
		// The caller owns the returned cursor and must close it.
		return DatabaseHelper
				.getInstance(this.context)
				.getReadableDatabase()
				.rawQuery(
						String.format(
								"select _id,message,media,url,id,uncount,sync from %1$s where %2$s=?",
								this.table, "_id"), new String[] { keyId });
	}
}
