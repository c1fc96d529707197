/*
 * Shows a JSON array of file records in a list, one TextView per record, with the record's
 * FILENAME as the text and its URL as the view's tag. The constructor keeps a separate copy of the
 * starting array in original, so BwqListFilter always searches the full set. data holds whatever
 * subset the filter last published, and getCount, getItem and getView all read from it.
 */
package net.synero.shzh.xgzl.sy.yacx;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.TextView;

import net.synero.shzh.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BwqListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Currently displayed records. It is package-private because BwqListFilter.publishResults
	 * swaps it out directly.
	 */
	JSONArray data;
	/**
	 * Copy made by reparsing data's JSON text, so later changes to data leave it untouched. If
	 * parsing throws, it stays null.
	 */
	protected JSONArray original;
	// 过滤器
	protected Filter filter;
	// 过滤列表
	protected String[] searchKeys;

	public BwqListAdapter(Context context, JSONArray data) {
		this.context = context;
		this.data = data;
		try {
			this.original = new JSONArray(data.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public final Filter getFilter() {
		// Whenever filter is null, a new BwqListFilter bound to this adapter is returned.
		return filter == null ? new BwqListFilter(this) : filter;
	}

	/**
	 * Names the JSON fields the filter compares against. Until this is set, any non-empty query
	 * matches nothing.
	 */
	public final void setSearchKeys(String... searchKeys) {
		this.searchKeys = searchKeys;
	}

	@Override
	public final int getCount() {
		return data.length();
	}

	@Override
	public final Object getItem(int position) {
		return data.optJSONObject(position);
	}

	@Override
	public final long getItemId(int position) {
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		TextView itemView = null;
		if (convertView == null) {
			// The inflated root is cast to TextView, so xgzl_item must be a bare TextView.
			itemView = (TextView) View.inflate(context, R.layout.xgzl_item,
					null);
		} else {
			itemView = (TextView) convertView;
		}
		JSONObject model = (JSONObject) this.getItem(position);
		// A missing field becomes an empty string. XGZLActivity's click listener reads the URL
		// back from the tag.
		String name = model.optString("FILENAME", "");
		String url = model.optString("URL", "");
		itemView.setText(name);
		itemView.setTag(url);
		return itemView;
	}
}
