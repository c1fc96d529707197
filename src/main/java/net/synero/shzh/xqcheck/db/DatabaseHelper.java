/*
 * Keeps one process-wide SQLite helper for the patrol data and defines its schema. getInstance
 * builds the helper once, passing BaseDatabaseHelper a folder under the app tag plus the fixed
 * file name, and returns that same object on every later call whatever context is given. onCreate
 * creates eight tables inside one transaction: a media table with a sync flag, and seven record
 * tables that all end in the same check_time, checker_js, id, statu, uncount and allcount columns.
 * onUpgrade2 reruns onCreate inside an outer transaction.
 */
package net.synero.shzh.xqcheck.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;

import net.synero.shzh.common.ShzhCommon;
import net.synero.shzh.dmt.BaseDatabaseHelper;

/**
 * 巡查数据库帮助类，负责创建巡查相关数据表
 * 
 */
public final class DatabaseHelper extends BaseDatabaseHelper {
	// 私人成员
	private static String databaseName = "xhjc.db";
	/**
	 * Empty until the first construction, after which it holds the folder built from the app tag;
	 * the first constructor call still sees it empty and builds the same path itself.
	 */
	private static String databasePath = "";
	private static DatabaseHelper instance;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	private DatabaseHelper(Context context) {
		// Chooses the folder before delegating: while databasePath is still empty it joins the app
		// tag, the file separator and SHZHDataBase/, otherwise it reuses the stored path.
		this(context, databasePath.length() == 0 ? ShzhCommon
				.getAppTag(context) + File.separator + "SHZHDataBase/"
				: databasePath, databaseName);
		databasePath = ShzhCommon.getAppTag(context) + File.separator
				+ "SHZHDataBase/";
	}

	private DatabaseHelper(Context context, String dbPath, String dbName) {
		super(context, dbPath, dbName);
	}

	/**
	 * 得到数据库实例
	 * 
	 * @param context
	 * @return 数据库访问类
	 */
	public static synchronized DatabaseHelper getInstance(Context context) {
		// Lazy creation under the class lock; the context of the first caller is the one kept, and
		// contexts passed later are ignored.
		if (instance == null) {
			instance = new DatabaseHelper(context);
			// Writes the resolved folder to standard output once, when the instance is first made.
			System.out.println(databasePath);
		}
		return instance;
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		// All eight CREATE TABLE statements share one transaction, so if any of them throws (for
		// example because a table already exists) setTransactionSuccessful is skipped and
		// endTransaction rolls back the whole batch; the exception is printed, not rethrown.
		db.beginTransaction();
		try {
			// Media rows: message and media text, url, the id column later written by
			// MediaInfoDao, and an uncount counter and sync flag that both start at 0.
			db.execSQL("CREATE TABLE [xq_media_info] ([_id] integer PRIMARY KEY AUTOINCREMENT, [message] varchar(500), [media] varchar(1000), [url] varchar(50), [id] int, [uncount] int DEFAULT 0, [sync] int DEFAULT 0);");
			db.execSQL("CREATE TABLE [xq_bz_danger_info] ([_id] integer PRIMARY KEY AUTOINCREMENT, [gname] varchar(50) NOT NULL, [rvnm] varchar(50) NOT NULL, [adnm] varchar(50) NOT NULL, [jwd] varchar(50) NOT NULL, [xqgs_zjz] int, [xqgs_jdsb] int, [xqgs_fjsb] int, [xqgs_jzw] int, [xqgs_other] int, [check_time] varchar(50), [checker_js] varchar(50), [id] int, [statu] int DEFAULT 0, [uncount] int DEFAULT 0, [allcount] int DEFAULT 0);");
			db.execSQL("CREATE TABLE [xq_df_danger_info] ([_id] integer PRIMARY KEY AUTOINCREMENT, [rvnm] varchar(50) NOT NULL, [adnm] varchar(50) NOT NULL, [xgwz] varchar(50) NOT NULL, [xglength] DECIMAL(13, 2) NOT NULL, [xqgs_dsdb] DECIMAL(13, 2), [xqgs_dssl_height] DECIMAL(13, 2), [xqgs_dssl_length] DECIMAL(13, 2), [xqgs_ds_other] int, [xqgs_ysphqsh] DECIMAL(13, 2), [xqgs_cdjzw_dssl] int, [xqgs_cdjzw_qbsbsh] int, [xqgs_cdjzw_other] int, [xqgs_fxdl] int, [xqgs_other] int, [check_time] varchar(50), [checker_js] varchar(50), [id] int, [statu] int DEFAULT 0, [uncount] int DEFAULT 0, [allcount] int DEFAULT 0);");
			db.execSQL("CREATE TABLE [xq_fhpl_danger_info] ([_id] integer PRIMARY KEY AUTOINCREMENT, [city] varchar(50) NOT NULL, [type] int, [typeid] int, [name] varchar(50), [jwd] varchar(50), [length] DECIMAL(12, 2), [area] DECIMAL(12, 2), [danger_length] DECIMAL(12, 2), [danger_info] int, [danger_info2] int, [check_time] varchar(50), [checker_js] varchar(50), [id] int, [statu] int DEFAULT 0, [uncount] int DEFAULT 0, [allcount] int DEFAULT 0);");
			db.execSQL("CREATE TABLE [xq_hd_danger_info] ([_id] integer PRIMARY KEY AUTOINCREMENT, [rvnm] varchar(50) NOT NULL, [jwd] varchar(50) NOT NULL, [zayjqk] int NOT NULL, [measure] varchar(500), [check_time] varchar(50), [checker_js] varchar(50), [id] int, [statu] int DEFAULT 0, [uncount] int DEFAULT 0, [allcount] int DEFAULT 0);");
			db.execSQL("CREATE TABLE [xq_hz_danger_info] ([_id] integer PRIMARY KEY AUTOINCREMENT, [gname] varchar(100) NOT NULL, [rvnm] varchar(50) NOT NULL, [adnm] varchar(50) NOT NULL, [jwd] varchar(50) NOT NULL, [xqgs_zs_lf] int, [xqgs_zs_sl] int, [xqgs_zs_other] int, [xqgs_zm] int, [xqgs_qbsb] int, [xqgs_xnss] int, [xqgs_sxyljd] int, [xqgs_other] int, [check_time] varchar(50), [checker_js] varchar(50), [id] int, [statu] int DEFAULT 0, [uncount] int DEFAULT 0, [allcount] int DEFAULT 0);");
			db.execSQL("CREATE TABLE [xq_fxwz_info] ([_id] integer PRIMARY KEY AUTOINCREMENT, [adnm] varchar(50) NOT NULL, [cb] DECIMAL(10, 4), [bzd] DECIMAL(10, 4), [mc] DECIMAL(13, 3), [mz] DECIMAL(13, 0), [ts] DECIMAL(13, 2), [yd] DECIMAL(13, 2), [cy] DECIMAL(13, 3), [ks] DECIMAL(13, 3), [tgb] DECIMAL(13, 3), [sg] DECIMAL(13, 0), [jwd] varchar(500), [cfd] int, [check_time] varchar(50), [checker_js] varchar(50), [id] int, [statu] int DEFAULT 0, [uncount] int DEFAULT 0, [allcount] int DEFAULT 0);");
			db.execSQL("CREATE TABLE [xq_pwk_info] ([_id] integer PRIMARY KEY AUTOINCREMENT, [name] varchar(500) NOT NULL, [jwd] varchar(50) NOT NULL, [pf_type] varchar(50) NOT NULL, [rh_type] varchar(50) NOT NULL, [pic] int NOT NULL, [remark] varchar(500), [check_time] varchar(50), [checker_js] varchar(50), [id] int, [statu] int DEFAULT 0, [uncount] int DEFAULT 0, [allcount] int DEFAULT 0);");
			Log.e("tag", "createTable");
			db.setTransactionSuccessful();
		} catch (SQLException ex) {
			ex.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public final void onUpgrade2(SQLiteDatabase db) {
		db.beginTransaction();
		try {
			// onCreate opens and ends its own transaction nested inside this one and handles its
			// own SQLException.
			onCreate(db);
			Log.e("tag", "onUpgrade()");
			db.setTransactionSuccessful();
		} catch (SQLException ignored) {
		} finally {
			db.endTransaction();
		}
	}
}
