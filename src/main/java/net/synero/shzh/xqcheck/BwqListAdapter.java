/*
 * List adapter over a JSON array of entries with a NAME. filter keeps the entries whose name
 * contains the text, and excludeAndFilter drops one entry by exact name before filtering again.
 * Each row's delete button hands its entry to BwqActivity.deleteItem.
 */
package net.synero.shzh.xqcheck;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 圩垸名称列表: entries {ID, NAME}, filtered by a name part; each row deletes its entry.
 */
public final class BwqListAdapter extends BaseAdapter {
	private BwqActivity activity;
	JSONArray source;
	private JSONArray items;

	public BwqListAdapter(BwqActivity activity, JSONArray source) {
		this.activity = activity;
		this.source = source;
		// Until the first filter call, items is the same array as source, not a copy.
		this.items = source;
	}

	public void filter(String text) {
		items = new JSONArray();
		for (int i = 0; i < source.length(); i++) {
			// An empty text matches every entry, since every string contains "".
			if (source.optJSONObject(i).optString("NAME").contains(text)) {
				items.put(source.optJSONObject(i));
			}
		}
		notifyDataSetChanged();
	}

	public void excludeAndFilter(String text, String name) {
		for (int i = 0; i < source.length(); i++) {
			if (name.equals(source.optJSONObject(i).optString("NAME"))) {
				// Only the first entry with that exact name is removed; nothing is removed if the
				// name is absent.
				source.remove(i);
				break;
			}
		}
		filter(text);
	}

	public int getCount() {
		return items.length();
	}

	public Object getItem(int position) {
		return items.optJSONObject(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(activity, net.synero.shzh.R.layout.xq_bwq_item, null);
		}
		final JSONObject item = items.optJSONObject(position);
		((TextView) convertView.findViewById(net.synero.shzh.R.id.bwq_item_name)).setText(item.optString("NAME"));
		// Recycled rows get a fresh listener, so the button deletes the entry now shown.
		convertView.findViewById(net.synero.shzh.R.id.bwq_item_delete).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activity.deleteItem(item);
			}
		});
		convertView.setTag(item);
		return convertView;
	}
}
