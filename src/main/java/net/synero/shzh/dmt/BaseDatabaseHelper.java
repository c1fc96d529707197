package net.synero.shzh.dmt;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;

/**
 * Opens or creates the database file <external storage>/<dbPath><dbName> and keeps one open
 * handle; onCreate runs for a new file, onUpgrade2 when the stored version differs.
 */
public abstract class BaseDatabaseHelper {
	private static final int VERSION = 1;
	private final File file;
	private SQLiteDatabase database;

	public BaseDatabaseHelper(Context context, String dbPath, String dbName) {
		// The path is joined by plain concatenation, so dbPath must end with a separator. For
		// example "app/" + "data.db".
		file = new File(Environment.getExternalStorageDirectory(), dbPath + dbName);
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade2(SQLiteDatabase db);

	public synchronized SQLiteDatabase getWritableDatabase() {
		if (database == null || !database.isOpen()) {
			// Missing folders are created first, because opening the file needs its directory to
			// exist.
			file.getParentFile().mkdirs();
			database = SQLiteDatabase.openOrCreateDatabase(file, null);
			int version = database.getVersion();
			// Version 0 means a new file. Setting VERSION afterwards keeps later opens from
			// running either hook again.
			if (version == 0) {
				onCreate(database);
			} else if (version != VERSION) {
				onUpgrade2(database);
			}
			database.setVersion(VERSION);
		}
		return database;
	}

	/**
	 * This returns the same single writable handle.
	 */
	public SQLiteDatabase getReadableDatabase() {
		return getWritableDatabase();
	}
}
