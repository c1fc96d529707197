/*
 * Shows each JSON object of the array as one TextView row, using FILENAME as the text and URL as
 * the view's tag; XGZLActivity's file click handler reads that tag to open the file.
 */
package net.synero.shzh.xgzl;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.synero.shzh.R;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FileListAdapter extends BaseAdapter {

	private Context context;
	private JSONArray items;

	public FileListAdapter(Context context, JSONArray items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		// items must be non-null; an empty array shows an empty list.
		return items.length();
	}

	@Override
	public Object getItem(int position) {
		return items.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so nothing may rely on item ids.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView;
		if (convertView == null) {
			// A recycled view is reused as is. The xgzl_item root must be a TextView because of
			// the cast below.
			convertView = View.inflate(context, R.layout.xgzl_item, null);
		}
		textView = (TextView) convertView;
		JSONObject item = (JSONObject) getItem(position);
		String name = item.optString("FILENAME","");
		String url = item.optString("URL","");
		textView.setText(name);
		// The URL travels in the tag so the click listener can read it without the adapter.
		textView.setTag(url);

		return convertView;
	}

}
