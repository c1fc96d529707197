// Stand-in for the ActiveAndroid ORM library: owns the app database (name and version from the
// manifest meta-data AA_DB_NAME / AA_DB_VERSION), runs transactions, and creates each model's
// table the first time the model is used.
package com.activeandroid;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

public final class ActiveAndroid {
	private static SQLiteOpenHelper helper;
	private static final Set<Class<?>> created = new HashSet<Class<?>>();

	private ActiveAndroid() {
	}

	public static synchronized void initialize(Context context) {
		Bundle meta = null;
		try {
			meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
		}
		Object name = meta == null ? null : meta.get("AA_DB_NAME");
		Object version = meta == null ? null : meta.get("AA_DB_VERSION");
		created.clear();
		// The helper's empty onCreate and onUpgrade run no table or migration scripts, unlike
		// ActiveAndroid, whose helper creates tables and applies migrations there.
		helper = new SQLiteOpenHelper(context, name == null ? "Application.db" : name.toString(), null,
				version == null ? 1 : Integer.parseInt(version.toString())) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public static synchronized void dispose() {
		helper.close();
		helper = null;
	}

	public static SQLiteDatabase getDatabase() {
		return helper.getWritableDatabase();
	}

	public static void beginTransaction() {
		getDatabase().beginTransaction();
	}

	public static void setTransactionSuccessful() {
		getDatabase().setTransactionSuccessful();
	}

	public static void endTransaction() {
		getDatabase().endTransaction();
	}

	/** Returns the table name of the model class, creating the table if this run has not yet. */
	public static synchronized String tableOf(Class<?> type) {
		String table = type.getAnnotation(Table.class).name();
		if (created.add(type)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table
					+ " (Id INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field field : columns(type)) {
				// Every column is TEXT here, unlike ActiveAndroid, which maps the field's type.
				sql.append(", ").append(field.getAnnotation(Column.class).name()).append(" TEXT");
			}
			getDatabase().execSQL(sql.append(")").toString());
		}
		return table;
	}

	/** The public fields of the class that carry @Column. */
	public static Set<Field> columns(Class<?> type) {
		Set<Field> result = new HashSet<Field>();
		for (Field field : type.getFields()) {
			if (field.isAnnotationPresent(Column.class)) {
				result.add(field);
			}
		}
		return result;
	}
}
