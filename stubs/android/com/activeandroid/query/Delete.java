// Stand-in for the ActiveAndroid ORM library: start of a DELETE of model rows.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {
	public From from(Class<? extends Model> type) {
		return new From(type, true);
	}
}
