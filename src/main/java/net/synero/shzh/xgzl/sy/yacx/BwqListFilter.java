/*
 * Narrows a BwqListAdapter to the records whose searched fields contain the typed text, reading
 * from the adapter's original array and never from data. performFiltering runs off the UI thread.
 * publishResults then runs on the UI thread, swapping adapter.data and notifying the list to
 * redraw.
 */
package net.synero.shzh.xgzl.sy.yacx;

import android.widget.Filter;

import org.json.JSONArray;
import org.json.JSONObject;

final class BwqListFilter extends Filter {
	final BwqListAdapter adapter;

	BwqListFilter(BwqListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	protected final FilterResults performFiltering(CharSequence constraint) {
		FilterResults results = new FilterResults();
		JSONArray data = new JSONArray(); // 存储符合条件的对象
		JSONArray model = null;
		JSONObject result = null;
		// A null or empty query publishes the original array object itself, so the full list comes
		// back.
		if (constraint == null || constraint.length() == 0) {
			//如果是空字符串，那就显示全部数据
			data = adapter.original;
		} else {
			//如果已输入字符串，那就显示搜索结果
			int len = adapter.original.length();
			for (int i = 0; i < len; i++) {
				model = adapter.original;
				result = model.optJSONObject(i);
				int searchKeySize = adapter.searchKeys == null ? 0 : adapter.searchKeys.length;
				if (searchKeySize > 0) {
					// The match is a case-sensitive substring test on each named key; for example,
					// query "预案" with key FILENAME keeps a record named "应急预案.doc".
					for (String key : adapter.searchKeys) {
						String text = result.optString(key, "");
						// 比较
						if (text.contains(constraint))
							data.put(result);
					}
				}
			}
		}
		results.values = data;
		results.count = data.length();
		return results;
	}

	@Override
	protected final void publishResults(CharSequence constraint,
			FilterResults results) {
		adapter.data = (JSONArray) results.values;
		adapter.notifyDataSetChanged();
	}
}
