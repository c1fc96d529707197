/*
 * Creates and versions the local SQLite store for inspection paths, attachments and upload
 * records. onCreate builds all three tables in one transaction, and onUpgrade drops them and calls
 * onCreate again. Changing the schema version therefore discards every stored row instead of
 * migrating it. The upload code stores the hasUpload columns as the text values 'true' and
 * 'false'.
 */
package net.synero.shzh.dmt;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public final class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context, String name) {
		// Schema version 2 with the default cursor factory; raising this number makes onUpgrade
		// run on the next open and wipe the tables.
		super(context, name, null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// If any CREATE throws, setTransactionSuccessful is skipped and endTransaction rolls back
		// all three tables together.
		db.beginTransaction();
		try {
			db.execSQL("CREATE TABLE InsepctionPathTable (_id  integer primary key autoincrement,uploadKeyId  varchar(50) ,beginTime datetime , endTime datetime  ,inspection_path  text ,inspection_desc  text ,inspection_path_count  float,isAutoUpload  text ,hasUpload  text )");

			db.execSQL("CREATE TABLE attachementTable (_id  integer primary key autoincrement,uploadKeyId  varchar(50) ,title  text ,content  text ,userName  text ,name  text ,path  text ,type  text ,uuid  text ,time datetime , size  text ,lonlats  text ,longitude float ,Latitude float ,uploadingTimes  float ,isAutoUpload  text ,hasUpload  text )");

			db.execSQL("CREATE TABLE uploadListTable (_id  integer primary key autoincrement,uploadKeyId  varchar(50) ,time datetime , title  text ,content  text ,userName  text ,type  text ,hasUploadSuccessCount  float ,uploadTotalCount  float ,photoFiles  text ,videoFiles  text ,lonlats  text ,deleteState  text ,uploadingTimes  float ,isAutoUpload  text ,hasUpload  text )");
			Log.e("tag","createTable");
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		db.beginTransaction();
		try {
			db.execSQL("DROP TABLE IF EXISTS InsepctionPathTable");
			db.execSQL("DROP TABLE IF EXISTS attachementTable");
			db.execSQL("DROP TABLE IF EXISTS uploadListTable");
			// onCreate opens its own transaction nested in this one, so the drops and the new
			// tables commit only when this outer transaction ends successfully.
			onCreate(db);
			Log.e("tag","onUpgrade()");
			db.setTransactionSuccessful();
		} catch (SQLException e) {
		} finally {
			db.endTransaction();
		}
	}

}
