/*
 * Wraps one SQLite database opened through DatabaseHelper under the name "media.db", with
 * synchronized insert, update, delete, query and raw SQL calls. Each call first checks isOpen and
 * database. If the caller has already called open(), the call runs on the held connection and
 * leaves it open. Otherwise the call opens the database, runs and closes it again. Callers that
 * make several calls in a row can wrap them in open() and close() to share one connection. Query
 * results come back as a list of maps from column name to string value.
 */
package net.synero.shzh.dmt;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import net.synero.shzh.common.ShzhCommon;

public final class DbManager {
	private Context context = null;

	private SQLiteDatabase database = null;

	private DatabaseHelper dbHelper = null;

	/**
	 * True between an open() that got a writable database and the next close(). The data methods
	 * test it together with database to choose their branch.
	 */
	private Boolean isOpen = Boolean.valueOf(false);

	/**
	 * Set in the constructor to the app tag followed by the SHZHDataBase folder, and logged there.
	 */
	private String dbPath;

	public DbManager(Context paramContext) {
		this.context = paramContext;
		this.dbPath = new StringBuilder(String.valueOf(ShzhCommon
				.getAppTag(this.context)))
				.append(File.separator).append("SHZHDataBase/").toString();
		Log.e("-----------", "DB_SAVE_PATH :" + this.dbPath);
	}

	public synchronized int update(String paramString,
			ContentValues paramContentValues, String paramString2,
			String[] paramArrayOfString) {
		int i = 0;
		// Returns 0 when the open-run-close branch fails with an SQLException.
		if ((this.isOpen.booleanValue()) && (this.database != null)) {
			// An SQLException on this already-open branch is not caught and reaches the caller.
			i = this.database.update(paramString, paramContentValues,
					paramString2, paramArrayOfString);
		} else {
			try {
				// keeps the checked SQLException handler below legal
				if (false) {
					throw (SQLException) null;
				}
				open();
				i = this.database.update(paramString, paramContentValues,
						paramString2, paramArrayOfString);
				close();
			} catch (SQLException | android.database.SQLException e) {
				e.printStackTrace();
			}
		}
		return i;
	}

	public synchronized int delete(String paramString1, String paramString2,
			String[] paramArrayOfString) {
		int i = 0;
		// Returns the number of rows removed, or 0 if the self-opened branch fails.
		if ((this.isOpen.booleanValue()) && (this.database != null)) {
			i = this.database.delete(paramString1, paramString2,
					paramArrayOfString);
		} else {
			try {
				// keeps the checked SQLException handler below legal
				if (false) {
					throw (SQLException) null;
				}
				open();
				i = this.database.delete(paramString1, paramString2,
						paramArrayOfString);
				close();
			} catch (SQLException | android.database.SQLException e) {
				e.printStackTrace();
			}
		}
		return i;
	}

	public synchronized long insert(String paramString,
			ContentValues paramContentValues) {
		// Starts at -1, the same value SQLiteDatabase.insert returns on failure, so callers test a
		// single value for both cases.
		long l = -1L;
		if ((this.isOpen.booleanValue()) && (this.database != null)) {
			l = this.database.insert(paramString, null, paramContentValues);
		} else {
			try {
				// keeps the checked SQLException handler below legal
				if (false) {
					throw (SQLException) null;
				}
				open();
				l = this.database.insert(paramString, null, paramContentValues);
				close();
			} catch (SQLException | android.database.SQLException e) {
				e.printStackTrace();
			}
		}
		return l;
	}

	public synchronized ArrayList query(String paramString1,
			String[] paramArrayOfString, String paramString2,
			String[] paramArrayOfString2, String paramString3) {
		ArrayList localArrayList = new ArrayList();
		if ((this.isOpen.booleanValue()) && (this.database != null)) {
			Cursor localCursor = this.database.query(paramString1,
					paramArrayOfString, paramString2, paramArrayOfString2,
					null, null, paramString3);
			// Each row becomes one HashMap. Group-by and having are passed as null, and the last
			// argument is the order-by clause.
			if (localCursor.moveToFirst()) {
				do {
					HashMap localHashMap = new HashMap();
					// Every column is read with getString, so numbers arrive as strings, keyed by
					// the column name.
					for (int j = 0; j < localCursor.getColumnCount(); j++) {
						String str = localCursor.getColumnName(j);
						localHashMap.put(
								str,
								localCursor.getString(localCursor
										.getColumnIndex(str)));
					}
					localArrayList.add(localHashMap);
				} while (localCursor.moveToNext());
			}
			if (localCursor != null) {
				localCursor.close();
			}
		} else {
			try {
				// keeps the checked SQLException handler below legal
				if (false) {
					throw (SQLException) null;
				}
				open();
				Cursor localCursor = this.database.query(paramString1,
						paramArrayOfString, paramString2, paramArrayOfString2,
						null, null, paramString3);
				if (localCursor.moveToFirst()) {
					do {
						HashMap localHashMap = new HashMap();
						for (int j = 0; j < localCursor.getColumnCount(); j++) {
							String str = localCursor.getColumnName(j);
							localHashMap.put(
									str,
									localCursor.getString(localCursor
											.getColumnIndex(str)));
						}
						localArrayList.add(localHashMap);
					} while (localCursor.moveToNext());
				}
				if (localCursor != null) {
					localCursor.close();
				}
				// The cursor is closed before the helper, so it is finished before its connection
				// shuts.
				close();
			} catch (SQLException | android.database.SQLException e) {
				e.printStackTrace();
			}
		}
		return localArrayList;
	}

	/**
	 * Does nothing when already open. A new DatabaseHelper is built only when external storage
	 * reports "mounted". Otherwise the method logs, shows a short toast and leaves dbHelper as it
	 * was, so an earlier helper is reused if one exists.
	 */
	public synchronized void open() throws SQLException {
		if (!this.isOpen.booleanValue()) {
			Boolean localBoolean = Boolean.valueOf(Environment
					.getExternalStorageState().equals("mounted"));
			if (localBoolean.booleanValue()) {

				this.dbHelper = new DatabaseHelper(this.context, 
						"media.db");
			} else {
				Log.e("DBHelperUtils", "内存卡不存在");
				Toast.makeText(this.context, "SD卡不存在", Toast.LENGTH_SHORT)
						.show();
			}
			if (this.dbHelper != null) {
				this.database = this.dbHelper.getWritableDatabase();
				// isOpen is set only after a writable database has been obtained.
				this.isOpen = Boolean.valueOf(true);
			}
		}
	}

	/**
	 * Returns true unless the self-opened branch throws. On the already-open branch an exception
	 * propagates instead of returning false.
	 */
	public synchronized boolean execSql(String paramString) {
		boolean i = true;

		if ((this.isOpen.booleanValue()) && (this.database != null)) {
			this.database.execSQL(paramString);
		} else {
			try {
				// keeps the checked SQLException handler below legal
				if (false) {
					throw (SQLException) null;
				}
				open();
				this.database.execSQL(paramString);
				close();
			} catch (SQLException | android.database.SQLException e) {
				e.printStackTrace();
				i = false;
			}
		}
		return i;
	}

	/**
	 * Closes through the helper and clears isOpen. The database field keeps its old reference,
	 * which is why the data methods test isOpen as well as database.
	 */
	public synchronized void close() {
		if ((this.isOpen.booleanValue()) && (this.dbHelper != null)) {
			this.isOpen = Boolean.valueOf(false);
			this.dbHelper.close();
		}
	}
}
