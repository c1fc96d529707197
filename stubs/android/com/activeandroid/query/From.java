// Stand-in for the ActiveAndroid ORM library: the table part of a Select or Delete, with an
// optional where clause whose ? marks take the given arguments as SQL parameters.
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

public final class From {
	private final Class<? extends Model> type;
	private final boolean delete;
	private String where;
	private String[] args;

	From(Class<? extends Model> type, boolean delete) {
		this.type = type;
		this.delete = delete;
	}

	public From where(String clause, Object... args) {
		where = clause;
		this.args = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			this.args[i] = String.valueOf(args[i]);
		}
		return this;
	}

	/** Runs the query: a Select returns one model per row in row order, a Delete an empty list. */
	@SuppressWarnings("unchecked")
	public <T extends Model> List<T> execute() {
		String table = ActiveAndroid.tableOf(type);
		SQLiteDatabase db = ActiveAndroid.getDatabase();
		List<T> result = new ArrayList<T>();
		// A Delete returns an empty list here, where ActiveAndroid returns null.
		if (delete) {
			db.delete(table, where, args);
			return result;
		}
		Cursor cursor = db.query(table, null, where, args, null, null, "Id");
		try {
			while (cursor.moveToNext()) {
				result.add((T) Model.load(type, cursor));
			}
		} finally {
			cursor.close();
		}
		return result;
	}
}
