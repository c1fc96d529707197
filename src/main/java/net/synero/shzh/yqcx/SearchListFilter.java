/*
 * Narrows SearchListAdapter's list to the entries whose filterKey value contains the typed text.
 * It then installs the result in the adapter and announces it on EventBus.
 */
package net.synero.shzh.yqcx;

import android.widget.Filter;

import de.greenrobot.event.EventBus;

import net.synero.shzh.common.NamedValueMap;

import org.json.JSONArray;
import org.json.JSONObject;

final class SearchListFilter extends Filter {
	final SearchListAdapter adapter;

	SearchListFilter(SearchListAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * Runs on Filter's worker thread. An empty key returns originalItems itself; otherwise it does
	 * a case-sensitive substring match, so key "ab" keeps "xaby" but not "xABy".
	 */
	@Override
	protected FilterResults performFiltering(CharSequence key) {
		FilterResults results = new FilterResults();
		JSONArray filtered = new JSONArray();
		if (key.length() == 0) {
			filtered = adapter.originalItems;
		} else {
			int length = adapter.originalItems.length();
			for (int i = 0; i < length; i++) {
				JSONObject jsonObject = adapter.originalItems.optJSONObject(i);
				if (jsonObject.optString(adapter.filterKey, "").contains(key)) {
					filtered.put(jsonObject);
				}
			}
		}

		results.values = filtered;
		results.count = filtered.length();
		return results;
	}

	/**
	 * Runs on the UI thread. items is replaced even by an empty result. A non-empty result is
	 * posted as a MSG_YQ_SEARCH map under SEARCH and refreshes the list, while no match only
	 * invalidates it.
	 */
	@Override
	protected void publishResults(CharSequence key, FilterResults results) {
		adapter.items = (JSONArray) results.values;
		if (results.count > 0) {
			NamedValueMap nameMap = new NamedValueMap("MSG_YQ_SEARCH");
			nameMap.put("SEARCH", adapter.items);
			EventBus.getDefault().post(
					nameMap);
			adapter.notifyDataSetChanged();
		} else {
			adapter.notifyDataSetInvalidated();
		}
	}
}
