/*
 * Narrows the adapter's original JSON rows to those whose key field contains the typed text, then
 * hands the matches to the adapter as its visible items. Android's Filter runs performFiltering on
 * a worker thread and publishResults on the UI thread, so the adapter's originalItems is only read
 * during filtering and items is only replaced on the UI thread. Each published result is also
 * posted on the EventBus.
 */
package net.synero.shzh.sqcx.jiangxi;

import android.util.Log;
import android.widget.Filter;

import de.greenrobot.event.EventBus;

import net.synero.shzh.common.NamedValueMap;

import org.json.JSONArray;
import org.json.JSONObject;

final class StationFilter extends Filter {
	final SqFilterAdapter adapter;

	StationFilter(final SqFilterAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	@Override
	protected final FilterResults performFiltering(final CharSequence prefix) {

		Log.i("url", prefix + "");
		final FilterResults results = new FilterResults();

		JSONArray filterList = new JSONArray();

		// 如果搜索条件为空，直接赋值
		if (prefix.length() == 0) {
			// An empty prefix passes on the original array object itself, so adapter.items ends up
			// sharing that same array.
			filterList = adapter.originalItems;
		} else {
			for (int i = 0, j = adapter.originalItems.length(); i < j; i++) {
				final JSONObject item = adapter.originalItems.optJSONObject(i);

				// A row without the key field yields "", which a non-empty prefix never matches.
				final String key = item.optString(adapter.keyField, "");

				// Case-sensitive substring test, e.g. prefix "12" matches key "3612".
				if (key.contains(prefix)) {
					filterList.put(item);
				}
			}
		}

		results.values = filterList;
		results.count = filterList.length();

		return results;
	}

	@Override
	protected final void publishResults(final CharSequence constraint,
			final FilterResults results) {

		adapter.items = (JSONArray) results.values;

		// The search event is posted for every result, so an empty one clears the map too.
		final NamedValueMap message = new NamedValueMap("MSG_SQ_SEARCH");
		message.put("SEARCH", adapter.items);
		EventBus.getDefault().post(message);
		// A non-empty result refreshes the list; zero matches invalidate it instead.
		if (results.count > 0) {
			adapter.notifyDataSetChanged();
		} else {
			adapter.notifyDataSetInvalidated();
		}
	}

}
