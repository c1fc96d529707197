/*
 * Filters an adapter's originalData by substring match on the field named by its filterKey, then
 * makes the result the adapter's data. performFiltering runs off the main thread and
 * publishResults runs on it, as the Filter contract requires.
 */
package net.synero.shzh.common.adapter;

import android.widget.Filter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 按filterKey字段过滤数据的过滤器
 * 
 */
@SuppressWarnings("all")
final class CellFilter extends Filter {

    final BaseCellAdapter adapter;

    CellFilter(BaseCellAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        JSONArray filtered = new JSONArray();
        if (constraint.length() == 0) {
            // An empty constraint restores the original array object itself, not a copy.
            filtered = adapter.originalData;
        } else {
            for (int i = 0, length = adapter.originalData.length(); i < length; ++i) {
                JSONObject item = adapter.originalData.optJSONObject(i);
                // Rows lacking the key read as an empty string, so they never match a non-empty
                // constraint.
                if (item.optString(adapter.filterKey, "").contains(constraint)) {
                    filtered.put(item);
                }
            }
        }
        results.values = filtered;
        results.count = filtered.length();
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint,
            Filter.FilterResults results) {
        adapter.data = (JSONArray) results.values;
        if (results.count > 0) {
            adapter.notifyDataSetChanged();
        } else {
            // An empty result invalidates the list instead of only notifying it of a change.
            adapter.notifyDataSetInvalidated();
        }
    }
}
