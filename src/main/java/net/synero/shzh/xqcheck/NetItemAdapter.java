/*
 * Shows a JSON array of units with NAME and CHECK_TIME on each row, tagging the row with its whole
 * JSON object. Units whose ID already appears in the selected string are left out when the adapter
 * is built.
 */
package net.synero.shzh.xqcheck;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.synero.shzh.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 重点单位列表
 */
public final class NetItemAdapter extends BaseAdapter {
	private Context context;

	private JSONArray items;

	public NetItemAdapter(Context context, JSONArray items, String selected) {
		this.context = context;
		this.items = items;

		// 显示时排除掉已经检查的重点单位
		if (selected.length() > 0) {
			// An empty selected string keeps the given array as it is, with no filtering.
			filterItems(items, selected);
		}
	}

	private void filterItems(JSONArray items, String selected) {
		// 只保留ID不在已选列表中的数据
		this.items = new JSONArray();
		int len = items.length();
		JSONObject item;
		// selected is treated as a comma-delimited list wrapped in commas: with ",12,34," the IDs
		// 12 and 34 are skipped, while ID 1 is kept because ",1," does not occur in it.
		for (int i = 0; i < len; i++) {
			item = items.optJSONObject(i);

			// 如果已经选择了而且已经检查,忽略
			if (selected.contains("," + item.optString("ID") + ",")) {
				continue;
			}

			this.items.put(item);
		}
	}

	public final int getCount() {
		return (items == null) ? 0 : items.length();
	}

	public final Object getItem(int position) {
		return items.optJSONObject(position);
	}

	public final long getItemId(int position) {
		// Every row reports ID 0, so callers cannot use the ID to tell rows apart.
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.xq_list_netitem, null);
		}

		TextView tv_name = (TextView) convertView
				.findViewById(R.id.tv_tjb_zdm);
		TextView tv_date = (TextView) convertView.findViewById(R.id.tv_tjb_sj);

		JSONObject itemObj = items.optJSONObject(position);
		String name = itemObj.optString("NAME");
		String date = itemObj.optString("CHECK_TIME");

		tv_name.setText(name);
		tv_date.setText(date);
		convertView.setTag(itemObj);

		return convertView;
	}

}
