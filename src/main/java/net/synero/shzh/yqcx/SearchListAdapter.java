/*
 * Shows a station list from a JSON array, with each row giving the ADDVNM, DRP and STNM values,
 * and lets a search narrow it by the filterKey value. The constructor keeps a separate copy of the
 * full array in originalItems. SearchListFilter matches against that copy and swaps the matching
 * subset into items, which getCount, getItem and getView then read.
 */
package net.synero.shzh.yqcx;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.TextView;

import net.synero.shzh.R;
import net.synero.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 雨情站点列表适配器，支持按站名过滤
 */
public final class SearchListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Package-visible because SearchListFilter replaces it with each filter result, while
	 * originalItems keeps the full set.
	 */
	JSONArray items;
	/**
	 * The JSON key whose string value the filter searches for the typed text.
	 */
	protected String filterKey = "STNM";

	protected JSONArray originalItems;
	private AbsListView.LayoutParams itemLayoutParams;

	public SearchListAdapter(Context context, JSONArray items) {
		this.context = context;
		this.items = items;
		this.itemLayoutParams = new AbsListView.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		try {
			// Writing the array out and parsing it again builds an independent array, so replacing
			// items never shrinks the set that later searches start from.
			originalItems = new JSONArray(items.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	protected Filter filter;

	/**
	 * Returns the stored filter if one is set; otherwise it returns a new SearchListFilter bound
	 * to this adapter.
	 */
	public Filter getFilter() {
		if (filter == null) {
			return new SearchListFilter(this);
		}
		return filter;
	}

	@Override
	public int getCount() {
		return items.length();
	}

	@Override
	public Object getItem(int i) {
		return items.optJSONObject(i);
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.yq_item, null);
			convertView.setLayoutParams(itemLayoutParams);
		}
		// The three TextViews are looked up again on each call, including for recycled rows.
		TextView addvcdView = (TextView) convertView
				.findViewById(R.id.tvAddvcd);
		TextView drpView = (TextView) convertView.findViewById(R.id.tvDrp);
		TextView stnmView = (TextView) convertView.findViewById(R.id.tvStnm);
		JSONObject jsonObject = (JSONObject) getItem(position);
		addvcdView.setText(JsonUtils.getTrimmedString(jsonObject, "ADDVNM"));
		drpView.setText(JsonUtils.getFormattedDouble(jsonObject, "DRP", "#0.0"));
		stnmView.setText(JsonUtils.getTrimmedString(jsonObject, "STNM"));
		// The record is kept as the row's tag, so a click handler can read it from the view.
		convertView.setTag(jsonObject);
		return convertView;
	}
}
