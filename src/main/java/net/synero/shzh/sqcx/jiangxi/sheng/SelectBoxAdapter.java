/*
 * Feeds a flat list of option objects to a list-style view, one text row per object: NAME becomes
 * the label and VALUE is kept as the view's tag, so a selection handler can read the code without
 * going back to the array.
 */
package net.synero.shzh.sqcx.jiangxi.sheng;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.synero.shzh.R;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SelectBoxAdapter extends BaseAdapter {

	private JSONArray items;

	private Context context;

	public SelectBoxAdapter(Context context, JSONArray items) {
		super();
		this.context = context;
		this.items = items;
	}

	private JSONObject getItemObject(int position) {
		return items.optJSONObject(position);
	}

	@Override
	public int getCount() {
		// A null array yields an empty list instead of a crash.
		return items == null ? 0 : items.length();
	}

	@Override
	public Object getItem(int position) {
		return getItemObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView groupTextView = (TextView) (convertView == null ? View
				.inflate(context, R.layout.sq_selectbox_group, null) : convertView);
		JSONObject item = getItemObject(position);
		groupTextView.setText(item.optString("NAME", ""));
		// Missing keys fall back to empty strings for both label and tag.
		groupTextView.setTag(item.optString("VALUE", ""));
		return groupTextView;

	}

}
