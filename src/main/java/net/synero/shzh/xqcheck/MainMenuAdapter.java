/*
 * Feeds a JSON array of menu entries into a list, showing each entry's APPNAME and tagging its row
 * with the APPCODE so a click handler can tell entries apart.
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

public final class MainMenuAdapter extends BaseAdapter {
	private Context context;

	private JSONArray items;

	public MainMenuAdapter(Context context, JSONArray items) {
		this.context = context;
		this.items = items;
	}

	public final int getCount() {
		return (items == null) ? 0 : items.length();
	}

	public final Object getItem(int position) {
		// optJSONObject yields null rather than throwing for an index that holds no JSON object.
		return items.optJSONObject(position);
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.xq_main_item, null);
		}

		TextView tv_name = (TextView) convertView
				.findViewById(R.id.tv_tjbmain_tiaomu);

		JSONObject itemObj = items.optJSONObject(position);
		String name = itemObj.optString("APPNAME");
		tv_name.setText(name);
		// A missing APPCODE tags the row with an empty string instead of null.
		convertView.setTag(itemObj.optString("APPCODE", ""));

		// The rounded background depends on position: a single row gets main_one; otherwise the
		// first row gets main_head, the last gets main_foot and the rest get main_mid, so three
		// rows go head, mid, foot.
		int count = this.getCount();
		if (count == 1) {
			convertView.setBackgroundResource(R.drawable.main_one);
		} else if (position == 0 && this.getCount() > 1) {
			convertView.setBackgroundResource(R.drawable.main_head);
		} else if (position == this.getCount() - 1) {
			convertView.setBackgroundResource(R.drawable.main_foot);
		} else {
			convertView.setBackgroundResource(R.drawable.main_mid);
		}

		return convertView;
	}
}
