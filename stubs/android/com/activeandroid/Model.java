// Stand-in for the ActiveAndroid ORM library: base of the table records; save() inserts the
// public @Column fields as a new row.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;

import java.lang.reflect.Field;

public abstract class Model {
	public Model() {
	}

	/**
	 * This always inserts a new row, unlike ActiveAndroid, which updates an already saved record.
	 */
	public final Long save() {
		String table = ActiveAndroid.tableOf(getClass());
		ContentValues values = new ContentValues();
		try {
			for (Field field : ActiveAndroid.columns(getClass())) {
				values.put(field.getAnnotation(Column.class).name(), (String) field.get(this));
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return ActiveAndroid.getDatabase().insert(table, null, values);
	}

	/** Makes a record of the given class from the cursor's current row. */
	public static <T extends Model> T load(Class<T> type, Cursor cursor) {
		try {
			T model = type.newInstance();
			for (Field field : ActiveAndroid.columns(type)) {
				field.set(model, cursor.getString(cursor.getColumnIndexOrThrow(field.getAnnotation(Column.class).name())));
			}
			return model;
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
